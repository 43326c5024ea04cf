/*
 * Feeds a RecyclerView home screen with five kinds of cards: one hero card, rows of two category
 * cards, banners, an about card and web cards. Each row's kind is its entry in viewTypes, from 0
 * to 4. Each row's entry in positions indexes into the item list for that kind. Favorite flags are
 * read once from JsonCache in the constructor and kept in lists that line up with the item lists.
 * getItemViewType returns the row position, so onCreateViewHolder maps it back to a kind through
 * viewTypes and inflates the matching layout, and onBindViewHolder casts to that same holder class
 * before filling text and images, setting ripple, premium border and offline alpha, and routing
 * taps to DeepLinkHandler.
 */
package com.garrivia.pipapp.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.R;
import com.garrivia.pipapp.models.CardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * viewTypes and positions are read row by row with the same index, so positions needs an entry for
 * every row that reads it (kinds 1, 2 and 4).
 */
public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared loader instance taken from ImageLoader.getInstance(), so its memory and disk caches
     * are shared beyond this adapter.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ArrayList<CardItem> bannerItems;
    ArrayList<CardItem> categoryItems;
    ArrayList<CardItem> webItems;
    /**
     * One kind code per row: 0 hero, 1 category pair, 2 banner, 3 about, 4 web. Its size is the
     * row count.
     */
    ArrayList<Integer> viewTypes;
    /**
     * Per-row index into the list for that row's kind. For a category row a value k covers
     * categoryItems 2k and 2k+1. Hero and about rows never read it.
     */
    ArrayList<Integer> positions;
    CardItem heroItem;
    Context context;
    /**
     * Favorite flags are computed once in the constructor and never refreshed here. A change in
     * JsonCache shows only after a new adapter is built.
     */
    private Boolean heroFavorite;
    /**
     * Holds one flag per categoryItems entry, at the same index, so it is indexed exactly like
     * categoryItems.
     */
    private List<Boolean> categoryFavorites;
    private List<Boolean> bannerFavorites;
    private List<Boolean> webFavorites;

    /**
     * Passed only when loading the hero image. The other cards load with the loader's default
     * options.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Read from a string resource and prepended to every link this adapter hands to
     * DeepLinkHandler.
     */
    private String deeplinkPrefix;
    private JsonCache favoritesManager;
    private AppUtils deviceUtils;
    private AppSettings settings;


    /**
     * Holds one full-width banner card. textArea wraps the title and frame count so they can be
     * hidden or bordered together.
     */
    public static class BannerCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView favs;
        public RelativeLayout textArea;
        public CardView card;

        public BannerCardViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.catimageView1);
            title = (TextView) v.findViewById(R.id.cattitletext1);
            favs = (TextView) v.findViewById(R.id.catfavstext1);
            card = (CardView) v.findViewById(R.id.catview1);
            textArea = (RelativeLayout) v.findViewById(R.id.textArea);
        }
    }

    public static class HeroCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public CardView card;
        public LinearLayout container;

        public HeroCardViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.hero_image);
            title = (TextView) v.findViewById(R.id.herotext);
            card = (CardView) v.findViewById(R.id.hero_rel);
            container = (LinearLayout) v.findViewById(R.id.hero_lin);
        }
    }

    /**
     * Holds two cards side by side. card1 shows the even category item 2k and card2 the odd item
     * 2k+1 for the row's positions value k.
     */
    public static class CategoryCardViewHolder extends RecyclerView.ViewHolder {
        public CardView card1, card2;
        public ImageView image1, image2;
        public TextView title1, favs1, title2, favs2;
        public LinearLayout cardsContainer;
        public RelativeLayout container, textArea1, textArea2;

        public CategoryCardViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.catRelLayout);
            cardsContainer = (LinearLayout) v.findViewById(R.id.lin_cards_container);
            card1 = (CardView) v.findViewById(R.id.catview1);
            card2 = (CardView) v.findViewById(R.id.catview2);

            title1 = (TextView) v.findViewById(R.id.cattitletext1);
            title2 = (TextView) v.findViewById(R.id.cattitletext2);

            favs1 = (TextView) v.findViewById(R.id.catfavstext1);
            favs2 = (TextView) v.findViewById(R.id.catfavstext2);

            image1 = (ImageView) v.findViewById(R.id.catimageView1);
            image2 = (ImageView) v.findViewById(R.id.catimageView2);

            textArea1 = (RelativeLayout) v.findViewById(R.id.textArea1);
            textArea2 = (RelativeLayout) v.findViewById(R.id.textArea2);
        }
    }

    /**
     * Binding touches only card here. image, title and favs are looked up but never filled.
     */
    public static class AboutCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView favs;
        public CardView card;

        public AboutCardViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.catimageView1);
            title = (TextView) v.findViewById(R.id.cattitletext1);
            favs = (TextView) v.findViewById(R.id.catfavstext1);
            card = (CardView) v.findViewById(R.id.catview1);
        }
    }

    /**
     * Binding uses only image and card. title and favs are looked up but left untouched.
     */
    public static class WebCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView favs;
        public CardView card;

        public WebCardViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.catimageView1);
            title = (TextView) v.findViewById(R.id.cattitletext1);
            favs = (TextView) v.findViewById(R.id.catfavstext1);
            card = (CardView) v.findViewById(R.id.catview1);
        }
    }

    /**
     * Requires a context that is a MainActivity (it is cast below), a non-null hero, and non-null
     * bItems, cItems and wItems, since all of them are dereferenced or iterated right away.
     */
    public HomeCardAdapter(CardItem hero, ArrayList<CardItem> bItems,
                           ArrayList<CardItem> cItems, ArrayList<CardItem> wItems,
                           ArrayList<Integer> views, ArrayList<Integer> positions,
                           Context context) {

        this.context = context;
        this.bannerItems = bItems;
        this.heroItem = hero;
        this.categoryItems = cItems;
        this.webItems = wItems;
        this.viewTypes = views;
        this.positions = positions;
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Resolved once here so binding and click handlers do not look the resource up again.
        this.deeplinkPrefix = context.getString(R.string.deeplinkPrefix);
        this.favoritesManager = JsonCache.getInstance(context);
        this.deviceUtils = new AppUtils();

        // A ClassCastException is thrown here if the adapter is created with any context other
        // than MainActivity.
        this.settings = ((MainActivity)context).getAppSettings();
        // Turning off inScaled makes the hero bitmap decode at its stored pixel size instead of
        // being rescaled for screen density.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inScaled = false;

        // Initialize the display options
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1800, true, true, true))
                .considerExifParams(true)
                .decodingOptions(bmOptions)
                .showImageForEmptyUri(R.drawable.tile_default_square)
                .showImageOnFail(R.drawable.tile_default_square)
                .showImageOnLoading(R.drawable.tile_default_square)
                .build();

        // Set initial favorites for these items
        heroFavorite = true;
        // These lists are filled in the same order as their item lists, so index i of a flag list
        // always belongs to item i.
        categoryFavorites = new ArrayList<Boolean>();
        bannerFavorites = new ArrayList<Boolean>();
        webFavorites = new ArrayList<Boolean>();

        // Favorites status
        heroFavorite = (favoritesManager.getJson(hero.getLink()) != null);
        for (CardItem category : categoryItems) {
            categoryFavorites.add((favoritesManager.getJson(category.getLink()) != null));
        }
        for (CardItem banner : bannerItems) {
            bannerFavorites.add((favoritesManager.getJson(banner.getLink()) != null));
        }
        for (CardItem web : webItems) {
            webFavorites.add((favoritesManager.getJson(web.getLink()) != null));
        }

    }

    /*
     * This sets the card styles based on favorites status and network status
     */
    public void setCardAlpha(Boolean isFavorite, View card) {
        // While offline, favorites stay fully opaque and all other cards fade to 30%. While
        // online, every card is fully opaque again.
        if(deviceUtils.isNetworkAvailable(context) == false) {
            // Connectivity is checked each time a card is bound. A card's alpha reflects the
            // network state at its last bind, not live changes.
            if (isFavorite) {
                card.setAlpha(1.0F);
            } else {
                card.setAlpha(0.30F);
            }
        } else {
            card.setAlpha(1.0F);
        }
    }

    @Override
    public int getItemCount() {
        // One row per viewTypes entry. Hero and about rows take a slot here even though they read
        // no positions entry.
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView pools holders per
        // type, so a holder is only ever rebound to the row it was made for. That is why the
        // visibility changes below, which only hide, are never undone by recycling.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, int pos) {

        // The cast in each case matches because onCreateViewHolder chose the holder class from
        // this same viewTypes entry.
        switch(viewTypes.get(pos)) {
            // Bind the hero card
            case 0:
                HeroCardViewHolder holder = (HeroCardViewHolder)holder_;
                // image
                imageLoader.displayImage(heroItem.getImageUrl(), holder.image, displayOptions);
                // ripple effect
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The ripple is set as the CardView foreground. If loading the drawable
                    // throws, the error is logged and the card simply has no ripple.
                    try {
                        holder.card.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set style based on favorites
                setCardAlpha(heroFavorite, holder.card);
                // Handle click
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A link that already contains the prefix is used as is. Otherwise it
                            // is wrapped with the title. For example, link "nature" with title
                            // "Nature" becomes prefix + "category/nature/Nature", with the title
                            // inserted unencoded.
                            String deeplink = heroItem.getLink();
                            String title = heroItem.getTitle();
                            if(!deeplink.contains(deeplinkPrefix)) {
                                deeplink = deeplinkPrefix + "category/" + deeplink + "/" + title;
                            }
                            // The handler is created only for what its constructor does. The
                            // object itself is not kept.
                            new DeepLinkHandler(context, deeplink);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
                break;
            // Bind the category cards
            case 1:
                CategoryCardViewHolder catholder = (CategoryCardViewHolder)holder_;
                try {
                    // Captured for the click listener below. The listener redoes the lookups at
                    // tap time, so it reads positions and categoryItems as they are then.
                    final int finalPosition1 = pos;
                    // The left card takes item 2k for the row's positions value k. For example, k
                    // = 3 shows categoryItems 6 here and 7 in the right card.
                    catholder.favs1.setText(categoryItems.get(positions.get(finalPosition1)*2).getFrameCount() +
                            " " + context.getString(R.string.frameNoSuffix));
                    catholder.title1.setText(categoryItems.get(positions.get(finalPosition1)*2).getTitle());
                    // showTitle is a String compared with "false". Only that exact value hides the
                    // text area, and nothing here shows it again.
                    if(categoryItems.get(positions.get(finalPosition1)*2).getShowTitle().equals("false")) {
                        catholder.textArea1.setVisibility(View.GONE);
                    }
                    // No displayOptions are passed, so this image uses the loader defaults rather
                    // than the hero's placeholder and fade-in.
                    imageLoader.displayImage(categoryItems.get(positions.get(finalPosition1)*2).getImageUrl(), catholder.image1);
                    // The card view's ripple foreground needs Android 5.0 or higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            catholder.card1.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Premium users get a golden border behind the title and frame count instead
                    // of the layout's own background.
                    if(settings.getPremium()) {
                        catholder.textArea1.setBackground(context.getResources().getDrawable(R.drawable.goldenborder));
                    }
                    // Add favorites alpha
                    setCardAlpha(categoryFavorites.get(positions.get(finalPosition1) * 2), catholder.card1);
                    // Set click handler
                    catholder.card1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String deeplink = categoryItems.get(positions.get(finalPosition1) * 2).getLink();
                                String title = categoryItems.get(positions.get(finalPosition1) * 2).getTitle();
                                if (!deeplink.contains(deeplinkPrefix)) {
                                    deeplink = deeplinkPrefix + "category/" + deeplink + "/" + title;
                                }
                                new DeepLinkHandler(context, deeplink);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Reached only when every step above succeeds. An exception in this block
                    // skips it, and the card keeps whatever visibility the layout gave it.
                    catholder.card1.setVisibility(View.VISIBLE);
                }catch(Exception ex) {ex.printStackTrace();};

                // The right card uses item 2k+1. With an odd number of category items, the last
                // row's lookup throws IndexOutOfBoundsException, which is caught, so card2 is
                // never made visible in that bind.
                try {
                    catholder.favs2.setText(categoryItems.get(positions.get(pos)*2 + 1).getFrameCount() + " " + context.getString(R.string.frameNoSuffix));
                    // Same capture as finalPosition1, reused by the right card's click listener.
                    final int finalPosition2 = pos;
                    catholder.title2.setText(categoryItems.get(positions.get(finalPosition2)*2 + 1).getTitle());
                    if(categoryItems.get(positions.get(finalPosition2)*2 + 1).getShowTitle().equals("false")) {
                        catholder.textArea2.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage(categoryItems.get(positions.get(finalPosition2) * 2 + 1).getImageUrl(), catholder.image2);
                    // Same premium border as the left card, applied to the right card's text area.
                    if(settings.getPremium()) {
                        catholder.textArea2.setBackground(context.getResources().getDrawable(R.drawable.goldenborder));
                    }
                    // The card view's ripple foreground needs Android 5.0 or higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            catholder.card2.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Add favorites alpha
                    setCardAlpha(categoryFavorites.get(positions.get(finalPosition2) * 2 + 1), catholder.card2);
                    // Set click handler
                    catholder.card2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String deeplink = categoryItems.get(positions.get(finalPosition2) * 2 + 1).getLink();
                                String title = categoryItems.get(positions.get(finalPosition2) * 2 + 1).getTitle();
                                if (!deeplink.contains(deeplinkPrefix)) {
                                    deeplink = deeplinkPrefix + "category/" + deeplink + "/" + title;
                                }
                                new DeepLinkHandler(context, deeplink);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // As with the left card, this runs only if the whole right-card block
                    // succeeds.
                    catholder.card2.setVisibility(View.VISIBLE);
                }catch(Exception ex) { ex.printStackTrace();};
                break;
            // Bind the banner cards
            case 2:
                // Banner rows index bannerItems directly with their positions value, with no
                // pairing. Unlike the category block, nothing here is wrapped in a try, so a bad
                // index throws out of the bind.
                BannerCardViewHolder bannerholder = (BannerCardViewHolder)holder_;
                bannerholder.favs.setText(bannerItems.get(positions.get(pos)).getFrameCount() + " "
                        + context.getString(R.string.frameNoSuffix));
                bannerholder.title.setText(bannerItems.get(positions.get(pos)).getTitle());
                // Same "false" string rule as the category cards. It only ever hides the text
                // area.
                if(bannerItems.get(positions.get(pos)).getShowTitle().equals("false")) {
                    bannerholder.textArea.setVisibility(View.GONE);
                }
                // Loaded with the loader's default options, like the category images.
                imageLoader.displayImage(bannerItems.get(positions.get(pos)).getImageUrl(), bannerholder.image);
                if(settings.getPremium()) {
                    bannerholder.textArea.setBackground(context.getResources().getDrawable(R.drawable.goldenborder));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        bannerholder.card.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Add favorites alpha
                setCardAlpha(bannerFavorites.get(positions.get(pos)), bannerholder.card);
                // Set click handler
                bannerholder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // pos is captured and looked up again on each tap, so the banner
                            // opened is whatever positions and bannerItems hold at that moment.
                            String deeplink = bannerItems.get(positions.get(pos)).getLink();
                            String title = bannerItems.get(positions.get(pos)).getTitle();
                            if (!deeplink.contains(deeplinkPrefix)) {
                                deeplink = deeplinkPrefix + "category/" + deeplink + "/" + title;
                            }
                            // Handle click
                            new DeepLinkHandler(context, deeplink);
                        } catch (Exception ex) { ex.printStackTrace();}
                    }
                });
                break;
        /*
         * This binds the about card
             */
            case 3:
                // The about card gets only a ripple and a click handler. Its layout content is
                // left as inflated.
                AboutCardViewHolder aboutholder = (AboutCardViewHolder)holder_;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        aboutholder.card.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Open the about page
                aboutholder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Always opens the fixed "about" path under the prefix, independent of
                            // any item list.
                            new DeepLinkHandler(context, deeplinkPrefix + "about");
                        } catch (Exception ex) { ex.printStackTrace();}
                    }
                });
                break;
            // Bind the web cards
            case 4:
                // Web rows index webItems directly through positions.
                WebCardViewHolder webholder = (WebCardViewHolder)holder_;
                // image
                String imageUrl;
                // Premium users see the item's premium image URL, and everyone else sees the
                // regular one.
                if(settings.getPremium()) {
                    imageUrl = webItems.get(positions.get(pos)).getPremiumImageUrl();
                } else {
                    imageUrl = webItems.get(positions.get(pos)).getImageUrl();
                }
                imageLoader.displayImage(imageUrl, webholder.image);
                // ripple effect

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        webholder.card.setForeground(context.getResources().getDrawable(R.drawable.ripple));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set style based on favorites
                setCardAlpha(webFavorites.get(positions.get(pos)), webholder.card);
                // Handle click
                webholder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Web links are always wrapped as prefix + "openurl/" + link, with no
                            // check for the prefix and no title. For example, link "x" becomes
                            // prefix + "openurl/x".
                            String deeplink = webItems.get(positions.get(pos)).getLink();
                            // Handle click
                            new DeepLinkHandler(context, deeplinkPrefix + "openurl/" + deeplink);
                        } catch (Exception ex) { ex.printStackTrace();}
                    }
                });
                break;

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;
        RecyclerView.ViewHolder holder;

        // The type parameter is really the row position, because of getItemViewType, so it is
        // mapped back to a kind through viewTypes.
        switch(viewTypes.get(type)) {
            // The hero card uses hero_card, whose views HeroCardViewHolder looks up by id.
            case 0:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.hero_card, viewGroup, false);
                holder = new HeroCardViewHolder(v);
                break;
            // The category row uses one layout that holds both cards, so each row inflates two
            // cards at once.
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.category_cards, viewGroup, false);
                holder = new CategoryCardViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.banner_cards, viewGroup, false);
                holder = new BannerCardViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.about_cards, viewGroup, false);
                holder = new AboutCardViewHolder(v);
                break;
            case 4:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.web_cards, viewGroup, false);
                holder = new WebCardViewHolder(v);
                break;
            // Any kind code outside 0 to 4 produces no view, and null is returned as the holder.
            default:
                holder = null;
                break;
        }
        // The holder class chosen here must match the cast onBindViewHolder makes for the same
        // viewTypes entry.
        return holder;
    }




}
