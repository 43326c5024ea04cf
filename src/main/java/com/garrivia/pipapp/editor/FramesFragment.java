/*
 * Shows a grid of frame items for one category or search term, taken from the fragment arguments.
 * For a category, any cached JSON copy is drawn at once and the server is still asked. The network
 * reply is redrawn only when JsonCache reports that the saved copy was replaced. Search results
 * skip the cache and are drawn directly. showFrames parses the JSON array into Frame objects for a
 * FrameAdapter or shows the no-frames text. The view is built once and kept in rootView; the
 * offline dialog's retry clears it and reattaches the fragment to force a rebuild.
 */
package com.garrivia.pipapp.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Libraries.AnalyticsHelper;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.Libraries.PauseOnScrollListener;
import com.garrivia.pipapp.R;
import com.garrivia.pipapp.adapters.FrameAdapter;
import com.garrivia.pipapp.models.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FramesFragment extends Fragment {
    /**
     * Replaced by a new list on each parse. It keeps its previous value if the response is not a
     * JSON array at all.
     */
    private List<Frame> frames;
    private View rootView;
    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    /**
     * Text shown in the search box: the placeholder string, or the search term itself in search
     * mode.
     */
    private String searchHint;
    private RelativeLayout overlay;
    private TextView percentView;
    private JsonCache frameCache;
    private AppUtils deviceUtils;
    private AppSettings settings;
    /**
     * True only when the arguments contain a Search key whose boolean is true. It selects the
     * search URL type and bypasses the cache.
     */
    private Boolean searchMode;
    /**
     * Set when a cached copy was drawn before the fetch, so the network callbacks do not replace
     * it with the failure text.
     */
    private Boolean fromCache = false;
    ImageView logoView;

    /**
     * Sends one GET with a 10-second timeout; the callbacks arrive after onCreateView has
     * returned. category doubles as the cache key.
     */
    private void fetchFrames(String url, final String category) {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        int maxTimeout = 10000;
        client.setTimeout(maxTimeout);
        settings.log("Category Url", url);
        client.get( url, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int count) {

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                // Decoded with the platform default charset.
                String results = new String(response);

                if (searchMode) {
                    showFrames(results);
                } else {
                    // Only redraw when the cached copy was replaced
                    if (frameCache.saveJson(category, results)) {
                        // Without a cached copy, the reply is drawn directly. With one, it is
                        // redrawn only while the fragment still has a view.
                        if (!fromCache) {
                            showFrames(results);
                        } else if (getView() != null) {
                            showFrames(results);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                // Unless a cached copy is on screen, the failure text takes the loading logo's
                // place.
                if (!fromCache) {
                    // null makes showFrames hide the grid and show the noFrames text.
                    showFrames(null);
                }
            }

            @Override
            public void onStart() {

            }

        });
    }

    /**
     * Maps each array element's fields onto a Frame. optString gives an empty string for an absent
     * field, but a missing "keys" array or a non-object element throws. That ends the loop,
     * leaving only the frames read before that element.
     */
    private void parseFrames(String response) {
        try {
            JSONArray json = new JSONArray(response);

            frames = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject framesJson = (JSONObject) json.optJSONObject(i);
                Frame frame = new Frame();
                frame.setJson(framesJson);
                frame.setCategory(framesJson.optString("luneCategory"));
                frame.setGeo(framesJson.optString("luneGeo"));
                frame.setLang(framesJson.optString("luneLang"));
                frame.setImage(framesJson.optString("luneImg"));
                frame.setType(framesJson.optString("luneType"));
                frame.setName(framesJson.optString("luneName"));
                frame.setKeys(framesJson.getJSONArray("keys"));
                frame.setCode(framesJson.optString("code"));
                frame.setWatermark(framesJson.optString("wm"));
                frame.setPreview(framesJson.optString("lunePreview"));
                frames.add(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFrames(String response) {
        TextView failureView = (TextView) rootView.findViewById(R.id.noFrames);
        // A null response, or one of five characters or fewer such as "[]", counts as no data. A
        // longer response that parses to zero frames leaves both views as they were.
        if (response != null && response.length() > 5) {
            parseFrames(response);
            if (frames != null && frames.size() > 0) {
                failureView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Each successful draw builds a new adapter and adds another PauseOnScrollListener
                // to the same RecyclerView.
                adapter = new FrameAdapter(getContext(), frames, overlay, recyclerView, this, percentView, logoView);
                recyclerView.addOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
                recyclerView.setAdapter(adapter);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            failureView.setVisibility(View.VISIBLE);
        }
        // The loading logo is hidden on every outcome, success or failure.
        logoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; settings is the activity's instance rather than one
        // created here.
        settings = ((MainActivity) getContext()).getAppSettings();
        deviceUtils = new AppUtils();
        searchHint = getContext().getString(R.string.searchPlaceholder);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched on every onCreateView, even when the kept view is reused.
        frameCache = JsonCache.getInstance(getContext());
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_frames, container, false);
            // Two columns on phones and three otherwise, per the is_phone boolean resource.
            int columnCount = 2;
            final boolean isPhone = getResources().getBoolean(R.bool.is_phone);
            if (isPhone) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }

            // #Overlay
            overlay = (RelativeLayout) rootView.findViewById(R.id.overlay);
            overlay.setAlpha(0.85f);
            // #RecyclerView
            recyclerView = (RecyclerView) rootView.findViewById(R.id.frame_recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
            Bundle bundle = getArguments();
            // Arguments must be set by the caller. category is both the page parameter and the
            // cache key, and in search mode it holds the search term.
            String category = bundle.getString("luneCategory");
            String categoryName = bundle.getString("luneCategoryName");
            searchMode = bundle.containsKey("Search");
            if (!searchMode) {
                searchMode = false;
            } else {
                searchMode = bundle.getBoolean("Search");
            }

            // Falls back to "us" when no country code is available.
            String countrycode = deviceUtils.getCountryCode(getContext());
            if (countrycode == null) {
                countrycode = "us";
            } else {
                countrycode = deviceUtils.getCountryCode(getContext());
            }
            String langCode = deviceUtils.getLanguage(getContext());
            String type;

            if (searchMode) {
                type = "search";
            } else {
                type = "category";
            }

            // Example: langCode en, country us, type category and category sports give json_main +
            // "?lang=en&country=us&type=category&page=sports". Values are concatenated as given.
            String Urls = getString(R.string.json_main) + "?lang=" + langCode + "&country=" + countrycode + "&type=" + type + "&page=" + category;
            settings.log("Category URL", Urls);

            // The same type, category and country feed both this tracker and the event logged
            // below.
            deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, type, category, countrycode, true);

            AnalyticsHelper eventTracker = new AnalyticsHelper(getContext());
            eventTracker.addParam("FramesPage", "Opened");
            eventTracker.addParam("Language", langCode);
            eventTracker.addParam("Country", countrycode);
            eventTracker.addParam("Category", category);
            eventTracker.addParam("CategoryName", categoryName);
            eventTracker.addParam("Type", type);
            eventTracker.logEvent("view_item");

            logoView = (ImageView) rootView.findViewById(R.id.animated_logo);
            // The pulsing GIF serves as the loading indicator until showFrames hides it.
            Glide.with(getContext())
                    .load(R.drawable.animatedlogopulse)
                    .asGif()
                    .into(logoView);

            percentView = (TextView) rootView.findViewById(R.id.percentLoaded);

            // Search always goes to the network and replaces the hint with the term.
            if (searchMode) {
                logoView.setVisibility(View.VISIBLE);
                fetchFrames(Urls, category);
                searchHint = category;
            } else {
                // A cached copy is drawn immediately, then the fetch refreshes it in the
                // background.
                String response = frameCache.getJson(category);

                if (response != null) {
                    fromCache = true;
                    showFrames(response);
                    fetchFrames(Urls, category);
                } else {
                    // With no cache and no network, a dialog offers a retry or a jump to home
                    // instead of fetching.
                    if (deviceUtils.isNetworkAvailable(getContext())) {
                        logoView.setVisibility(View.VISIBLE);
                        fetchFrames(Urls, category);
                    } else {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.offlineModeTitle));
                        builder.setMessage(getString(R.string.offlineModeMessage));
                        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Detach and reattach the current fragment to rebuild its view
                                rootView = null;
                                // rootView was cleared just above, so the reattach reaches the
                                // inflate branch and repeats the cache and network checks rather
                                // than returning the old view.
                                Fragment oldFragment = ((MainActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
                                FragmentTransaction ft = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
                                ft.detach(oldFragment);
                                ft.attach(oldFragment);
                                ft.commit();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeepLinkHandler(getContext(), getString(R.string.deeplinkPrefix) + "home");
                            }
                        });

                        android.support.v7.app.AlertDialog alert = builder.create();
                        // Not cancellable, so the user must pick one of the two buttons.
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
            }
        }

        // Runs on every onCreateView, so the banner request repeats whenever the kept view is
        // shown again.
        try {
            final AdView adsView = (AdView) rootView.findViewById(R.id.adView);
            if (adsView != null) {
                // When banners are enabled, the banner becomes visible only after an ad actually
                // loads; when they are disabled, a visible banner is hidden.
                if (settings.bannerEnabled) {
                    adsView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    adsView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adsView.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    if (adsView.getVisibility() == View.VISIBLE) {
                        adsView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The search box is rewired on every onCreateView, and its logo text shows searchHint.
        final SearchBox searchView = (SearchBox) rootView.findViewById(R.id.searchbox);
        searchView.setLogoTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.placeHolderTextGrey));
        searchView.setLogoText(searchHint);

        searchView.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchTermChanged(String searchTerm) {

            }

            @Override
            public void onSearch(String searchTerm) {

                // The box is emptied and closed before navigating, so it does not keep the old
                // term. The term becomes the path after "search/" in the deep link.
                searchView.setSearchString("");
                searchView.clearFocus();
                searchView.closeSearch();
                new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "search" + "/" + searchTerm);


            }

            @Override
            public void onResultClick(com.quinny898.library.persistentsearch.SearchResult item) {

            }
        });

        searchView.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                // The menu button opens the about screen through the same deep-link route.
                new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "about");
            }

        });

        return rootView;
    }
}
