// Stand-in for Play services' FaceDetector (a device service, not rebuilt). It cannot see faces:
// it reports one face for any bitmap that is not one flat colour, and none
// for a flat one. Its settings are taken and ignored; it is always operational.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public boolean isOperational() {
        return true;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != first) {
                    // At most one face, always at key 0, where the real detector keys each face by
                    // its id.
                    faces.put(0, new Face());
                    return faces;
                }
            }
        }
        return faces;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
