/*
 * Decodes the EXIF block of JPEG bytes held in memory and returns the rotation in degrees, which
 * ExifInterface gives as 0, 90, 180 or 270.
 */
package com.garrivia.imagepicker;

import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the rotation that a JPEG's EXIF orientation tag asks for. A JPEG without the tag, or
 * bytes that cannot be read, give 0.
 */
public class ExifHelper {

    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
