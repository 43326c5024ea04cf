/*
 * Builds an about screen of tappable cards once and keeps it in rootView, so later onCreateView
 * calls return the same view without rebuilding it. Most cards pass a deep-link string to
 * DeepLinkHandler. The string is the deeplinkPrefix resource followed by an action word such as
 * share, email or review. The social card opens a profile through openInstagram, and the restore
 * card calls the hosting MainActivity. settings must be created in onCreate before onCreateView
 * reads it.
 */
package com.garrivia.pipapp.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.R;

public class AboutFragment  extends Fragment{
    /**
     * Kept across view recreation, so the layout is inflated and its listeners are attached only
     * on the first onCreateView call.
     */
    View rootView;
    private AppSettings settings;
    private final String tag = "HomeFragment";

    public AboutFragment() {
    }

    /**
     * Tries the app-specific profile link first. If no activity can handle it,
     * ActivityNotFoundException triggers a plain browser view of the same profile. Any other
     * failure, or a failed fallback, is only printed, so a tap never crashes the screen.
     */
    public void openInstagram() {
        try {
            Uri uri = Uri.parse("http://instagram.com/_u/exampleaccount");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits resolution to that one app package, which is what makes the
            // ActivityNotFoundException fallback reachable when the app is absent.
            likeIng.setPackage("com.instagram.android");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException anfe) {
                // Instagram app missing: fall back to the browser
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/exampleaccount")));
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView reads settings, so it must exist before the first view
        // is built.
        settings = new AppSettings(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Non-null when this fragment's view was kept from an earlier call, so inflation and
        // wiring are skipped and the else branch only logs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.about_fragment, container, false);
            CardView shareRelative = (CardView) rootView.findViewById(R.id.tellFriendRelative);
            CardView instagramRelative = (CardView) rootView.findViewById(R.id.InstagramRelative);
            CardView rateApp = (CardView) rootView.findViewById(R.id.RateApp);
            CardView needHelp = (CardView) rootView.findViewById(R.id.NeedHelpRelative);
            CardView moreApps = (CardView) rootView.findViewById(R.id.moreappsRelative);
            CardView removeAds = (CardView) rootView.findViewById(R.id.removeAds);
            CardView restorePurchases = (CardView) rootView.findViewById(R.id.RestorePurchases);

            // Both purchase cards start hidden whatever the premium state; the ripple and
            // listeners set below take effect only if something makes them visible again.
            removeAds.setVisibility(View.GONE);
            restorePurchases.setVisibility(View.GONE);

            try {
                // For example, versionName 2.1 and versionCode 14 display as "Version 2.1.14". If
                // the package lookup fails, the label keeps its layout text.
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                String version = "Version " + pInfo.versionName;
                String code = pInfo.versionCode + "";
                TextView VersionTextView = (TextView) rootView.findViewById(R.id.version);
                VersionTextView.setText(version + "." + code);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The two-argument getDrawable needs API 21, so older devices get no ripple
            // foreground. A failure inside the block is printed, not thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                try {
                    shareRelative.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    instagramRelative.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    needHelp.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    moreApps.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    rateApp.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    removeAds.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                    restorePurchases.setForeground(getResources().getDrawable(R.drawable.ripple, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Premium users keep the remove-ads card hidden.
            if (settings.getPremium()) {
                removeAds.setVisibility(View.GONE);
            }

            removeAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The DeepLinkHandler object is not stored; each tap just constructs one with
                    // the built link.
                    new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "removeAdsIAP");
                }
            });

            shareRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "share");
                }
            });

            instagramRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInstagram();
                }
            });

            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "email");
                }
            });

            rateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "review");
                }
            });

            moreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the openurlexternally action word comes a full store developer-page
                    // URL, so this deep-link path carries a second URL inside it.
                    new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) +
                            "openurlexternally/https://play.google.com/store/apps/developer?id=Example+Developer");
                }
            });

            restorePurchases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).restorePurchases();
                }
            });

        } else {
            // Only logs; the kept view with its original listeners is returned unchanged.
            settings.log("homefragment", "retained state");
        }

        return rootView;
    }
}
