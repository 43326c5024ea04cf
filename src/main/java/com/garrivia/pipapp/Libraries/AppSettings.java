/*
 * Per-instance holder of ad, share and debug switches derived from a premium flag stored in the
 * "prefs" shared preferences. The constructor reads the stored flag and, through setAdsEnabled,
 * turns the ad-related switches off for premium users. setAdsEnabled keeps banner, interstitial
 * and share in step with adsEnabled. Each new instance rereads preferences, so an instance created
 * before savePremium keeps its old values.
 */
package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppSettings {
    private Boolean debugEnabled = false;
    public String tag = "LUNE";
    private Boolean verbose = false;

    private Boolean premium = false;

    public Boolean bannerEnabled = true;
    public Boolean interstitialEnabled = true;
    public Boolean shareEnabled = true;
    public Boolean adsEnabled = true;
    /** Whether the next matching frame tap may show an interstitial; FrameAdapter toggles it. */
    public Boolean showInterstitial = true;
    /** The album under Pictures where frames and previews are saved. */
    public String folderName = "LUNE";

    /**
     * Static, so one value is shared by every instance, unlike the per-instance premium field.
     */
    private static Boolean premiumSession = false;

    public static Boolean getPremiumSession() {
        return premiumSession;
    }



    public AppSettings(Context context){
        premium = readPremium(context);
        setAdsEnabled(!getPremium());
    }

    public Boolean readPremium(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Any stored string other than "false" counts as premium; a missing key defaults to
        // "false", meaning not premium.
        String status = sharedPref.getString("premium", "false");
        return (!status.equals("false"));
    }

    public void savePremium(Context context, Boolean status){
        try {
            String toWrite = (status) ? "true" : "false";
            SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("premium",toWrite);
            // apply() writes to disk asynchronously, while the fields below change at once.
            editor.apply();
            premium = true;
            setAdsEnabled(!getPremium());
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setBannerEnabled(Boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void log(String origin, String message){
        // Messages reach the error log level only when debugEnabled is true; the empty-string
        // prefix turns a null message into "null" instead of failing.
        if (getDebugEnabled())
        {
            Log.e(origin, "" + message);
        }
    }

    public Boolean getVerbose() {
        return verbose;
    }

    public void setInterstitialEnabled(Boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public Boolean getShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(Boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public Boolean getDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Banner, interstitial and share always take the same value as adsEnabled.
     */
    public void setAdsEnabled(Boolean enable){
        adsEnabled = enable;
        setBannerEnabled(enable);
        setInterstitialEnabled(enable);
        setShareEnabled(enable);
    }

    public Boolean getPremium() {
        return premium;
    }

}
