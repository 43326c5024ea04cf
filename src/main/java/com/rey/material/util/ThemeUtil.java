/*
 * Resolves theme attributes to color ints and converts dp to pixels. Each color getter uses the
 * framework attribute on API 21 and later and the library's own attribute before that.
 * resolveColor then looks the attribute up in the context's theme and falls back to defColor. One
 * TypedValue, created on first use, is shared by every lookup.
 */
package com.rey.material.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class ThemeUtil{
    private static TypedValue typedValue;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.
     */
    public static int dpToPx(Context context, int dp){return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);}
	
    private static int resolveColor(Context context, int attr, int defColor){
        if (typedValue == null)
            typedValue = new TypedValue();
        
        try{
            Resources.Theme theme = context.getTheme();
            // References are followed, so an attribute that points at a color resource arrives as
            // an int type. A string type means a resource file, whose color is read by its
            // resource id. Any other type, an unresolved attribute or an exception returns
            // defColor.
            if (theme != null && theme.resolveAttribute(attr, typedValue, true)){
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT)
                    return typedValue.data;
                else if (typedValue.type == TypedValue.TYPE_STRING)
                    return context.getResources().getColor(typedValue.resourceId);
            }
        }
        catch(Exception e){}
        
    	return defColor;
    }
    
    /**
     * TypedArray.getType exists only from API 21; before that the raw value's type is read, and a
     * missing value is reported as TYPE_NULL.
     */
    public static int getValueType(TypedArray a, int index){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return a.getType(index);
		else{
			TypedValue value = a.peekValue(index);
			return value == null ? TypedValue.TYPE_NULL : value.type;
		}
    }
    
    public static int getWindowBackground(Context context, int defColor){return resolveColor(context, android.R.attr.windowBackground, defColor);}
    
	@TargetApi(21)
    public static int getColorPrimary(Context context, int defColor){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resolveColor(context, android.R.attr.colorPrimary, defColor) : resolveColor(context, R.attr.colorPrimary, defColor);
	}
		
	@TargetApi(21)
    public static int getColorControlNormal(Context context, int defColor){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resolveColor(context, android.R.attr.colorControlNormal, defColor) : resolveColor(context, R.attr.colorControlNormal, defColor);
	}
	
	@TargetApi(21)
    public static int getColorControlActivated(Context context, int defColor){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resolveColor(context, android.R.attr.colorControlActivated, defColor) : resolveColor(context, R.attr.colorControlActivated, defColor);
	}
	
	@TargetApi(21)
    public static int getColorControlHighlight(Context context, int defColor){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resolveColor(context, android.R.attr.colorControlHighlight, defColor) : resolveColor(context, R.attr.colorControlHighlight, defColor);
	}

	// The name ProgressView's drawables in the served material 1.2.5 call, as this file
	// stands before that library's own ThemeUtil.
	public static int colorPrimary(Context context, int defColor){return getColorPrimary(context, defColor);}
}
