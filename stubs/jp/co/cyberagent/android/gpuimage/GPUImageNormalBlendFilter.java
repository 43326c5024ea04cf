// Stand-in for GPUImage's GPUImageNormalBlendFilter (a GPU renderer, not rebuilt): lays the
// second image over the first by its alpha, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {

    @Override
    int blend(int base, int overlay) {
        int a = Color.alpha(overlay);
        return Color.argb(Math.max(Color.alpha(base), a),
                (Color.red(overlay) * a + Color.red(base) * (255 - a)) / 255,
                (Color.green(overlay) * a + Color.green(base) * (255 - a)) / 255,
                (Color.blue(overlay) * a + Color.blue(base) * (255 - a)) / 255);
    }
}
