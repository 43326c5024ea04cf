package com.garrivia.pipapp.Libraries;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.R;

import java.net.URL;
import java.util.Locale;

/**
 * Utility class
 *
 */
public class AppUtils {


    private int retryCount = 0;
    private boolean connected = true;
    /**
     * Fallback returned by getCountryCode and getLocaleCountry when no two-letter code is found.
     */
    private String defaultCountry = "gb"; //default to en-gb
    /**
     * Action codes matched by showOfflineDialog: 0 restarts, 1 clicks the given view.
     */
    public int actionReload = 0;
    public int actionClick = 1;


    /**
     * Construct additional request parameters
     *
     * @param context app context
     * @return query string of request parameters
     */
    public String buildRequestParams(Context context) {
        //set application data model
        AppSettings appSettings = new AppSettings(context);
        //set app name and version name
        String packageName = "";
        // These defaults, an empty name and code 0, are sent when the package lookup fails.
        String versionName = "";
        int versionCode = 0;


        //append country devid country
        String countryCode = getCountryCode(context);
        //append app language
        String appLanguage = getLanguage(context);
        //append host device id
        String devIcon = getDeviceId(context);
        //append referral id
        String refKey = getReferralId(context);
        //append device country
        String devCountry = getLocaleCountry(context);

        //get app info
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Result has no leading ? or &, so the caller must join it to a url. Example:
        // country=gb&lang=en&devid=ID&refKey=&appname=PKG&versioncode=12&versionname=1.2&devcountry=us,
        // with &data=1 appended only for premium.
        String extra = "country=" + countryCode + "&lang=" + appLanguage + "&devid=" + devIcon + "&refKey=" + refKey + "&appname=" +
                packageName + "&versioncode=" + versionCode + "&versionname=" + versionName + "&devcountry=" + devCountry;

        //set premium params if available
        extra += appSettings.getPremium() ? "&data=1" : "";
        //log params
        appSettings.log("params", extra);
        return extra;
    }


    /**
     * Converts the raw file type urls from png to webp format
     *
     * @param url file url or name
     * @return webp url
     */
    public String toWebpUrl(String url) {
        // Replaces every occurrence, not just a suffix, and .png is replaced first. For example
        // bg.png and bg_png both become bg.webp, and bg.webp is unchanged.
        return url.replace(".png", ".webp").replace("_png", ".webp").replace("_webp", ".webp");
    }


