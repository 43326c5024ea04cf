/*
 * Drives a WebView that hides behind a loading image while a page loads, and turns links that
 * start with the deeplinkPrefix string resource into share calls. onPageStarted and onPageFinished
 * swap the visibility of the two views. shouldOverrideUrlLoading splits a matching link into a
 * share target and a path and passes both to AppUtils.shareVia instead of loading it. Any other
 * link goes to the default WebViewClient handling.
 */
package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.garrivia.pipapp.R;

import java.util.Arrays;

public class DeeplinkWebViewClient extends WebViewClient {

    private AppUtils deviceUtils;
    private Context context;
    private ImageView loadingView;
    private AppSettings settings;

    public DeeplinkWebViewClient(Context context, String pageUrl, ImageView loadingView) {
        settings = new AppSettings(context);
        deviceUtils = new AppUtils();
        settings.log("Page Url", pageUrl);
        this.context = context;
        this.loadingView = loadingView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingView.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        view.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        settings.log("Share Url", url);
        Boolean shouldOverride = false;
        String deeplinkPrefix = view.getContext().getString(R.string.deeplinkPrefix);
        if (url.startsWith(deeplinkPrefix)) {
            // The cut takes the prefix length from the start of the url, which begins with it.
            String input = url.substring(deeplinkPrefix.length());
            // split drops trailing empty pieces but keeps inner ones. A remainder of "t/a//b/"
            // gives the parts t, a, "", b, so shareTo is "t" and callUrl rejoins to "a//b". An
            // empty remainder leaves both shareTo and callUrl empty.
            String[] parts = input.split("/");
            String shareTo = parts[0];
            String callUrl = TextUtils.join("/", Arrays.copyOfRange(parts, 1, parts.length));
            shouldOverride = true;
            deviceUtils.shareVia(view.getContext(), shareTo, callUrl);
        }

        return shouldOverride ? shouldOverride : super.shouldOverrideUrlLoading(view, url);
    }
}
