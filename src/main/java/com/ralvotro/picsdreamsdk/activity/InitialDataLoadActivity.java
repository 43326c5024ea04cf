/*
 * Loads startup data, saves the result into SessionManager and opens the next screen. onCreate
 * creates both presenters, starts the sync presenter, binds the loading layout and toolbar, and
 * then requests the load. The LoadingView callbacks show or hide the loading layout and receive
 * either the loaded repository or an error. On success the repository, a first-run flag and fresh
 * session data are stored before the next screen is chosen.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.analytics.Analytics;
import com.ralvotro.picsdreamsdk.event.ErrorEvent;
import com.ralvotro.picsdreamsdk.model.SessionData;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;
import com.ralvotro.picsdreamsdk.presenter.DataSyncPresenter;
import com.ralvotro.picsdreamsdk.presenter.InitialPresenter;
import com.ralvotro.picsdreamsdk.view.ContextView;
import com.ralvotro.picsdreamsdk.view.LoadingView;
import com.ralvotro.picsdreamsdk.util.AppUtils;
import com.ralvotro.picsdreamsdk.util.ErrorDialogs;
import com.ralvotro.picsdreamsdk.util.NavigationUtils;
import com.ralvotro.picsdreamsdk.util.SessionManager;

public class InitialDataLoadActivity extends BaseActivity implements LoadingView, ContextView {
    private InitialPresenter initialPresenter;
    private DataSyncPresenter dataSyncPresenter;

    private ViewGroup loadingLayout;

    private Toolbar toolbar;

    /**
     * Picks the next screen from the country list. For example, a list with exactly one country
     * stores it and updates the country settings, so the country is non-null and ProductsActivity
     * opens. With two countries nothing is stored here, and SelectCountryActivity opens unless
     * SessionManager already holds a country.
     */
    private void openNextScreen(NotificationRepository notificationRepository) {
        // With only one country available it is selected automatically
        if (notificationRepository.getCountries().size() == 1) {
            SessionManager.setCountry(notificationRepository.getCountries().get(0));
            AppUtils.updateCountrySettings();
        }
        if (SessionManager.getCountry() == null) {
            NavigationUtils.launchIntent(this, new Intent(this, SelectCountryActivity.class));
        } else {
            NavigationUtils.launchIntent(this, new Intent(this, ProductsActivity.class));
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoaded(NotificationRepository notificationRepository) {
        SessionManager.setNotificationRepository(notificationRepository);

        // A code of 0 marks a first run. Any other code leaves the flag as it was rather than
        // clearing it.
        if (notificationRepository.getCode() == 0) {
            SessionManager.setFirstRun(true);
        }

        // Each load builds new SessionData, replacing whatever session data was stored before.
        SessionData sessionData = new SessionData();
        sessionData.setLaunchInfo(AppUtils.getLaunchInfo());
        SessionManager.setSessionData(sessionData);

        // The repository was saved first, so later screens that read it from SessionManager find
        // it.
        openNextScreen(notificationRepository);
    }

    @Override
    public void onLoadError(ErrorEvent e) {
        finish();
        ErrorDialogs.create(e.getMessage()).show();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_data_load);

        initialPresenter = new InitialPresenter(this);
        dataSyncPresenter = new DataSyncPresenter(this);
        dataSyncPresenter.start();
        loadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        // Called last, after the loading layout is bound, so showLoading and hideLoading have a
        // view to change.
        initialPresenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is tracked again.
        Analytics.trackScreen("Start Screen");
    }
}
