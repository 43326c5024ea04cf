/*
 * Fetches the notification repository from the print_backend_url resource on a background
 * AsyncTask and reports to the LoadingView on the main thread. showLoading runs before the
 * request, and hideLoading runs after whichever result callback fires. The background step returns
 * either a NotificationRepository or an ErrorEvent, and onPostExecute dispatches on that type.
 */
package com.ralvotro.picsdreamsdk.presenter;

import android.os.AsyncTask;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.event.ErrorEvent;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;
import com.ralvotro.picsdreamsdk.view.LoadingView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the notification repository from the print backend (the print_backend_url setting) off
 * the main thread, and tells the view how it went.
 */
public class InitialPresenter {

    private final LoadingView view;

    public InitialPresenter(LoadingView view) {
        this.view = view;
    }

    public void loadData() {
        view.showLoading();
        // Read on the main thread before the task starts, so the background work needs no Context.
        final String url = view.getContext().getString(R.string.print_backend_url);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 ends here, without reading the body; a 503 gives
                    // "The print service answered 503".
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return new ErrorEvent("The print service answered " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1, then decodes the whole body
                    // as UTF-8 at once, so a multibyte character split across chunks stays intact.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    return new NotificationRepository(body.toString("UTF-8"));
                } catch (Exception e) {
                    return new ErrorEvent("The print service can't be reached: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Anything that is not a repository is an ErrorEvent, the only other value
                // doInBackground returns.
                if (result instanceof NotificationRepository) {
                    view.onDataLoaded((NotificationRepository) result);
                } else {
                    view.onLoadError((ErrorEvent) result);
                }
                view.hideLoading();
            }
        }.execute();
    }
}
