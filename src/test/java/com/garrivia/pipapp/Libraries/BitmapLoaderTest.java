/*
 * Checks that BitmapLoader turns a photo according to its EXIF orientation. loadTurned writes a
 * two-colour JPEG with a chosen tag, registers it in the media store and loads it through both the
 * URI and the file path. Each check then finds where the red half ended up.
 */
package com.garrivia.pipapp.Libraries;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import com.garrivia.pipapp.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    /** A 40 x 20 photo, red on the left and blue on the right, with the given EXIF orientation. */
    private static Bitmap loadTurned(Application app, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 20, 20, red);
        // Each orientation gets its own cache file, so one tag never overwrites another tag's
        // photo.
        File file = new File(app.getCacheDir(), "exif-" + orientation + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the halves' colours close. The tag is added after the file is written
        // because ExifInterface edits an existing JPEG.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        BitmapLoader loader = new BitmapLoader(app, uri, file.getPath());
        loader.applyExifRotation();
        return loader.getBitmap();
    }

    private static boolean reddish(int pixel) {
        // The thresholds allow for JPEG drift while still telling red from blue.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 80;
    }

    @Test
    public void exifOrientationsTurnThePhoto() throws Exception {
        Application app = AppTestSupport.freshDevice();
        // Tag 6 is a quarter turn: 40 x 20 becomes 20 x 40 and the red left half moves to the top,
        // so (10, 5) is red.
        Bitmap quarter = loadTurned(app, 6);
        assertEquals(20, quarter.getWidth());
        assertEquals(true, reddish(quarter.getPixel(10, 5)));
        // Tag 8 turns the other way and puts red at the bottom, near y 35.
        Bitmap threeQuarters = loadTurned(app, 8);
        assertEquals(20, threeQuarters.getWidth());
        assertEquals(true, reddish(threeQuarters.getPixel(10, 35)));
        // Tag 3 is a half turn, so the width stays 40 and red moves to the right, near x 35; tag 1
        // leaves red on the left.
        Bitmap half = loadTurned(app, 3);
        assertEquals(40, half.getWidth());
        assertEquals(true, reddish(half.getPixel(35, 10)));
        Bitmap upright = loadTurned(app, 1);
        assertEquals(true, reddish(upright.getPixel(5, 10)));
    }
}
