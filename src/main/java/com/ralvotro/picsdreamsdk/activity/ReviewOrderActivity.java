/*
 * Builds a four-line order summary from values in the session and shows it in one text view.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.util.SessionManager;

/**
 * Shows the order as the preference steps chose it: the image, type, media and size.
 */
public class ReviewOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        // The keys match those that PrintSdk.start writes ("image") and that PrefsFragment writes
        // under each step tag. A value that was never saved, or was cleared by a country change,
        // appears as "null", as in "Size: null".
        String summary = "Image: " + SessionManager.getString("image")
                + "\nType: " + SessionManager.getString("item_tag_type")
                + "\nMedia: " + SessionManager.getString("item_tag_media")
                + "\nSize: " + SessionManager.getString("item_tag_size");
        ((TextView) findViewById(R.id.orderSummary)).setText(summary);
    }
}
