/*
 * Wraps the option text a preference step passes on, for ImageFragment.showItem to display.
 */
package com.ralvotro.picsdreamsdk.model;

/**
 * An option chosen in a preference step, shown over the order's image.
 */
public class ImageItem {

    private final String name;

    public ImageItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
