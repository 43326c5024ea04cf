/*
 * Holds one frame's raw JSON alongside values copied into fields through setters. Of those fields,
 * only the JSON, category, name and preview are read back. getLocked is the one getter that reads
 * the JSON itself, so setJson must be called before it.
 */
package com.garrivia.pipapp.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One frame of a category page: its JSON and the fields read from it.
 */
public class Frame {

    private JSONObject json;
    private String category;
    private String geo;
    private String lang;
    private String image;
    private String type;
    private String name;
    private JSONArray keys;
    private String code;
    private String watermark;
    private String preview;

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The category page the frame was listed on.
     */
    public String getPage() {
        // Returns the value passed to setCategory.
        return category;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value passed to setName.
     */
    public String getLuneName() {
        return name;
    }

    public void setKeys(JSONArray keys) {
        this.keys = keys;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreviewUrl() {
        return preview;
    }

    /**
     * "true" for a locked frame, as the frame JSON gives it; "" when it gives nothing.
     */
    public String getLocked() {
        // Reads the JSON at call time, not a copied field, so it follows whatever object setJson
        // last stored; a JSON boolean true also comes back as the string "true", because optString
        // converts it.
        return json.optString("locked");
    }
}
