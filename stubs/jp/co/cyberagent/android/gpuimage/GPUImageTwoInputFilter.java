// Stand-in for GPUImage's GPUImageTwoInputFilter (a GPU renderer, not rebuilt): a filter with a
// second image, scaled to the first, that blend() mixes in pixel by pixel on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap second;

    public void setBitmap(Bitmap bitmap) {
        second = bitmap;
    }

    abstract int blend(int base, int overlay);

    @Override
    Bitmap apply(Bitmap bitmap) {
        if (second == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] base = new int[width * height];
        int[] overlay = new int[width * height];
        bitmap.getPixels(base, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(second, width, height, true).getPixels(overlay, 0, width, 0, 0, width, height);
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        bitmap.setPixels(base, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
