/*
 * Tests the receiver and job pair that frames new gallery photos. The receiver, on a new-picture
 * broadcast, schedules the job. The job is started here through onStartJob with reflectively built
 * parameters. It picks the newest photo that decodes and has a face, layers the cached "Daily
 * Specials" frame over it, and inserts the result into MediaStore. Tests set up the gallery with
 * addPhoto and the cache with cacheDailySpecials, then judge the outcome by the gallery row count
 * and by the framed image's pixels.
 */
package com.garrivia.pipapp.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.Libraries.JsonCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoLuneTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    /**
     * Writes a 400-pixel-high PNG of the given width into DCIM and adds a MediaStore row with
     * DATE_TAKEN set to taken. The width lets a test tell which photo was framed. The tests name
     * the photos that carry the yellow pixel as faces and the flat ones as without.
     */
    private void addPhoto(String name, long taken, int width, boolean flat) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        if (!flat) {
            photo.setPixel(100, 200, Color.YELLOW);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG at quality 100 is lossless, so the single yellow pixel survives the round trip to
        // disk.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        // Only DATA and DATE_TAKEN are set; the job can find the photo only through these two
        // columns.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** What an earlier visit left: the "Daily Specials" page cached and the frames' layers downloaded. */
    private void cacheDailySpecials() throws Exception {
        InputStream page = new URL("http://app-backend.example/frames.php?type=category&page=Daily%20Specials").openStream();
        // The page is stored under the key "Daily Specials", the same name as the category in the
        // query.
        JsonCache.getInstance(app).saveJson("Daily Specials", new String(page.readAllBytes(), "UTF-8"));
        for (String asset : new String[]{"single-bg", "star-overlay", "lune-watermark"}) {
            InputStream in = new URL("http://images.example/frames/" + asset + ".webp").openStream();
            // Each layer is written into cacheDir as its asset name plus ".webp";
            // aLayerNotYetCachedIsLeftOut deletes one of these files to simulate a missing layer.
            Files.copy(in, new File(app.getCacheDir(), asset + ".webp").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Runs the job as the host does: onStartJob with the job's parameters. */
    private autoLuneService runJob() throws Exception {
        // JobParameters offers no public constructor, so the declared constructor with the most
        // parameters is chosen and opened with setAccessible.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Every argument gets a zero value: 0 for int, 0L for long, false for boolean and null
            // for any object. The job therefore sees job id 0 and no extras.
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : types[i] == long.class ? 0L : null;
        }
        constructor.setAccessible(true);
        autoLuneService job = Robolectric.buildService(autoLuneService.class).create().get();
        // onStartJob must return true, meaning the job keeps working after it returns and reports
        // completion later.
        assertTrue(job.onStartJob((JobParameters) constructor.newInstance(args)));
        // the work runs off the main thread, so it finishes while the main looper stands still
        for (int i = 0; i < 500 && !shadowOf(job).getIsJobFinished(); i++) {
            // Polls at most 500 times at 10 ms, about 5 seconds, and stops early once jobFinished
            // has been called. If it times out, the isJobFinished asserts fail later.
            Thread.sleep(10);
        }
        AppTestSupport.settle(500);
        return job;
    }

    private int galleryCount() {
        // Counts every row in the external images table: the photos a test inserted plus any
        // framed image the job added.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        return cursor.getCount();
    }

    @Test
    public void theBroadcastSchedulesTheJob() {
        // The receiver is called directly with the new-picture action; no broadcast goes through
        // the system.
        new autoLuneReceiver().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE"));
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        // The scheduled job must use id 0 and target autoLuneService.
        assertEquals(0, jobs.get(0).getId());
        assertEquals(autoLuneService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void theJobFramesTheNewestPhotoWithAFace() throws Exception {
        // Gallery by DATE_TAKEN is broken.jpg 400, newest-flat 300, face 200, older-face 100. The
        // broken file does not decode and the flat one has no face, so face.png, 300 wide, is the
        // photo the job should frame.
        cacheDailySpecials();
        addPhoto("older-face.png", 100, 200, false);
        addPhoto("newest-flat.png", 300, 300, true);
        addPhoto("face.png", 200, 300, false);
        // the newest entry does not decode, so it has no face
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "broken.jpg");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, broken.getPath());
        row.put(MediaStore.Images.Media.DATE_TAKEN, 400L);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        autoLuneService job = runJob();

        // Four inserted rows plus the one framed image gives 5.
        assertEquals(5, galleryCount());
        // Sorting by "datetaken DESC" puts the framed image first only if its date taken is later
        // than 400, the newest test photo.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "datetaken DESC");
        cursor.moveToFirst();
        Bitmap framed = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        // the newest face photo (300 x 400, not the older 200 wide one) with frame 13's layers: the orange star at the top left
        assertEquals(300, framed.getWidth());
        // Pixel (36, 36) near the top left is where the test expects the frame's orange star
        // layer.
        int star = framed.getPixel(36, 36);
        assertTrue(Color.red(star) > 200 && Color.blue(star) < 80);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void aLayerNotYetCachedIsLeftOut() throws Exception {
        cacheDailySpecials();
        // With one layer file gone, the job must still save a frame.
        new File(app.getCacheDir(), "star-overlay.webp").delete();
        addPhoto("face.png", 200, 300, false);
        runJob();
        // One photo plus one framed image gives 2, so the missing layer is left out rather than
        // stopping the save.
        assertEquals(2, galleryCount());
    }

    @Test
    public void withoutTheCachedSpecialsNothingIsSaved() throws Exception {
        addPhoto("face.png", 200, 300, false);
        autoLuneService job = runJob();
        // With no cached page nothing is added beyond the single photo, yet the job still reports
        // that it finished.
        assertEquals(1, galleryCount());
        assertTrue(shadowOf(job).getIsJobFinished());
    }
}
