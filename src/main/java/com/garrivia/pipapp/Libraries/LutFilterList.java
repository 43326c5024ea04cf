/*
 * Holds a fixed, ordered set of named colour filters, each backed by a raw resource of tone-curve
 * data, and renders one onto a bitmap with GPUImage. Callers address filters by position, from 0
 * to getFilterCount() minus one. applyFilter makes two GPU passes: the tone curve is applied to
 * the texture, then the result is blended over that same texture.
 */
package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.graphics.Bitmap;

import com.garrivia.pipapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LutFilterList {
    /**
     * Parallel to filterNames: index i in both lists refers to the same filter, so entries must be
     * added in pairs.
     */
    private ArrayList<Integer> rawResIds = new ArrayList<>();
    private ArrayList<String> filterNames = new ArrayList<>();

    /**
     * Insertion order fixes each filter's position; the 25 entries give positions 0 to 24.
     */
    public LutFilterList() {
        filterNames.add("AIRY");
        rawResIds.add(R.raw.airy);

        filterNames.add("KRAFFT");
        rawResIds.add(R.raw.krafft);

        filterNames.add("GENA");
        rawResIds.add(R.raw.gena);

        filterNames.add("HUTTON");
        rawResIds.add(R.raw.hutton);

        filterNames.add("LENARD");
        rawResIds.add(R.raw.lenard);

        filterNames.add("OLIVER");
        rawResIds.add(R.raw.oliver);

        filterNames.add("ISABEL");
        rawResIds.add(R.raw.isabel);

        filterNames.add("PRINZ");
        rawResIds.add(R.raw.prinz);

        filterNames.add("VEGA");
        rawResIds.add(R.raw.vega);

        filterNames.add("WYLD");
        rawResIds.add(R.raw.wyld);

        filterNames.add("RAMSAY");
        rawResIds.add(R.raw.ramsay);

        filterNames.add("MILLS");
        rawResIds.add(R.raw.mills);

        filterNames.add("KIRA");
        rawResIds.add(R.raw.kira);

        filterNames.add("JOY");
        rawResIds.add(R.raw.joy);

        filterNames.add("HUME");
        rawResIds.add(R.raw.hume);

        filterNames.add("GODIN");
        rawResIds.add(R.raw.godin);

        filterNames.add("DONNA");
        rawResIds.add(R.raw.donna);

        filterNames.add("LOVELACE");
        rawResIds.add(R.raw.lovelace);

        filterNames.add("NATASHA");
        rawResIds.add(R.raw.natasha);

        filterNames.add("ORLOV");
        rawResIds.add(R.raw.orlov);

        filterNames.add("RHEITA");
        rawResIds.add(R.raw.rheita);

        filterNames.add("THEON");
        rawResIds.add(R.raw.theon);

        filterNames.add("DALY");
        rawResIds.add(R.raw.daly);

        filterNames.add("CASSINI");
        rawResIds.add(R.raw.cassini);

        filterNames.add("ACOSTA");
        rawResIds.add(R.raw.acosta);

    }

    public int getFilterCount() {
        return filterNames.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public int getRawResId(int position) {
        return rawResIds.get(position);
    }

    /**
     * Builds new GPUImage objects on each call and keeps none of them in fields.
     */
    public Bitmap applyFilter(Context context, Bitmap texture, int lutPosition) {
        jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);

//apply LUT filter
        InputStream is = context.getResources().openRawResource(getRawResId(lutPosition));
        // Receives the raw LUT stream opened above, which is closed once the curves are read.
        jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter lutFilter = new jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter();
        lutFilter.setFromCurveFileInputStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup mFilterGroup = new jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup();
        mFilterGroup.addFilter(lutFilter);
// Set the filter group on the GPUImage
        mGPUImage.setFilter(mFilterGroup);
//set filtered bitmap
        Bitmap filtered = mGPUImage.getBitmapWithFilterApplied(texture);


//apply second filter using the filtered bitmap
        jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter shaderFilter = new jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter();
        // Reflection creates a new instance of the blend filter's class through its no-argument
        // constructor, typed as the two-input base so setBitmap is available.
        Class filterClass = shaderFilter.getClass();
        jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter filter = null;
        try {
            filter = (jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter) filterClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
// Use a new GPUImage for the second filter
        filter.setBitmap(filtered);
        // The second pass uses its own GPUImage; the filtered bitmap is the blend's second input
        // and texture, passed below, is the first.
        jp.co.cyberagent.android.gpuimage.GPUImage effectImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        effectImage.setFilter(filter);
        effectImage.requestRender();

//set effect bitmap
        return effectImage.getBitmapWithFilterApplied(texture);
    }


    /**
     * Uses the same position as getRawResId, since both lists are filled in step.
     */
    public String getFilterName(int position) {
        return filterNames.get(position);
    }

}
