/*
 * Drives the image picker under Robolectric against a fake media store and checks its folder list,
 * photo pick, camera capture, flash cycle and EXIF reading. Each test adds photos with addPhoto
 * before start, because the activity scans the store as it launches. The picker loads on
 * background threads, so checks go through waitFor, which idles the main looper until the list or
 * the result appears. shownList lays out the current fragment's RecyclerView on every call, since
 * rows exist as children only after a layout pass. Camera tests reach the camera through the
 * list's first tile and read the saved photo back from the media store.
 */
package com.garrivia.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Routes queries on the media authority to the host's in-memory store, so rows inserted by
        // addPhoto and by captures are what the picker and countGallery see.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // as on a device, the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Writes a real 8 x 8 image file and registers it in the store. Only a lowercase .png name is
     * written as PNG, so b.JPG and c.jpeg are stored as JPEG. The taken value becomes DATE_TAKEN,
     * which orders both the folders and the photos.
     */
    private void addPhoto(String folder, String name, long taken) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        activityContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Uses the application rather than the activity, so photos can be added and sensors set up
     * before start creates an activity.
     */
    private android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times with 10 ms pauses, about two seconds in all; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private RecyclerView shownList() {
        // The root view of whatever fragment fills fragment_frame is taken to be the list; this
        // holds for both the folder list and the photo list.
        Fragment fragment = ((ImagePickerActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        RecyclerView list = (RecyclerView) fragment.getView();
        // Measures and lays out at 1080 x 4000 so every row is bound; without this step getChildAt
        // returns null even when the adapter has items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private void start() {
        // setup runs create, start and resume, and that starts the folder scan.
        activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    @Test
    public void pickingAFolderPhotoReturnsAFileProviderUri() throws Exception {
        // Trips gets a.jpg at 100 and c.jpeg at 200, so its newest date of 200 ranks it below
        // Camera at 300; Screens at 400 never appears.
        addPhoto("Trips", "a.jpg", 100);
        addPhoto("Camera", "b.JPG", 300);
        addPhoto("Trips", "c.jpeg", 200);
        addPhoto("Screens", "d.png", 400);
        start();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // The three items are the camera tile plus the Camera and Trips folders.
                return shownList().getAdapter().getItemCount() == 3;
            }
        });

        // camera tile, then the folders newest first; the PNG's folder is left out
        RecyclerView folders = shownList();
        assertEquals("Camera", ((TextView) folders.getChildAt(1).findViewById(R.id.folderName)).getText().toString());
        View trips = folders.getChildAt(2);
        assertEquals("Trips", ((TextView) trips.findViewById(R.id.folderName)).getText().toString());
        assertEquals("2 photos", ((TextView) trips.findViewById(R.id.folderSize)).getText().toString());

        trips.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // back on the folder list, the folders are not counted twice
        activity.onBackPressed();
        // The 300 ms pause gives the rescan that starts on returning to the folder list time to
        // finish off the main thread before idle delivers its result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shownList().getAdapter().getItemCount());
        trips = shownList().getChildAt(2);
        assertEquals("2 photos", ((TextView) trips.findViewById(R.id.folderSize)).getText().toString());
        trips.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Trips shows two rows, newest first: row 0 is c.jpeg at 200 and row 1 is a.jpg at 100,
        // which the asserted path confirms.
        RecyclerView photos = shownList();
        assertEquals(2, photos.getAdapter().getItemCount());
        photos.getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        // The result is a file provider URI with a read grant, not a raw file path, and it must
        // still open through the content resolver.
        assertEquals("com.garrivia.pipapp.provider", uri.getAuthority());
        assertTrue((shadowOf(activity).getResultIntent().getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(uri.getPath().endsWith("Trips/a.jpg"));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertNotNull(BitmapFactory.decodeStream(in));
    }

    private View cameraView(int id) {
        return activity.findViewById(id);
    }

    /**
     * With no photos added, the list holds only the camera tile, so one child means the scan is
     * done; clicking that tile and idling commits the camera fragment.
     */
    private void openCamera() throws Exception {
        start();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shownList().getChildCount() == 1;
            }
        });
        shownList().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The volume-down key and the take button both start a capture. Either way the activity
     * finishes with a media store URI for the saved photo, which is decoded here for pixel checks.
     */
    private Bitmap takeAndLoadResult(boolean volumeKey) throws Exception {
        if (volumeKey) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        } else {
            cameraView(R.id.take).performClick();
        }
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        // The authority matches the one registered in setUp, so the photo was inserted into the
        // fake store rather than returned through the file provider.
        assertEquals("media", uri.getAuthority());
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
    }

    @Test
    public void takingAPhotoSavesItToTheGallery() throws Exception {
        openCamera();
        Bitmap photo = takeAndLoadResult(true);
        // The captured frame is 640 wide with a yellow left half. Point (10, 240) lies on the left
        // edge, so a photo that was not turned reads yellow there.
        assertEquals(640, photo.getWidth());
        assertEquals(Color.YELLOW, opaqueNear(photo.getPixel(10, 240)));
        assertEquals(1, countGallery());
        // the capture is over, so the button takes another photo
        cameraView(R.id.take).performClick();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return countGallery() == 2;
            }
        });
    }

    private int countGallery() {
        // Counts every row in the images table, so the total covers all photos added or captured
        // in this test's store.
        return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    /** JPEG colours drift a little: snap each channel to 0 or 255. */
    private static int opaqueNear(int pixel) {
        // For example, a drifted pixel of red 250, green 241, blue 9 snaps to pure yellow.
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
    }

    @Test
    public void frontCameraMirrorsBeforeTurningByTheRoundedOrientation() throws Exception {
        SensorManager sensors = (SensorManager) activityContext().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Adding an accelerometer lets the fragment's orientation listener run; the test then
        // feeds it readings directly through the private field.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openCamera();
        Fragment camera = ((ImagePickerActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        android.view.OrientationEventListener sensor = ReflectionHelpers.getField(camera, "orientationListener");
        // A reading of 350 degrees rounds to the nearest quarter turn, which wraps past 360 to 0.
        // The next reading, 46, is nearer 90 than 0, so the capture is turned a quarter.
        sensor.onOrientationChanged(350);
        assertEquals(0, (int) ReflectionHelpers.getField(camera, "orientation"));
        sensor.onOrientationChanged(46);

        cameraView(R.id.switchCamera).performClick();
        // Switching to the front camera hides the flash button.
        assertEquals(View.INVISIBLE, cameraView(R.id.flash).getVisibility());
        Bitmap photo = takeAndLoadResult(false);

        // turned a quarter: 480 x 640; mirrored first, so the (blue) right half ends on top
        assertEquals(480, photo.getWidth());
        // Both points lie on the centre column of the 480 x 640 photo, y 10 near the top and y 630
        // near the bottom; without the mirror these two colours would swap.
        assertEquals(Color.BLUE, opaqueNear(photo.getPixel(240, 10)));
        assertEquals(Color.YELLOW, opaqueNear(photo.getPixel(240, 630)));
    }

    @Test
    public void flashCyclesOffOnAutoOff() throws Exception {
        openCamera();
        View flash = cameraView(R.id.flash);
        // The flash starts off, so three clicks run through on, auto and back to off. Each icon is
        // identified by the resource it was created from.
        int[] icons = {R.drawable.ic_flash_on_white_36dp, R.drawable.ic_flash_auto_white_36dp, R.drawable.ic_flash_off_white_36dp};
        for (int icon : icons) {
            flash.performClick();
            assertEquals(icon, shadowOf(((android.widget.ImageButton) flash).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void exifOrientationGivesDegrees() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("exif", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A freshly written JPEG has no orientation tag, so it reads as 0 degrees.
        assertEquals(0, ExifHelper.getOrientation(java.nio.file.Files.readAllBytes(file.toPath())));

        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        // The tag written as ROTATE_270 reads back as 270 degrees, and bytes that are not a JPEG
        // give 0 instead of an exception.
        assertEquals(270, ExifHelper.getOrientation(java.nio.file.Files.readAllBytes(file.toPath())));
        assertEquals(0, ExifHelper.getOrientation(new byte[]{1, 2, 3}));
    }
}
