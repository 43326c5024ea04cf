// Stand-in for CameraKit's CameraView, a device: there is no camera here. start() opens the
// "camera"; captureImage() hands the listener a JPEG it makes (a 640x480 image, yellow on the left
// half and blue on the right, so mirroring and turning show), once the camera is started.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {

    private CameraListener listener;
    private boolean started;
    private int jpegQuality = 100;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPermissions(int permissions) {
    }

    /**
     * setFacing and setFlash ignore their arguments in this stub, unlike CameraKit's CameraView,
     * which switches camera and flash mode.
     */
    public void setFacing(int facing) {
    }

    public void setMethod(int method) {
    }

    public void setFocus(int focus) {
    }

    public void setFlash(int flash) {
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void captureImage() {
        if (!started || listener == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(0, 0, 320, 480, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        listener.onPictureTaken(out.toByteArray());
    }
}
