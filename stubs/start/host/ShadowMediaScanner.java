// Stand-in for the device's media scanner (Robolectric's own records the paths and never answers):
// each scanned file is added to the media store stand-in, and the caller gets its content Uri.
// src/test/resources/robolectric.properties installs it for the tests and the start.
package host;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    /**
     * The scan runs at once in the caller's thread, always into the images table, and mimeTypes is
     * ignored, while Android's scanner works in the background and calls back later on another
     * thread.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
