// Stand-in for GPUImage's GPUImageToneCurveFilter (a GPU renderer, not rebuilt): reads a Photoshop
// .acv curves file (big-endian shorts: version, curve count, then per curve a point count and
// (output, input) pairs; curves: composite, red, green, blue) and maps each channel on the CPU
// through the curves, joining their points by straight lines.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /** composite, red, green, blue: each maps 0..255 to 0..255 */
    private final int[][] curves = new int[4][];

    public GPUImageToneCurveFilter() {
        for (int i = 0; i < 4; i++) {
            curves[i] = line(new int[]{0, 255}, new int[]{0, 255});
        }
    }

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int count = in.readShort();
            for (int curve = 0; curve < count; curve++) {
                int points = in.readShort();
                int[] x = new int[points];
                int[] y = new int[points];
                for (int p = 0; p < points; p++) {
                    y[p] = in.readShort();
                    x[p] = in.readShort();
                }
                if (curve < 4) {
                    curves[curve] = line(x, y);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int[] line(int[] x, int[] y) {
        int[] map = new int[256];
        for (int v = 0; v < 256; v++) {
            int p = 0;
            while (p < x.length - 2 && v > x[p + 1]) {
                p++;
            }
            int span = Math.max(1, x[p + 1] - x[p]);
            int value = y[p] + (y[p + 1] - y[p]) * (Math.min(Math.max(v, x[p]), x[p + 1]) - x[p]) / span;
            map[v] = Math.min(255, Math.max(0, value));
        }
        return map;
    }

    @Override
    Bitmap apply(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), curves[1][curves[0][Color.red(c)]],
                    curves[2][curves[0][Color.green(c)]], curves[3][curves[0][Color.blue(c)]]);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }
}
