/*
 * Parses an in-app deep link string and carries out the action it names, and also hosts the
 * actions themselves so other screens can call them directly. All dispatch happens inside the
 * constructor: building a handler with a link immediately switches fragments, shows a dialog,
 * starts a share or mail chooser, or opens a URL. Most actions cast the given Context to
 * MainActivity and replace the fragment in R.id.fragment_switch, so they need that activity as
 * context. The splash dialog and the frame loader feed back into the same path by building new
 * handlers or calling openEditor and showHomeFragment.
 */
package com.garrivia.pipapp;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.CacheDownloadManager;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.editor.AboutFragment;
import com.garrivia.pipapp.editor.EditorFragment;
import com.garrivia.pipapp.editor.FramesFragment;
import com.garrivia.pipapp.editor.HomeFragment;
import com.garrivia.pipapp.editor.WebFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler instance per link; after construction the public fields tell the caller whether and
 * how the link was recognised.
 */
public class DeepLinkHandler {

    /**
     * Set to true only when the link contains the deep-link prefix; stays false for plain URLs and
     * for links that fail before parsing.
     */
    public Boolean isDeepLink = false;
    /**
     * First path segment after the prefix, used as the switch key; empty when no prefix was found.
     */
    public String command = "";
    /**
     * Remaining segments rejoined with "/", so multi-part arguments such as "category/name" reach
     * the action intact.
     */
    public String argument = "";
    private AppSettings settings;
    private AppUtils deviceUtils;

