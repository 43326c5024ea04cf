// Stand-in for GPUImage's GPUImageFilterGroup (a GPU renderer, not rebuilt): applies its filters
// one after another on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    Bitmap apply(Bitmap bitmap) {
        for (GPUImageFilter filter : filters) {
            bitmap = filter.apply(bitmap);
        }
        return bitmap;
    }
}
