/*
 * Builds one button per country in the stored notification repository, in repository order. A
 * click stores the country, clears the earlier step choices and opens the products screen. The
 * repository must already be in the session when this screen is created.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.util.AppUtils;
import com.ralvotro.picsdreamsdk.util.NavigationUtils;
import com.ralvotro.picsdreamsdk.util.SessionManager;

/**
 * One button per country of the repository. The chosen country is stored in the session and the
 * products screen opens.
 */
public class SelectCountryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        ViewGroup countryList = (ViewGroup) findViewById(R.id.countryList);
        // Each read parses the stored JSON afresh; a missing or unreadable repository gives null
        // here.
        for (final String country : SessionManager.getNotificationRepository().getCountries()) {
            Button button = new Button(this);
            button.setText(country);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The country is written and the step choices are cleared before the products
                    // screen opens, so that screen starts with no choices from an earlier country.
                    SessionManager.setCountry(country);
                    AppUtils.updateCountrySettings();
                    NavigationUtils.launchIntent(SelectCountryActivity.this, new Intent(SelectCountryActivity.this, ProductsActivity.class));
                }
            });
            countryList.addView(button);
        }
    }
}
