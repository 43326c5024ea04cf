/*
 * Shows a web page whose address comes from the "URL" argument, with device parameters appended
 * and an animated logo shown while it loads. onAttach runs first: with no network it shows a
 * dialog that cannot be dismissed, whose buttons go through DeepLinkHandler to retry or go home.
 * With a network, a non-null "referral" argument and no stored referral id, it asks the server for
 * a key, stores it in MainActivity.prefs and reloads the WebView with a referral URL. onCreateView
 * builds currentUrl and loads it, so the server reply can arrive before or after webView exists.
 */
package com.garrivia.pipapp.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.DeeplinkWebViewClient;
import com.garrivia.pipapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows a web page in a WebView.
 */
public class WebFragment extends Fragment {

    /**
     * Created in onAttach and used again in onCreateView, which the fragment lifecycle always
     * calls later.
     */
    private AppUtils deviceUtils;
    private View rootView;
    private AppSettings settings;
    private String referralBaseUrl = "https://app-server.example/referral.php?";
    private WebView webView;
    /**
     * Written by both onCreateView and the referral reply, and whichever runs last decides the
     * stored value.
     */
    private String currentUrl = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        settings = new AppSettings(getContext());
        deviceUtils = new AppUtils();
        if(!deviceUtils.isNetworkAvailable(getContext())) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.noConnectionTitle));
            builder.setMessage(getString(R.string.noConnectionMessage));

            // Captured for the retry button, which reads "URL" from it and checks for the
            // "referral" key.
            final Bundle bundle = getArguments();
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Casting assumes the host is MainActivity; any failure while popping is
                        // printed, and the retry deep link still fires.
                        FragmentManager fm = ((MainActivity) getContext()).getSupportFragmentManager();
                        // pop the top back stack entry inclusively
                        fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the presence of the "referral" key, not its value, chooses the referral
                    // path over the openweb path.
                    if (bundle.containsKey("referral")) {
                        new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "referral/" + bundle.getString("URL"));
                    }
                    else {
                        new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "openweb/" + bundle.getString("URL"));
                    }

                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix)+"home");
                }
            });
            final android.support.v7.app.AlertDialog alert = builder.create();
            // Cannot be cancelled, so the user must choose retry or cancel.
            alert.setCancelable(false);
            alert.show();

        }
        else{
            final Bundle bundle = getArguments();
            if (bundle.containsKey("referral") && bundle.getString("referral") != null){
                // A key is requested only when no referral id is stored yet, so at most one key is
                // ever saved.
                if(deviceUtils.getReferralId(getContext()).equals("")) {
                    settings.log("Creating ", "referral id");
                    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                    // Timeout of 10000 ms.
                    client.setTimeout(10000);
                    client.get(referralBaseUrl + "devid=" + deviceUtils.getDeviceId(getContext()) + "&generate",
                            new com.loopj.android.http.AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                                    // The body is decoded with the default charset and must be
                                    // JSON with a "refKey" string, otherwise the JSONException is
                                    // only printed.
                                    String result = new String(responseBody);
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        String refKey = response.getString("refKey");

                                        //Set the referral according to the response and reload webview
                                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                        editor.putString("referralId", refKey);
                                        // commit writes the preferences synchronously before the
                                        // page is reloaded.
                                        editor.commit();

                                        //reload the webview
                                        currentUrl = referralBaseUrl + "devid=" + deviceUtils.getDeviceId(getContext()) + "&refKey=" + refKey + "&social=";
                                        // If the reply arrives before onCreateView has set
                                        // webView, only currentUrl is updated.
                                        if(webView != null){
                                            webView.loadUrl(currentUrl);
                                        }


                                    }
                                    catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                                // Failures are ignored, and the page keeps the URL built in
                                // onCreateView.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                }
                            });
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.web_fragment, container, false);
            final ImageView animatedLogo = (ImageView) rootView.findViewById(R.id.animated_logo);
            Glide.with(getContext()).load(R.drawable.animatedlogopulse).asGif().into(animatedLogo);

            final Bundle bundle = getArguments();
            // "URL" must be present, since contains is called on it next.
            String webUrl = bundle.getString("URL");
            String isSocialWeb = "false";
            if (bundle.containsKey("referral") && bundle.getString("referral") != null){
                isSocialWeb = bundle.getString("referral");
            }

            // A URL that contains the "#noparams" marker is used without device parameters.
            if(!webUrl.contains("#noparams")) {
                //For storing current device params
                String jsonString = deviceUtils.buildRequestParams(getContext());


                // The joining character depends on existing query text: "a/p" becomes
                // "a/p?params", and "a/p?x=1" becomes "a/p?x=1&params".
                if (!webUrl.contains("?")) {
                    webUrl = webUrl + "?" + jsonString;
                } else {
                    webUrl = webUrl + "&" + jsonString;
                }
            }

            // Any referral value other than "false" appends the social parameter.
            if(!isSocialWeb.equals("false")) {
                webUrl = webUrl + "&social=";
            }

            currentUrl = webUrl;


            //These log data will be used for debugging purposes
            settings.log("Web URL", currentUrl);

            // Without a network, webView stays null and nothing loads; the dialog shown in
            // onAttach handles that case.
            if(deviceUtils.isNetworkAvailable(getContext())) {
                DeeplinkWebViewClient webViewClient = new DeeplinkWebViewClient(getContext(), currentUrl, animatedLogo);
                webView = (WebView) rootView.findViewById(R.id.web);
                webView.setWebViewClient(webViewClient);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(currentUrl);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        return rootView;

    }
}
