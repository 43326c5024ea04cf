/*
 * Builds a grid of share cards for an image whose URI arrives in the fragment's "uri" argument.
 * onCreateView checks a fixed list of package names against the installed apps, inflates one card
 * per installed package plus a final "Others" card, and lays them out four to a row. Tapping a
 * package card sends ACTION_SEND straight to that package with the image stream and a text built
 * from string resources, while the "Others" card calls shareImage, which opens a chooser that
 * leaves out this app's own package. onCreate must run before onCreateView and onResume because
 * both use the settings object it creates, and rootView is kept so the grid is built only once per
 * fragment instance.
 */
package com.garrivia.pipapp.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.ChooserBuilder;
import com.garrivia.pipapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the share targets for an image.
 */
public class ShareFragment extends Fragment {

    private final String tag = "HomeFragment";
    /**
     * Created in onCreate and used for logging in onCreateView and for the ad flag read in
     * onResume, so neither may run before onCreate.
     */
    private AppSettings settings;
    /**
     * Cached inflated view: once it is non-null, onCreateView returns it unchanged, so the cards
     * are never added to the rows a second time.
     */
    View rootView;

    public ShareFragment() {

    }

    /**
     * Sends the image through a chooser built by ChooserBuilder with the names in excludedPackages
     * passed in; any exception, such as a null context after detaching, is only printed and
     * nothing is shared.
     */
    public void shareImage(Uri path){
        try {
            Intent out = new Intent(android.content.Intent.ACTION_SEND);
            // set the type
            out.setType("image/jpeg");
            // add the image to the intent
            out.putExtra(Intent.EXTRA_STREAM, path);

            //Using a custom chooser to exclude this app
            ChooserBuilder chooserBuilder = new ChooserBuilder();
            List<String> excludedPackages = new ArrayList<String>();
            // Starts with the fixed name so the list holds a usable value even if the lookup below
            // throws.
            String legPkg = "com.garrivia.lune";
            //Read this app's own package name, falling back to the default package name
            try {
                // Reads the running package's own name, which can differ from the fixed one; both
                // names go into the list, and if they match the entry is simply repeated.
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
                legPkg = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                legPkg = "com.garrivia.lune";
            }
            excludedPackages.add("com.garrivia.lune");
            excludedPackages.add(legPkg);


            // The intent returned by ChooserBuilder is wrapped once more by Intent.createChooser,
            // so the user sees a system chooser titled "Share Image".
            startActivity(Intent.createChooser(chooserBuilder.build(getContext().getPackageManager(), out, "Share Lune", excludedPackages), "Share Image"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports a package as installed exactly when getPackageInfo does not throw
     * NameNotFoundException; it dereferences getActivity(), so it needs an attached activity.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.share_fragment, container, false);
            // The "uri" argument is required; if the arguments or the key are missing, this line
            // throws outside the try block below.
            final Uri shareUri = Uri.parse(getArguments().getString("uri"));

            // The order of this list fixes the order of the cards, and only names that are
            // installed turn into cards.
            final ArrayList<String> packageList = new ArrayList<>();
            packageList.add("com.whatsapp");
            packageList.add("com.facebook.katana");
            packageList.add("com.instagram.android");
            packageList.add("com.facebook.orca");
            packageList.add("jp.naver.line.android");
            packageList.add("com.tencent.mm");
            packageList.add("org.telegram.messenger");
            packageList.add("com.viber.voip");
            packageList.add("com.imo.android.imoim");
            packageList.add("com.snapchat.android");
            packageList.add("com.google.android.talk");
            packageList.add("com.skype.raider");
            packageList.add("com.bbm");
            packageList.add("com.tumblr");
            packageList.add("com.twitter.android");
            packageList.add("kik.android");
            packageList.add("com.pinterest");
            packageList.add("com.vkontakte.android");
            packageList.add("com.yahoo.mobile.client.android.flickr");
            packageList.add("com.google.android.apps.plus");
            packageList.add("com.google.android.gm");


            LinearLayout scrollView = (LinearLayout) rootView.findViewById(R.id.scrollView);

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Each card's width is a little under a quarter of the screen, so four fit in one
            // padded row; for example, a 1080 px wide display gives 1080 / 4.1 = 263.4, truncated
            // to 263.
            double iconSize = width / 4.1;
            int iconSizeInt = (int) iconSize;

            // Holds the package cards in list order, with the "Others" card always appended last.
            ArrayList<View> cardViews = new ArrayList<>();

            //Cycle through all the app Icons
            try {
                for (int i = 0; i < packageList.size(); i++) {
                    final String pkgName = packageList.get(i);
                    final boolean finalPackageInstalled = isPackageInstalled(pkgName);
                    if (finalPackageInstalled) {
                        // A failure while building one card, such as the package being removed
                        // between the check and the icon lookup, is printed and skips only that
                        // card.
                        try {
                            android.support.v7.widget.CardView cvAppIcon;
                            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View shareButton = vi.inflate(R.layout.share_button_cards, null);
                            cvAppIcon = (CardView) shareButton.findViewById(R.id.cardview);
                            RelativeLayout rlContainer = (RelativeLayout) cvAppIcon.findViewById(R.id.cardviewContainer);
                            ViewGroup.LayoutParams rlLayoutParams = rlContainer.getLayoutParams();
                            // Only the inner container's width is forced, and the height is left
                            // to the layout.
                            rlLayoutParams.width = iconSizeInt;

                            //Set the ripple foreground on Marshmallow and above
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Drawable myDrawable = getResources().getDrawable(R.drawable.ripple);
                                cvAppIcon.setForeground(myDrawable);

                            }

                            //Fetch the app icon and label
                            ImageView shareIconImage = (ImageView) cvAppIcon.findViewById(R.id.shareIconImage);
                            TextView shareIconTitle = (TextView) cvAppIcon.findViewById(R.id.shareIconTitle);
                            shareIconImage.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(pkgName));
                            shareIconTitle.setText(getActivity().getPackageManager().getApplicationLabel(getActivity().getPackageManager().
                                    getApplicationInfo(pkgName, PackageManager.GET_META_DATA)));
                            // pkgName is final and declared inside the loop, so each listener
                            // keeps its own package name.
                            cvAppIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        // Naming the package sends the share directly to that app
                                        // without a chooser.
                                        share.setPackage(pkgName); // put the package name of the application to be shared as argument
                                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText) + " " + getString(R.string.luneTag) + " \n" + getString(R.string.shareUrl));
                                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        share.setType("image/jpeg");
                                        // Lets the receiving app read the content URI even though
                                        // it holds no permission of its own for it.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        try {
                                            startActivity(share);
                                        } catch (ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cardViews.add(cvAppIcon);
                        }
                      catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The "Others" card is built like the others but gets a fixed icon and label and
                // opens the chooser instead of a set package.
                android.support.v7.widget.CardView cvAppIcon;
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View shareButton = vi.inflate(R.layout.share_button_cards, null);
                cvAppIcon = (CardView) shareButton;
                RelativeLayout rlContainer = (RelativeLayout) cvAppIcon.findViewById(R.id.cardviewContainer);
                ViewGroup.LayoutParams rlLayoutParams = rlContainer.getLayoutParams();
                rlLayoutParams.width = iconSizeInt;

                //Set the ripple foreground on Marshmallow and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable myDrawable = getResources().getDrawable(R.drawable.ripple);
                    cvAppIcon.setForeground(myDrawable);

                }

                //Set the generic share icon and label
                ImageView shareIconImage = (ImageView) cvAppIcon.findViewById(R.id.shareIconImage);
                TextView shareIconTitle = (TextView) cvAppIcon.findViewById(R.id.shareIconTitle);
                shareIconImage.setImageDrawable(getResources().getDrawable(R.drawable.share));
                shareIconTitle.setText("Others");
                cvAppIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareImage(shareUri);

                    }
                });

                cardViews.add(cvAppIcon);

                settings.log("count", "" + cardViews.size());

                //At most 8 share cards are shown, in rows of 4 cards.
                //These are added to linear layouts which are then inflated in the view
                int runningCount = 0;
                int rowCount;
                // rowCount is the ceiling of cards / 4: for example, 6 cards give 2 rows and 8
                // cards give exactly 2.
                if (cardViews.size() % 4 == 0) {
                    rowCount = (cardViews.size() / 4);
                }
                else
                {
                    rowCount = (cardViews.size() / 4) + 1;
                }
                for (int i = 0; i < rowCount; i++) {
                    // runningCount reaches 8 after two full rows, so later rows are skipped and at
                    // most 8 cards are shown.
                    if(runningCount<8) {
                        LinearLayout row = new LinearLayout(getContext());
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        row.setBackgroundColor(getResources().getColor(R.color.offwhite));
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setLayoutParams(rowParams);
                        row.setPadding(8, 8, 8, 8);

                        scrollView.addView(row);

                        // Each row takes up to four cards and stops early when the cards run out,
                        // so the last row may hold fewer than four.
                        for (int j = 0; j < 4 && runningCount < cardViews.size(); j++) {
                            // The eighth slot always shows the last card, the "Others" card, so it
                            // stays visible when cards are cut off; with 10 cards, slots 0 to 6
                            // hold the first seven package cards and slot 7 holds "Others".
                            if(runningCount == 7){
                                row.addView(cardViews.get(cardViews.size()-1));
                            }
                            else {
                                row.addView(cardViews.get(runningCount));
                            }
                            runningCount++;
                        }
                    }
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            // A retained view is returned as it was, with its cards already in place.
            settings.log("homefragment", "retained state");
        }
        return rootView;
    }


    /**
     * Each time the fragment resumes, it requests a banner for the layout's adView when
     * settings.interstitialEnabled is set and shows the view only once onAdLoaded fires; otherwise
     * it hides a visible adView. A layout without adView is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Adding Ads
        try {
            final AdView adView = (AdView) rootView.findViewById(R.id.adView);

            if(adView!=null) {
                if (settings.interstitialEnabled) {
                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    //Handle views
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    if (adView.getVisibility() == View.VISIBLE)
                        adView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
