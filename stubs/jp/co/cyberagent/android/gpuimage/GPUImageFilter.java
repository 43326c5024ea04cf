// Stand-in for GPUImage's GPUImageFilter (a GPU renderer, not rebuilt): the base filter, which
// leaves the pixels as they are. Filters work on the CPU, in place, on a mutable ARGB copy.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    Bitmap apply(Bitmap bitmap) {
        return bitmap;
    }
}