    /**
     * Runs the whole parse-and-dispatch cycle; any exception from an action is printed and
     * swallowed, so a bad link never crashes the caller.
     */
    public DeepLinkHandler(final Context context, String deepLink) {

        settings = new AppSettings(context);

        deviceUtils = new AppUtils();

        settings.log("Deeplink Called : ", deepLink);

        try {

            String prefix = context.getString(R.string.deeplinkPrefix);
            if (deepLink.contains(prefix)) {

                // Drops as many leading characters as the prefix is long, so the rest is read as
                // "command/arg1/arg2". Example: "<prefix>category/abc/Name" becomes
                // "category/abc/Name".
                deepLink = deepLink.substring(prefix.length());
                // String.split drops trailing empty pieces, so "home/" gives just ["home"].
                String[] uriArray = deepLink.split("/");
                command = uriArray[0];
                // With a single segment, copyOfRange(arr, 1, 1) is empty and the argument becomes
                // "". For "category/abc/Name" the argument is "abc/Name".
                argument = TextUtils.join("/", Arrays.copyOfRange(uriArray, 1, uriArray.length));
                isDeepLink = true;

                switch (command) {

                    case "home":
                        showHomeFragment(context);
                        break;
                    case "category":
                        openCategory(context, argument);
                        break;
                    case "frame":
                        loadFrame(context, argument);
                        break;
                    case "search":
                        openSearch(context, argument);
                        break;
                    case "about":
                        showAboutPage(context);
                        break;
                    case "referral":
                        openReferralPage(context, argument);
                        break;
                    case "share":
                        shareApp(context);
                        break;
                    case "review":
                        rateApp(context);
                        break;
                    case "openurl":
                        openWebPage(context, argument);
                        break;
                    case "openurlexternally":
                        openExternalUrl(context, argument);
                        break;
                    case "EditorFragment":
                        openEditor(context, argument);
                        break;
                    // Matched on purpose so this command does nothing instead of falling to the
                    // default branch.
                    case "favourites":
                        break;
                    case "removeAdsIAP":
                        showPremiumDialog(context, argument);
                        break;
                    case "splash":
                        showSplashDialog(context, argument);
                        break;
                    case "email":
                        sendFeedback(context);
                        break;
                    case "interstitial":
                        showInterstitial(context);
                        break;
                    case "restartApp":
                        restartApp(context);
                        break;
                    case "exitDialog":
                        showExitDialog(context);
                        break;
                    default:

                        // Unknown commands are opened as a URL, using the link after the prefix
                        // was removed, not the full original string.
                        openExternalUrl(context, deepLink);

                }
            } else {

                // Links without the prefix are only acted on when AppUtils judges them valid URLs;
                // anything else is silently ignored.
                if (deviceUtils.isValidUrl(deepLink)) {
                    openExternalUrl(context, deepLink);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getResources().getResourcePackageName(resId)
                + '/' + context.getResources().getResourceTypeName(resId)
                + '/' + context.getResources().getResourceEntryName(resId));
    }

    /**
     * Shows a confirm dialog whose positive button finishes the activity; the context must be a
     * MainActivity or the click throws a ClassCastException.
     */
    private void showExitDialog(final Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Exit Lune");
        builder.setMessage("Are you sure you want to exit the app.");
        builder.setPositiveButton(c.getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) c).finish();
            }
        });
        builder.setNegativeButton(c.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Expects the JSON to hold a "splash" object; fields missing from it come back from optString
     * as empty strings, and a JSON null comes back as the text "null", which is why both are
     * checked.
     */
    private void showSplashDialog(final Context context, final String json) {

        try {

            JSONObject jsonObj = new JSONObject(json).getJSONObject("splash");

            final String image = jsonObj.optString("image");
            final String button = jsonObj.optString("button");
            final String message = jsonObj.optString("message");
            final String type = jsonObj.optString("type");
            final String url = jsonObj.optString("url");
            String priority = jsonObj.optString("priority");

            // Without a type there is nothing to show, so the dialog is skipped entirely.
            if (type == null || type.equals("null") || type.isEmpty()) {
                return;
            }

            final Dialog dialog = new Dialog(context);
            Boolean cancelable = true;
            // Only the exact value "HIGH" makes the dialog impossible to dismiss with back or an
            // outside tap; any other priority leaves it cancelable.
            if (priority != null && priority.equals("HIGH")) {
                cancelable = false;
            }
            dialog.setCancelable(cancelable);
            try {
                // Android requires window features to be requested before content is set, so this
                // must stay ahead of setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.image_dialog);

            ImageView img = (ImageView) dialog.findViewById(R.id.splashImage);
            // The image loads asynchronously; the placeholder shows until Glide finishes or if the
            // URL is empty.
            Glide.with(context)
                    .load(image).placeholder(R.drawable.tile_default_square)
                    .centerCrop()
                    .dontAnimate()
                    .into(img);

            TextView splashmessage = (TextView) dialog.findViewById(R.id.splashMessage);
            splashmessage.setText(message);

            TextView splashButtonText = (TextView) dialog.findViewById(R.id.splashButtonText);
            splashButtonText.setText(button);

            // Image and button share the same behaviour: with no target URL they just close the
            // dialog, otherwise they record the splash and follow the URL as a new deep link.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (url == null || url.equals("null") || url.equals("")) {

                        dialog.dismiss();

                    } else {

                        // Saves the full splash JSON under "splash" in the "prefs" file; commit
                        // writes synchronously, so the value is stored before the next link runs.
                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                "prefs", Context.MODE_PRIVATE).edit();
                        editor.putString("splash", json);
                        editor.commit();

                        dialog.dismiss();

                        // The constructor does all the work, so creating the handler is enough to
                        // act on the URL; the instance itself is not needed.
                        DeepLinkHandler handler = new DeepLinkHandler(context, url);
                    }
                }
            });

            splashButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (url == null || url.equals("null") || url.equals("")) {

                        dialog.dismiss();

                    } else {

                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                "prefs", Context.MODE_PRIVATE).edit();
                        editor.putString("splash", json);
                        editor.commit();

                        dialog.dismiss();

                        DeepLinkHandler handler = new DeepLinkHandler(context, url);
                    }
                }
            });

            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a frame page from cached JSON when present, otherwise fetches it once, caches it and
     * then shows it; any failure ends on the home page.
     */
    private void loadFrame(final Context context, final String page) {

        final JsonCache cache = JsonCache.getInstance(context);
        final String json = cache.getJson(page);

        if (json != null) {

            showImageList(context, json);

        } else {

            // Falls back to "us" when no country code is available. Example request: json_main +
            // "?lang=en&country=us&type=frame&page=p1".
            String countryCode = deviceUtils.getCountryCode(context) == null ? "us" : deviceUtils.getCountryCode(context);
            String language = deviceUtils.getLanguage(context);
            String requrl = context.getString(R.string.json_main) + "?lang=" + language + "&country=" + countryCode + "&type=frame&page=" + page;

            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            // Ten-second timeout; a timeout reaches onFailure and so also lands on the home page.
            client.setTimeout(10000);
            client.get(requrl, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    String json = new String(responseBody);
                    // Only a non-empty body is cached, so an empty answer does not poison later
                    // cache lookups.
                    if (!json.isEmpty()) {
                        cache.saveJson(page, json);
                        showImageList(context, json);
                    } else {
                        showHomeFragment(context);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable
                        error) {
                    // As with an empty answer, the link lands on the home page.
                    showHomeFragment(context);
                }
            });
        }

    }

    private Intent createViewIntent(Context context, String url) {
        Intent externalFeedbackActivity = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, context.getPackageName())));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        }
        // NO_HISTORY and CLEAR_WHEN_TASK_RESET keep the opened store page from staying in this
        // app's task; MULTIPLE_TASK lets it open as its own task.
        externalFeedbackActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return externalFeedbackActivity;
    }

    /**
     * Positive button starts the remove-ads purchase on MainActivity, so the context must be that
     * activity.
     */
    private void showPremiumDialog(final Context c, String json) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(c.getString(R.string.go_premium));
        builder.setMessage(c.getString(R.string.premium_message));
        builder.setPositiveButton(c.getString(R.string.buy_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) c).purchaseRemoveAds();
            }
        });
        builder.setNegativeButton(c.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Replaces the current screen with a fresh home fragment without adding to the back stack, so
     * back does not return to the previous fragment.
     */
    public void showHomeFragment(Context context) {

        try {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, homeFragment, "Home Fragment");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Argument "abc/Name" opens category "abc" with display name "Name"; "abc" alone gives an
     * empty name. Segments beyond the second are ignored.
     */
    public void openCategory(Context context, String categoryName) {

        try {

            String main = "";
            String category = "";

            String[] seperated = categoryName.split("/");
            category = seperated[0];
            if (seperated.length > 1) {
                main = seperated[1];
                if (main == null) {
                    main = "";
                }
            }

            settings.log("Opening", "Category : " + category);

            Bundle bundle = new Bundle();
            bundle.putString("luneCategory", category);
            bundle.putString("luneCategoryName", main);

            Fragment fragment = new FramesFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, fragment, "Grid Frames");
            // Added to the back stack so back returns to the screen that was showing before.
            transaction.addToBackStack("home");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showAboutPage(Context context) {

        try {
            settings.log("Opening", "About Page");

            AboutFragment aboutFragment = new AboutFragment();
            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, aboutFragment);
            transaction.addToBackStack("home");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the frames grid with the keyword in the category slot and the "Search" flag set; only
     * text before the first "/" is used, and no back-stack entry is added.
     */
    public void openSearch(Context context, String keyword) {

        try {

            String[] seperated = keyword.split("/");
            keyword = seperated[0];

            settings.log("Searching", "Keyword : " + keyword);

            Bundle bundle = new Bundle();
            bundle.putString("luneCategory", keyword);
            bundle.putString("luneCategoryName", "");
            bundle.putBoolean("Search", true);

            Fragment fragment = new FramesFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, fragment, "Grid Frames");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom share chooser: it queries every text/plain send target, tailors one intent
     * per app, then moves the first target into the chooser and passes the rest as initial
     * intents.
     */
    public void shareApp(Context context) {

        String refid = deviceUtils.getReferralId(context);

        try {

            Resources resources = context.getResources();

            String suffix = "";
            // A non-empty referral id adds "/phase/<id>" to the shared link; null or empty ids
            // share the bare link.
            if (refid != null) {
                if (!refid.equals("")) {
                    suffix = "/phase/" + refid;
                }
            }

            String shareText = "http://frames-app.example" + suffix;

            String sAux = "Make awesome photo FramesFragment with Lune App!" + "\n";
            sAux = sAux + shareText;

            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packManager.queryIntentActivities(targetedShareIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            for (int i = 0; i < resolveInfos.size(); i++) {

                ResolveInfo resolveInfo = resolveInfos.get(i);
                String packName = resolveInfo.activityInfo.packageName;

                // Skips this app's own packages and translate or NFC targets.
                if (!packName.contains("garrivia") && !packName.contains("translate") && !packName.contains("nfc")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packName, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (packName.contains("facebook") || packName.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, sAux);
                    } else if (packName.contains("android.apps.inbox") || packName.contains("android.gm")) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, sAux);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "LUNE Photo Frames");
                        intent.setType("message/rfc822");
                    } else {

                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, sAux);
                    }

                    settings.log("share labels", packName);

                    // Bluetooth targets are dropped from the list entirely.
                    if (!packName.contains("bluetooth")) {
                        // Messaging apps go right after the first entry
                        if (intentList.size() > 0 &&
                                (packName.contains("messaging") || packName.contains("whatsapp")
                                        || packName.contains("android.talk") || packName.contains("com.facebook.orca")
                                        || packName.contains("telegram.messenger") || packName.contains("com.bsb.hike")
                                        || packName.contains("viber.voip") || packName.contains("com.tencent.mm")
                                        || packName.contains("line.android") || packName.contains(".android.talk"))) {
                            // Inserting at index 1 keeps the first target in place while putting
                            // messaging apps just after it; later messaging apps push earlier ones
                            // down, so the last one found sits at index 1.
                            intentList.add(1, new LabeledIntent(intent, packName, resolveInfo.loadLabel(packManager), resolveInfo.icon));
                        } else {
                            intentList.add(new LabeledIntent(intent, packName, resolveInfo.loadLabel(packManager), resolveInfo.icon));
                        }
                    }

                }
            }

            // The chooser's base intent is the first entry, so it is removed before the rest are
            // passed as EXTRA_INITIAL_INTENTS to avoid listing it twice. If no target survived the
            // filters, get(0) throws and the outer catch only logs it.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_Lune));
            intentList.remove(0);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor with the frame JSON in the "json" argument; setArguments runs before
     * commit, while the fragment is not yet attached.
     */
    public void openEditor(Context context, String json) {

        try {

            Bundle bundle = new Bundle();
            bundle.putString("json", json);

            Fragment fragment = new EditorFragment();

            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, fragment, "EditorFragment fragment");
            transaction.addToBackStack("FramesFragment");
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets this run even after the activity saved its state, such
            // as from a network callback in showImageList.
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries the store app first; when no activity handles the market scheme, the same page is
     * opened through the store's web address.
     */
    public void rateApp(Context context) {

        try {
            context.startActivity(createViewIntent(context, "market://details"));
        } catch (ActivityNotFoundException e) {
            context.startActivity(createViewIntent(context, "http://play.google.com/store/apps/details"));
        }
    }

    /**
     * Reads the first object of the page's JSON array and builds one image URL per entry in its
     * "keys" array.
     */
    public void showImageList(Context context, String json) {

        try {

            JSONArray frames = new JSONArray(json);
            JSONObject tiles = frames.optJSONObject(0);
            JSONArray keys = tiles.getJSONArray("keys");

            List<String> imageUrls = new ArrayList<>();

            for (int i = 0; i < keys.length(); i++) {
                // Spaces in keys become underscores before the WebP name is built, e.g. "red rose"
                // becomes "red_rose".
                String key = keys.get(i).toString().replace(" ", "_");
                String webp = deviceUtils.toWebpUrl(key);
                String url = context.getString(R.string.imageurlPrefix) + webp;
                imageUrls.add(url);
            }

            CacheDownloadManager downloader = new CacheDownloadManager(context);
            downloader.setUrls(imageUrls);
            // The tile JSON doubles as the download cache key, so the same tile set maps to the
            // same cached files.
            downloader.setCacheKey(tiles.toString());

            List<String> uncached = downloader.getUncachedUrls();
            // The editor opens directly only when every image is already cached; otherwise the
            // download manager is started and the editor is not opened here.
            if (uncached.size() > 0) {

                downloader.startDownload();

            } else {

                openEditor(context, tiles.toString());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a mail chooser prefilled with a subject and a device report so support can see app
     * version, build and OS details above the user's text.
     */
    public void sendFeedback(Context context) {

        try {

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@frames-app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "LUNE Feedback");

            String version = "";
            String versionCode = "";

            String androidVersion = android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")";
            String device = android.os.Build.DEVICE;
            String model = android.os.Build.MODEL;
            String product = android.os.Build.PRODUCT;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
                versionCode = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            intent.putExtra(Intent.EXTRA_TEXT,
                    "\nDo not delete the below information. "
                            + "\n\nApp Version: " + version
                            + "\nApp VersionCode: " + versionCode
                            + "\nDevice : " + device
                            + "\nDevice Model : " + model
                            + "\nAndroid Version : " + androidVersion
                            + "\nProduct : " + product
                            + "\n\n\nFeedback :- \n\n\n");

            context.startActivity(Intent.createChooser(intent, "Send Email"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the URL inside the app's WebFragment, passed under the "URL" argument, with a
     * back-stack entry so back returns to the prior screen.
     */
    public void openWebPage(Context context, String url) {

        try {

            Bundle bundle = new Bundle();
            bundle.putString("URL", url);

            WebFragment fragment = new WebFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, fragment);
            transaction.addToBackStack("home");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared interstitial only when it exists, has finished loading and the app settings
     * allow interstitials; otherwise the call does nothing.
     */
    public void showInterstitial(Context context) {
        if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()
                && ((MainActivity) context).getAppSettings().interstitialEnabled) {
            MainActivity.interstitialAd.show();
        }
    }

    /**
     * Same as openWebPage but adds a "referral" argument holding the string "true" so WebFragment
     * can tell the two uses apart.
     */
    public void openReferralPage(Context context, String url) {

        try {

            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("referral", "true");

            WebFragment fragment = new WebFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_switch, fragment);
            transaction.addToBackStack("home");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity and starts it again with the intent that originally launched it, so
     * the restarted screen sees the same extras.
     */
    public void restartApp(Context context) {

        try {
            Intent intent = ((MainActivity) context).getIntent();
            ((MainActivity) context).finish();
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * http and https URLs always go to an "Open in" chooser; other schemes are opened only when
     * some installed activity can handle them, and are otherwise silently ignored.
     */
    public void openExternalUrl(Context context, String url) {

        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        if (url.startsWith("https://") || url.startsWith("http://") ||
                launchIntent.resolveActivity(packageManager) != null) {
            context.startActivity(Intent.createChooser(launchIntent, "Open in"));
        }

    }

}
