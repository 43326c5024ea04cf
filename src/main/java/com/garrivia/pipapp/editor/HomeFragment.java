/*
 * Builds the home screen feed. The first time the view is created, it builds a request URL and
 * shows any stored home JSON at once, taken first from MainActivity.homeJson and then from
 * JsonCache. It then fetches fresh JSON over HTTP and renders it again. renderHome parses the JSON
 * sections into CardItem lists and interleaves super items with regular ones. It builds parallel
 * row-type and row-position lists for HomeCardAdapter, and saves version and interval values to
 * MainActivity statics and shared preferences. Storage permission results either load or render
 * the feed, or show a blocking dialog; on first launch a tmp picture folder is emptied.
 */
package com.garrivia.pipapp.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.quinny898.library.persistentsearch.SearchBox;
import com.rey.material.widget.ProgressView;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AnalyticsHelper;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.Libraries.PauseOnScrollListener;
import com.garrivia.pipapp.Libraries.PermissionHelper;
import com.garrivia.pipapp.R;
import com.garrivia.pipapp.adapters.HomeCardAdapter;
import com.garrivia.pipapp.models.CardItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Root view, inflated once and returned on later onCreateView calls, so the list and its
     * adapter survive the fragment's view being recreated.
     */
    View v;
    RecyclerView recyclerView;
    ProgressView progressView;
    ImageView animatedLogo;
    private AppSettings settings;
    /**
     * Folder under the public Pictures directory; onViewCreated empties its tmp subfolder on first
     * launch.
     */
    private String folderName = "LUNE";
    private String homeUrl = "";
    private Boolean requested = false;
    private AppUtils deviceUtils;
    private PermissionHelper permissions;
    private ArrayList<String> sectionOrder = new ArrayList<>();
    private JsonCache cache;
    /**
     * Set when stored JSON was rendered before the network fetch; onSuccess uses it to decide
     * whether a fresh response is rendered again.
     */
    private Boolean fromCache = false;

    public HomeFragment() {
        sectionOrder.add("hero");
        sectionOrder.add("supertile");
        sectionOrder.add("superbanner");
        sectionOrder.add("tile");
        sectionOrder.add("banner");
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        settings = ((MainActivity) getContext()).getAppSettings();
        deviceUtils = new AppUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        cache = JsonCache.getInstance(getContext());
        // Runs on every onCreateView, so selected images are cleared whenever the view is shown
        // without an attached image.
        if (!((MainActivity) getContext()).getImageAttached())
            ((MainActivity) getContext()).clearSelectedImages();

        // Everything in this block runs once per fragment instance, because v is kept; later calls
        // only redo the ad and search box setup below.
        if (v == null) {
            if (deviceUtils.getCountryCode(getContext()) != null)
                deviceUtils.getCountryCode(getContext());
            deviceUtils.getLanguage(getContext());
            String params = deviceUtils.buildRequestParams(getContext());
            // The URL is the json_main string, then "?type=home&", then the device params; for
            // example, params "a=1&b=2" give "<json_main>?type=home&a=1&b=2".
            homeUrl = getString(R.string.json_main) + "?type=home&" + params;

            v = inflater.inflate(R.layout.home_fragment, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.home_recycleView);
            progressView = (ProgressView) v.findViewById(R.id.progress_wheel);
            animatedLogo = (ImageView) v.findViewById(R.id.animated_logo);

            // Glide plays the logo GIF as a loading indicator; the logo is made visible below only
            // when nothing stored exists, and renderHome hides it.
            Glide.with(getContext()).load(R.drawable.animatedlogopulse).asGif().into(animatedLogo);
            // Tells RecyclerView that adapter changes do not resize the RecyclerView itself, so it
            // can skip some layout passes.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            permissions = new PermissionHelper((MainActivity) getActivity());
            // Resets the stored "filename" preference each time this setup block runs.
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.putString("filename", "");
            editor.apply();

            // Loading starts here only if requestStoragePermissions returns true; otherwise it
            // happens in onRequestPermissionsResult after the user grants access. Stored content
            // is rendered first, so the user sees the feed while the fetch runs, and the fetch
            // then refreshes it.
            if (permissions.requestStoragePermissions() && !requested) {
                    if (MainActivity.homeJson != null && !MainActivity.homeJson.isEmpty()) {
                        fromCache = true;
                        renderHome(MainActivity.homeJson);
                        // The fetch still runs so that newer server content replaces the in-memory
                        // copy.
                        loadHomeJson(homeUrl);
                    } else {
                        String content = cache.getJson("home_json");
                        // With no disk copy there is nothing to show yet, so only the loading logo
                        // appears until the fetch succeeds.
                        if (content == null || content.isEmpty()) {
                            animatedLogo.setVisibility(View.VISIBLE);
                            loadHomeJson(homeUrl);
                        } else {
                            fromCache = true;
                            renderHome(content);
                            loadHomeJson(homeUrl);
                        }
                    }
            }
            // Logged once per fragment instance, together with the device language and country.
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
            analyticsHelper.addParam("Homepage","Opened");
            analyticsHelper.addParam("Language",deviceUtils.getLanguage(getContext()));
            analyticsHelper.addParam("Country",deviceUtils.getCountryCode(getContext()));
            analyticsHelper.logEvent("view_item");
        }
        // Ad setup runs on every onCreateView; any exception is printed and swallowed so an ad
        // failure never stops the view from being returned.
        try {
            final AdView adView = (AdView) v.findViewById(R.id.adView);
            if (adView != null) {
                if (settings.bannerEnabled) {
                    com.google.android.gms.ads.AdRequest adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder().build();
                    adView.loadAd(adRequestBuilder);
                    // The banner is revealed only after an ad actually loads, so an empty ad slot
                    // is never shown.
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SearchBox search = (SearchBox) v.findViewById(R.id.searchbox);
        search.setLogoTextColor(Color.GRAY);
        search.setLogoText("Search for frames");
        // Only onSearch acts; the other callbacks are intentionally empty.
        search.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearch(String searchTerm) {
                //Search
                search.setSearchString("");
                search.clearFocus();
                search.closeSearch();
                // The search is routed as a deep link of the form prefix + "search/" + term; for
                // example, the term "beach" gives "<prefix>search/beach".
                new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "search/" + searchTerm);

            }

            @Override
            public void onSearchTermChanged(String query) {
            }

            @Override
            public void onResultClick(com.quinny898.library.persistentsearch.SearchResult result) {

            }
        });
        search.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                //About Page
                new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "about");
            }
        });
        return v;
    }

    /**
     * Fetches the home JSON asynchronously with a 10000 ms timeout; the results arrive in the
     * handler callbacks, and only a successful response changes state.
     */
    private void loadHomeJson(final String homeUrl) {
        settings.log("HomeFragment", "getting home page json");
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(10000);
        client.get(homeUrl, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                try {
                    // Decodes the response bytes with the platform default charset.
                    String output = new String(bytes);
                    // When the save succeeds, the in-memory copy is replaced. The response is
                    // rendered if nothing stored was shown before, or else only while the fragment
                    // still has a view. When the save fails, the response is used only if there is
                    // no in-memory copy yet, so current content is kept.
                    if (cache.saveJson("home_json", output)) {
                        MainActivity.homeJson = output;
                        if (!fromCache)
                            renderHome(output);
                        else if (getView() != null)
                            renderHome(output);
                    } else {
                        if (MainActivity.homeJson == null) {
                            MainActivity.homeJson = output;
                            renderHome(output);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure only a log line is written; content already rendered from storage
                // stays, and if none was rendered the loading logo keeps showing.
                settings.log("HomeFragment", "No Network");
            }
        });
    }

    /**
     * Each section is parsed in its own try, so a missing or malformed array skips only that
     * section. Inside a section, an item missing name, luneCategory, img or frameCount is skipped,
     * and the items after it are still read.
     */
    private void renderHome(String output) {
        CardItem hero = new CardItem();
        ArrayList<CardItem> banners = new ArrayList<>();
        ArrayList<CardItem> tiles = new ArrayList<>();
        ArrayList<CardItem> link = new ArrayList<>();
        ArrayList<CardItem> superBanners = new ArrayList<>();
        ArrayList<CardItem> superTiles = new ArrayList<>();
        ArrayList<CardItem> combinedBanners = new ArrayList<>();
        ArrayList<CardItem> combinedTiles = new ArrayList<>();
        ArrayList<Integer> viewTypes = new ArrayList<>();
        ArrayList<Integer> viewPositions = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(output);

            //Parse Hero Tile
            try {
                JSONArray heroImages = jsonObject.getJSONArray("hero");
                // Only the first hero element is used; if the array is missing or empty, hero
                // stays a blank CardItem and rendering goes on.
                JSONObject singleImage = heroImages.getJSONObject(0);
                hero.setName(singleImage.getString("name"));
                hero.setCategory(singleImage.getString("luneCategory"));
                hero.setImageUrl(singleImage.getString("img"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Parse Banners
            try {
                JSONArray bannerImages = jsonObject.getJSONArray("banners");
                for (int i = 0; i < bannerImages.length(); i++) {
                    JSONObject singleImage = bannerImages.getJSONObject(i);
                    CardItem cardItem = new CardItem();
                    try {
                        cardItem.setName(singleImage.getString("name"));
                        cardItem.setCategory(singleImage.getString("luneCategory"));
                        cardItem.setImageUrl(singleImage.getString("img"));
                        cardItem.setFrameCount(singleImage.getInt("frameCount"));
                        // displayFlag is optional and is applied only when the key is present.
                        if (singleImage.has("displayFlag") && singleImage.optString("displayFlag") != null) {
                            cardItem.setDisplayFlag(singleImage.optString("displayFlag"));
                        }
                        banners.add(cardItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Parse Tiles
            try {
                JSONArray tileImages = jsonObject.getJSONArray("tiles");
                for (int i = 0; i < tileImages.length(); i++) {
                    JSONObject singleImage = tileImages.getJSONObject(i);
                    CardItem cardItem = new CardItem();
                    try {
                        cardItem.setName(singleImage.getString("name"));
                        cardItem.setCategory(singleImage.getString("luneCategory"));
                        cardItem.setImageUrl(singleImage.getString("img"));
                        cardItem.setFrameCount(singleImage.getInt("frameCount"));
                        if (singleImage.has("displayFlag") && singleImage.optString("displayFlag") != null) {
                            cardItem.setDisplayFlag(singleImage.optString("displayFlag"));
                        }
                        tiles.add(cardItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Parse Link
            try {
                JSONArray linkImages = jsonObject.getJSONArray("openURL");
                for (int i = 0; i < linkImages.length(); i++) {
                    JSONObject singleImage = linkImages.getJSONObject(i);
                    CardItem cardItem = new CardItem();
                    try {
                        cardItem.setName(singleImage.getString("name"));
                        cardItem.setCategory(singleImage.getString("luneCategory"));
                        cardItem.setImageUrl(singleImage.getString("img"));
                        cardItem.setFrameCount(singleImage.getInt("frameCount"));
                        // These three fields are optional; optString returns an empty string for a
                        // missing key instead of throwing, so the item is still kept.
                        cardItem.setHomeItem(singleImage.optString("homeItem"));
                        cardItem.setPremiumImage(singleImage.optString("premiumImage"));
                        cardItem.setUrl(singleImage.optString("url"));
                        link.add(cardItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Parse Super Banners
            try {
                JSONArray bannerImages = jsonObject.getJSONArray("superbanners");
                for (int i = 0; i < bannerImages.length(); i++) {
                    JSONObject singleImage = bannerImages.getJSONObject(i);
                    CardItem cardItem = new CardItem();
                    try {
                        cardItem.setName(singleImage.getString("name"));
                        cardItem.setCategory(singleImage.getString("luneCategory"));
                        cardItem.setImageUrl(singleImage.getString("img"));
                        cardItem.setFrameCount(singleImage.getInt("frameCount"));
                        if (singleImage.has("displayFlag") && singleImage.optString("displayFlag") != null) {
                            cardItem.setDisplayFlag(singleImage.optString("displayFlag"));
                        }
                        superBanners.add(cardItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Parse Super Tiles
            try {
                JSONArray tileImages = jsonObject.getJSONArray("supertiles");
                for (int i = 0; i < tileImages.length(); i++) {
                    JSONObject singleImage = tileImages.getJSONObject(i);
                    CardItem cardItem = new CardItem();
                    try {
                        cardItem.setName(singleImage.getString("name"));
                        cardItem.setCategory(singleImage.getString("luneCategory"));
                        cardItem.setImageUrl(singleImage.getString("img"));
                        cardItem.setFrameCount(singleImage.getInt("frameCount"));
                        if (singleImage.has("displayFlag") && singleImage.optString("displayFlag") != null) {
                            cardItem.setDisplayFlag(singleImage.optString("displayFlag"));
                        }
                        superTiles.add(cardItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Defaults of 1, 4 and 3 apply when the keys are absent. A present key with a
            // non-integer value throws and aborts the whole render through the outer catch, so no
            // adapter is set.
            MainActivity.pendingAction = (jsonObject.has("version")) ? jsonObject.getInt("version") : 1;
            MainActivity.fadInterval = (jsonObject.has("fad")) ? jsonObject.getInt("fad") : 4;
            MainActivity.dadInterval = (jsonObject.has("dad")) ? jsonObject.getInt("dad") : 3;
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.putInt("version", MainActivity.pendingAction);
            editor.putInt("fad", MainActivity.fadInterval);
            editor.putInt("dad", MainActivity.dadInterval);
            // commit writes synchronously, so the values are persisted before the adapter is
            // built.
            editor.commit();

            // Interleave super banners with banners and super tiles with tiles
            int i = 0, j = 0;
            // The loop alternates one super item and one regular item until both lists are used
            // up, and leftovers keep their order; for example, superBanners [S1,S2] and banners
            // [B1,B2,B3] give S1,B1,S2,B2,B3.
            while (i < superBanners.size() || j < banners.size()) {
                if (i < superBanners.size())
                    combinedBanners.add(superBanners.get(i++));
                if (j < banners.size())
                    combinedBanners.add(banners.get(j++));
            }
            i = j = 0;
            while (i < superTiles.size() || j < tiles.size()) {
                if (i < superTiles.size())
                    combinedTiles.add(superTiles.get(i++));
                if (j < tiles.size())
                    combinedTiles.add(tiles.get(j++));

            }
            // Row layout: hero first, then alternating tile pairs and banners, then the link row
            viewTypes.add(0);
            viewPositions.add(0);
            i = j = 0;
            // The number of tile rows uses integer division, so an odd last tile gets no row. For
            // example, 5 tiles and 3 banners give types [0,1,2,1,2,2,3] and positions
            // [0,0,0,1,1,2,0].
            while (i < combinedBanners.size() || j < combinedTiles.size()/2) {
                if (j < combinedTiles.size()/2) {
                    viewTypes.add(1);
                    viewPositions.add(j++);
                }
                if (i < combinedBanners.size()) {
                    viewTypes.add(2);
                    viewPositions.add(i++);
                }
            }
            viewTypes.add(3);
            viewPositions.add(0);

            settings.log("load Order", viewTypes.toString());
            settings.log("load Position", viewPositions.toString());

            HomeCardAdapter homeCardAdapter = new HomeCardAdapter(hero, combinedBanners, combinedTiles, link, viewTypes, viewPositions, getActivity());
            // Universal Image Loader is paused while the list scrolls and flings, which reduces
            // image work during fast scrolling.
            recyclerView.addOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
            recyclerView.setAdapter(homeCardAdapter);

            // Reached only after the adapter is set; if parsing throws earlier, the loading logo
            // stays visible.
            animatedLogo.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        // Request code 1 records the storage permission states, and request code 2 records the
        // camera permission state; other codes are ignored.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    permissions.hasCameraPermission();
                    permissions.readStoragePermissionState = PackageManager.PERMISSION_GRANTED;
                    permissions.writeStoragePermissionState = PackageManager.PERMISSION_GRANTED;
                    settings.log("Ext. Permission", "Granted");
                    // After a grant, the in-memory JSON is rendered if it exists; otherwise it is
                    // fetched, which completes the load skipped in onCreateView.
                    if (MainActivity.homeJson != null)
                        renderHome(MainActivity.homeJson);
                    else
                        loadHomeJson(homeUrl);
                } else {
                    // On denial the dialog cannot be dismissed, so the user must either grant
                    // access again or exit.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.storagePermissionTitle));
                    builder.setMessage(getString(R.string.storagePermissionMessage));
                    builder.setPositiveButton(getString(R.string.grantPermission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            boolean denied = shouldShowRequestPermissionRationale(PermissionHelper.storagePermissions[0]);
                            boolean deniedAgain = shouldShowRequestPermissionRationale(PermissionHelper.storagePermissions[0]);
                            // When the system still allows a rationale, the permission is
                            // requested again. Otherwise, as after "don't ask again", the app
                            // details settings screen is opened and the activity finishes, so it
                            // starts afresh when the user returns.
                            if (denied && deniedAgain) {
                                permissions.requestStoragePermissions();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivity(intent);
                                ((MainActivity) getContext()).finish();
                            }
                        }
                    });
                    // Exit simply finishes the hosting activity.
                    builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getContext()).finish();
                        }
                    });
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera result only updates the stored state; nothing is loaded or
                    // rendered.
                    permissions.cameraPermissionState = PackageManager.PERMISSION_GRANTED;
                    settings.log("Camera Permission", "Granted");
                }
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only while MainActivity.isFirstLaunch is true, and clears the flag afterwards, so
        // other instances of this fragment skip the cleanup.
        if (MainActivity.isFirstLaunch) {
            File tmpFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + folderName + File.separator + "tmp");
            // mkdirs creates the folder if it is missing, so the check below sees a directory
            // either way.
            tmpFolder.mkdirs();
            if (tmpFolder.exists() && tmpFolder.isDirectory() && tmpFolder != null && tmpFolder.listFiles() != null
                    && tmpFolder.listFiles().length > 0) {
                File[] files = tmpFolder.listFiles();
                // Only direct entries are deleted; a subdirectory that still holds files is not
                // removed, because File.delete fails on a non-empty directory.
                for (File file : files)
                    file.delete();
            }
            MainActivity.isFirstLaunch = false;
        }
    }
}
