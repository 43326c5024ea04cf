// Replacement for the exif2 reader BitmapLoader uses (not served by a registry): reads the tags
// through the served android.support.media.ExifInterface. Only the orientation tag is asked for.
package it.sephiroth.android.library.exif2;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

    public static final int TAG_ORIENTATION = 0x0112;

    private android.support.media.ExifInterface exif;

    /** Reads the stream's EXIF block; the options choose what to read and are not needed here. */
    public void readExif(InputStream input, int options) throws IOException {
        exif = new android.support.media.ExifInterface(input);
    }

    /** The tag, or null when the image has none. */
    public ExifTag getTag(int tagId) {
        if (exif == null || tagId != TAG_ORIENTATION) {
            return null;
        }
        String value = exif.getAttribute(android.support.media.ExifInterface.TAG_ORIENTATION);
        return value == null ? null : new ExifTag(Integer.parseInt(value));
    }
}
