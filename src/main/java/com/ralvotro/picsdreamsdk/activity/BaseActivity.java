/*
 * Base class of the SDK screens: onCreate records the newest instance in a static field that
 * ErrorDialogs reads, and setToolbar makes a layout toolbar the action bar.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the SDK's screens. The newest one created is kept, so that dialogs raised from outside
 * an activity have a window to show in.
 */
public class BaseActivity extends AppCompatActivity {

    private static BaseActivity current;

    public static BaseActivity getCurrent() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it names the screen most recently created, not the one in
        // front; going back to an older screen leaves it on the newer one.
        current = this;
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
