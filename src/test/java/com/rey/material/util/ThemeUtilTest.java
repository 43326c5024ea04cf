/*
 * Checks ThemeUtil's dp-to-pixel rounding at one density and its lookup of a theme's primary
 * colour, with a fallback when no theme exists.
 */
package com.rey.material.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxRoundsToTheNearestPixel() {
        // hdpi is 1.5 pixels per dp, so 3 dp is 4.5 px and 1 dp is 1.5 px. The expected 5 and 2
        // show halves rounding up.
        assertEquals(5, ThemeUtil.dpToPx(RuntimeEnvironment.getApplication(), 3));
        assertEquals(2, ThemeUtil.dpToPx(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void themeColoursComeFromTheThemeElseTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // The AppCompat theme's primary colour must come back, which here equals appcompat's
        // primary_material_dark.
        Context appCompat = new ContextThemeWrapper(app, com.garrivia.imagepicker.R.style.AppTheme);
        int primary = appCompat.getResources().getColor(android.support.v7.appcompat.R.color.primary_material_dark);
        assertEquals(primary, ThemeUtil.getColorPrimary(appCompat, Color.RED));
        // no theme to look in: the default
        assertEquals(Color.RED, ThemeUtil.getColorPrimary(new android.content.ContextWrapper(app) {
            @Override
            public android.content.res.Resources.Theme getTheme() {
                return null;
            }
        }, Color.RED));
    }
}
