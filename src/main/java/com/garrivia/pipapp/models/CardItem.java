/*
 * Plain data holder for one home card, filled through setters and read by getters whose names
 * differ from the fields they return. The homeItem and url values can be set but have no getter
 * here.
 */
package com.garrivia.pipapp.models;

/**
 * One card of the home screen: a category (its name, link and frame count) or a web link.
 */
public class CardItem {

    private String name;
    private String category;
    private String imageUrl;
    private int frameCount;
    /**
     * Kept as a string, not a boolean; it reads "true" until setDisplayFlag replaces it, and
     * getShowTitle returns it as it is.
     */
    private String displayFlag = "true";
    private String homeItem;
    private String premiumImage;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value passed to setName.
     */
    public String getTitle() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the value passed to setCategory, so a card's link is its category string.
     */
    public String getLink() {
        return category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setDisplayFlag(String displayFlag) {
        this.displayFlag = displayFlag;
    }

    /**
     * Returns displayFlag unchanged, so callers compare strings, not booleans.
     */
    public String getShowTitle() {
        return displayFlag;
    }

    public void setHomeItem(String homeItem) {
        this.homeItem = homeItem;
    }

    public void setPremiumImage(String premiumImage) {
        this.premiumImage = premiumImage;
    }

    public String getPremiumImageUrl() {
        return premiumImage;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