    /**
     * Log app event for tracking
     *
     * @param context  app context
     * @param tracker  tracker variable to use
     * @param category event category, also used as the screen name
     * @param action   event action
     * @param label    event label
     * @param isScreen whether a screen view is sent before the event
     */
    public void trackEvent(Context context, Tracker tracker, String category, String action, String label, boolean isScreen) {
        // A null tracker does nothing, and every failure is swallowed. A failed screen hit does
        // not stop the event from being sent.
        try {
            if (tracker != null) {
                //set the app name
                tracker.setAppName(context.getString(R.string.app_name));
                if (isScreen) {
                    try {
                        //track the screen
                        tracker.setScreenName(category);
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                //build and send event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For sending text data to installed social media application
     * Equally, the user can choose to send data to any application that accepts text for sharing
     *
     * @param context     app context
     * @param packageName target package or "share" for a chooser
     * @param shareBody   text to share
     */
    public void shareText(Context context, String packageName, String shareBody) {

        try {
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            emailIntent.setType("text/plain");

            //send text to shared social media application
            try {
                // "share" opens a chooser. Any other value targets that package, and if it is not
                // installed the exception is caught and nothing is shown.
                if (packageName.equals("share")) {
                    context.startActivity(Intent.createChooser(emailIntent, "Share Lune"));

                } else {
                    // The read-uri grant is added only when a specific package is targeted.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setPackage(packageName);
                    context.startActivity(emailIntent);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ease share link text on various social platforms through key
     *
     * @param context app context
     * @param key     platform key
     * @param url     text to share
     */
    public void shareVia(Context context, String key, String url) {

        // Keys are case-sensitive ("BBM" is upper case). Unknown keys fall back to the chooser. A
        // null key throws NullPointerException, which is not caught here.
        switch (key) {

            case "facebook":
                shareText(context, "com.facebook.katana", url);//facebook
                break;
            case "instagram":
                shareText(context, "com.instagram.android", url);//instagram
                break;
            case "messenger":
                shareText(context, "com.facebook.orca", url);//messenger
                break;
            case "line":
                shareText(context, "jp.naver.line.android", url);//line
                break;
            case "wechat":
                shareText(context, "com.tencent.mm", url);//wechat
                break;
            case "telegram":
                shareText(context, "org.telegram.messenger", url);//telegram
                break;
            case "viber":
                shareText(context, "com.viber.voip", url);//viber
                break;
            case "whatsapp":
                shareText(context, "com.whatsapp", url);//whatsapp
                break;

            case "imo":
                shareText(context, "com.imo.android.imoim", url);//imo
                break;
            case "snapchat":
                shareText(context, "com.snapchat.android", url);//snapchat
                break;
            case "hangout":
                shareText(context, "com.google.android.talk", url);//hangout
                break;
            case "skype":
                shareText(context, "com.skype.raider", url);//skype
                break;
            case "BBM":
                shareText(context, "com.bbm", url);//bbm
                break;
            case "tumbler":
                shareText(context, "com.tumblr", url);//tumbler
                break;
            case "twitter":
                shareText(context, "com.twitter.android", url);//twitter
                break;
            case "kick":
                shareText(context, "kik.android", url);//kik
                break;

            case "pinterest":
                shareText(context, "com.pinterest", url);//pinterest
                break;
            case "vk":
                shareText(context, "com.vkontakte.android", url);//vk
                break;
            case "flicker":
                shareText(context, "com.yahoo.mobile.client.android.flickr", url);//flickr
                break;
            case "plus":
                shareText(context, "com.google.android.apps.plus", url);//google plus
                break;
            case "gmail":
                shareText(context, "com.google.android.gm", url);//gmail
                break;


            //show dialog for sharing with other applications
            default:
                shareText(context, "share", url);//other
                break;
        }


    }


    /**
     * Build message dialog for selecting network retry option
     *
     * @param context   current context
     * @param action    0 to restart the app, 1 to click the view
     * @param clickView view to click on retry
     * @param closable  whether the negative option exits the app
     */
    public void showOfflineDialog(final Context context, final int action, final View clickView, Boolean closable) {
        //build instance of a dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.offlineModeTitle));
        dialog.setMessage(context.getString(R.string.offlineModeMessage));

        //set the positive and negative options for the dialog
        dialog.setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //check switch actions
                switch (action) {
                    // Other action values make retry do nothing beyond closing the dialog.
                    case 0: //if action, reload app
                        restartApp(context);
                        break;

                    case 1: //if action is click, fire simulated click
                        // clickView must be non-null whenever action is 1.
                        clickView.performClick();
                        break;
                }
            }
        });


        // closable is boxed, so null throws NullPointerException on unboxing.
        if (closable) {
            dialog.setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //exit the app
                    exitApp(context);
                }
            });
        } else {
            dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        //create the dialog and show it
        AlertDialog alertDialog = dialog.create();
        // Back and outside taps are ignored, so the user must choose a button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Check for core connection type
     *
     * @param context current context reference
     * @return whether an active network is connected
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // connected mirrors the returned value. Any exception makes the method return false
            // and leaves both fields unchanged.
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            retryCount = 0; //reset retry count
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Check whether the text is a valid web url
     *
     * @param sequence text to check
     * @return true for a valid url
     */
    public boolean isValidUrl(CharSequence sequence) {
        boolean valid;
        if (TextUtils.isEmpty(sequence)) {
            valid = false;
        } else {
            // The pattern match is tried first. Failing that, an http or https url that
            // java.net.URL accepts still counts as valid.
            valid = Patterns.WEB_URL.matcher(sequence).matches();
            if (!valid) {
                String url = "" + sequence;
                if (URLUtil.isNetworkUrl(url)) {
                    try {
                        new URL(url);
                        valid = true;
                    } catch (Exception e) {}
                }
            }
        }
        return valid;
    }


    /**
     * Get the most reliable country code
     *
     * @param context app context
     * @return lower case country code
     */
    public String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Get Sim Country
            String simCountry = tm.getSimCountryIso();
            // Order is SIM country, then network country unless the phone is CDMA, then the
            // default. Lowercasing with Locale.US keeps letters stable under any device locale,
            // e.g. "US" becomes "us".
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // Reliable for GSM
                // Try getting country code using network information
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //return default country
        return defaultCountry;
    }


    /**
     * Get the device set country
     *
     * @param context app context
     * @return lower case country code
     */
    public String getLocaleCountry(Context context) {
        String locale = context.getResources().getConfiguration().locale.getCountry();
        // Only a two-letter country is used, so an empty country gives the default.
        return (locale != null && locale.length() == 2) ? locale.toLowerCase(Locale.US) : defaultCountry;
    }


    public String getLanguage(Context context) {
        // Fixed value: "test" during a premium session, otherwise "en".
        return AppSettings.getPremiumSession() ? "test" : "en";

    }


    /**
     * Find connected device id
     *
     * @param context app context
     * @return android id
     */
    public String getDeviceId(Context context) {
        String devId =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return devId;
    }


    /**
     * Get the stored referral id
     *
     * @param context app context
     * @return referral code
     */
    public String getReferralId(Context context) {
        //read device shared preference
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // An empty string when none is stored, so refKey is sent empty.
        String referralId = sharedPreferences.getString("referralId", "");
        return referralId;
    }


    /**
     * Exit application and kill process
     *
     * @param context main activity
     */
    public void exitApp(Context context) {
        //  clear activity and destroy process
        ((MainActivity) context).finish();
        // The cast above requires a MainActivity context, otherwise ClassCastException is thrown
        // before the process is killed.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }


    /**
     * Context must be a MainActivity. The current activity finishes before a fresh MainActivity is
     * started.
     */
    public void restartApp(Context context) {
        //close and recreate activity: quick app restart compromise
        Activity activity = ((MainActivity) context);
        activity.finish();
        Intent intentActivity = new Intent(context, MainActivity.class);
        context.startActivity(intentActivity);
    }

}
