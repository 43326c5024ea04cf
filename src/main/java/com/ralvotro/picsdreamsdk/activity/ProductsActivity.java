/*
 * Shows the products layout with its toolbar and wires the startOrder button to open PrefsActivity
 * with the first step tag, using the SDK's fade.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.util.NavigationUtils;

/**
 * The products screen: its one button starts the print preference steps at the first step.
 */
public class ProductsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.startOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductsActivity.this, PrefsActivity.class);
                // "item_tag_type" is the first of the step tags in AppUtils, and also the key
                // under which PrefsFragment saves the type choice.
                intent.putExtra("tag", "item_tag_type");
                NavigationUtils.launchIntent(ProductsActivity.this, intent);
            }
        });
    }
}
