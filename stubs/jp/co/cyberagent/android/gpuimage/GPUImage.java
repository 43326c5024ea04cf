// Stand-in for GPUImage, a GPU renderer (not rebuilt): the filters run on the CPU instead, so a
// filtered bitmap really has other pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here; GPUImage's own constructor throws when the device lacks OpenGL
     * ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Nothing is on a screen to render again. */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
