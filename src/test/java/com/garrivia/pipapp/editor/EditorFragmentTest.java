/*
 * Tests the frame editor end to end. It covers building the layers from a frame's JSON, filling
 * masks with picked photos, filters, off-screen rendering, saving, the print offer and sharing.
 * openFrame caches the frame's files and opens the editor through its deep link; pick then answers
 * the editor's picker request with a gallery photo. Views are found by the numeric ids the editor
 * assigns, and shownColor reads a mask view's private "bitmap" field to tell which photo and
 * filter it shows. Placeholder 301 gives way to mask photo 201 once a photo is picked.
 */
package com.garrivia.pipapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garrivia.imagepicker.ImagePickerActivity;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class EditorFragmentTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    /** Caches the frame's files as its download would, then opens it the way its deep link does. */
    private JSONObject openFrame(String category, int index) throws Exception {
        // The frame JSON comes from Backend.categories by category name and index, so edits a test
        // makes to it before opening are seen by the editor.
        JSONObject frame = Backend.categories.get(category).get(index);
        for (int i = 0; i < frame.getJSONArray("keys").length(); i++) {
            // A key's "_png" suffix becomes ".webp" to give the cached file name, for example a
            // key "x_png" is cached as "x.webp".
            String file = frame.getJSONArray("keys").getString(i).replace("_png", ".webp");
            InputStream in = new URL("http://images.example/frames/" + file).openStream();
            Files.copy(in, new File(app.getCacheDir(), file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        main = AppTestSupport.start(null);
        // The whole frame object, as JSON text, is appended to the editor link.
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://EditorFragment/" + frame);
        // Given 1000 rather than 500, since building the frame loads every layer.
        AppTestSupport.settle(1000);
        return frame;
    }

    private Uri galleryPhoto(int color) {
        // A 400 by 300 photo in one colour, with a single white pixel at (10, 10), inserted
        // through insertImage, which returns the content uri string parsed here.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        photo.setPixel(10, 10, Color.WHITE);
        return Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), photo, "photo", null));
    }

    /** Answers the editor's picker request with a photo. */
    private void pick(Uri photo) throws Exception {
        Intent request = null;
        // Drains every started-for-result intent and keeps the last one aimed at
        // ImagePickerActivity; any other starts are discarded.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (ImagePickerActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                request = started.intent;
            }
        }
        assertNotNull(request);
        // The picked photo is delivered as the result's data with RESULT_OK.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
        AppTestSupport.settle(500);
    }

    @Test
    public void theFrameIsBuiltAndAPickedPhotoFillsItsMask() throws Exception {
        openFrame("Love", 0);
        // The reference layout takes the background's 1280 by 720 aspect: height over width is
        // about 1.778, allowed within 0.02.
        View reference = main.findViewById(R.id.referenceLayout);
        // the background's 720 x 1280 aspect
        assertEquals(1280f / 720f, (float) reference.getLayoutParams().height / reference.getLayoutParams().width, 0.02f);
        assertNotNull(main.findViewById(1));
        assertNotNull(main.findViewById(301));
        // i1000 is present here but absent in premiumLeavesTheWatermarkOut.
        assertNotNull(main.findViewById(R.id.i1000));

        pick(galleryPhoto(Color.RED));
        // Picking removes placeholder 301 and puts a SubsamplingScaleImageView at 201 in its
        // place.
        assertNull(main.findViewById(301));
        assertTrue(main.findViewById(201) instanceof SubsamplingScaleImageView);
        assertEquals(1, main.getSelectedImageUris().size());
        // the off-screen renderer gives the frame 720 x downsample wide, in the background's aspect
        Bitmap rendered = ((EditorFragment) AppTestSupport.shown(main)).renderFrame(2);
        // renderFrame(2) gives 720 × 2 = 1440 wide and 1440 × 1280 / 720 = 2560 high.
        assertEquals(1440, rendered.getWidth());
        assertEquals(2560, rendered.getHeight());
    }

    private static int shownColor(View maskPhoto) {
        // The view keeps its image in a private field, read by reflection; the centre pixel stands
        // for the photo's colour.
        Bitmap bitmap = org.robolectric.util.ReflectionHelpers.getField(maskPhoto, "bitmap");
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aSecondPhotoGoesToMaskOneAndTheFirstMovesToMaskTwo() throws Exception {
        openFrame("Love", 1);
        pick(galleryPhoto(Color.RED));
        // Clicking placeholder 302 starts a second pick, after mask one already holds the red
        // photo.
        main.findViewById(302).performClick();
        pick(galleryPhoto(Color.BLUE));
        // The newer blue photo is expected in 201 and the earlier red one moved to 202.
        assertTrue(Color.blue(shownColor(main.findViewById(201))) > 200 && Color.red(shownColor(main.findViewById(201))) < 60);
        assertTrue(Color.red(shownColor(main.findViewById(202))) > 200 && Color.blue(shownColor(main.findViewById(202))) < 60);

        // a touched mask's filter works on that mask's own photo
        touch(main.findViewById(201));
        // Filter card 405 is applied after touching 201; blue still dominating shows the filter
        // worked on 201's own blue photo, not the red one.
        main.findViewById(405).performClick();
        AppTestSupport.settle(800);
        assertTrue(Color.blue(shownColor(main.findViewById(201))) > Color.red(shownColor(main.findViewById(201))));
    }

    private static void touch(View view) {
        // A single ACTION_DOWN at (5, 5), with down time, event time and meta state all 0.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void aFilterOnAMaskWorksWhenTheOtherMasksPhotoDidNotLoad() throws Exception {
        openFrame("Love", 1);
        // Three bytes that do not decode as an image. Picked first, this photo ends up with no
        // view at 202.
        File notAPhoto = new File(app.getCacheDir(), "notes.jpg");
        Files.write(notAPhoto.toPath(), new byte[]{1, 2, 3});
        pick(Uri.fromFile(notAPhoto));
        main.findViewById(302).performClick();
        pick(galleryPhoto(Color.RED));
        assertNull(main.findViewById(202));
        touch(main.findViewById(201));
        main.findViewById(405).performClick();
        AppTestSupport.settle(800);
        // Red still dominating shows the filter used 201's red photo despite the other mask having
        // failed to load.
        assertTrue(Color.red(shownColor(main.findViewById(201))) > Color.blue(shownColor(main.findViewById(201))));
    }

    @Test
    public void anOverlayKeyBeforeTheMaskStillRenders() throws Exception {
        // Swaps keys 1 and 2 of the first Love frame in place, through a temporary, so an overlay
        // key comes before the mask key.
        org.json.JSONArray keys = Backend.categories.get("Love").get(0).getJSONArray("keys");
        Object mask = keys.get(1);
        keys.put(1, keys.get(2));
        keys.put(2, mask);
        openFrame("Love", 0);
        pick(galleryPhoto(Color.RED));
        // Rendering still yields the full 1440 width with the reordered keys.
        assertEquals(1440, ((EditorFragment) AppTestSupport.shown(main)).renderFrame(2).getWidth());
    }

    @Test
    public void aPipFrameBlursThePhotoBehindTheBase() throws Exception {
        // Index 2 of "Daily Specials" is a frame whose i10 view ends up hidden and whose i100 view
        // holds the blurred photo.
        openFrame("Daily Specials", 2);
        pick(galleryPhoto(Color.RED));
        android.widget.ImageView blurred = (android.widget.ImageView) main.findViewById(R.id.i100);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.i10).getVisibility());
        Bitmap behind = ((android.graphics.drawable.BitmapDrawable) blurred.getDrawable()).getBitmap();
        // the red photo shows where the white base is, clipped to it
        int middle = behind.getPixel(behind.getWidth() / 2, 5);
        // The pixel at the middle column, row 5, must be strongly red with little green.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 80);
    }

    @Test
    public void premiumLeavesTheWatermarkOut() throws Exception {
        // The flag is the string "true" under "premium" in the "prefs" file, committed
        // synchronously before the editor opens.
        app.getSharedPreferences("prefs", 0).edit().putString("premium", "true").commit();
        openFrame("Love", 0);
        assertNotNull(main.findViewById(301));
        assertNull(main.findViewById(R.id.i1000));
    }

    @Test
    public void filtersChangeTheSelectedPhotoAndOriginalRestoresIt() throws Exception {
        openFrame("Love", 0);
        Uri photo = galleryPhoto(Color.rgb(120, 100, 80));
        pick(photo);
        android.view.ViewGroup strip = (android.view.ViewGroup) main.findViewById(R.id.cardHolder);
        // 26 cards, one for each id from 399 through 424.
        assertEquals(26, strip.getChildCount());
        assertEquals("ORIGINAL", ((android.widget.TextView) main.findViewById(399).findViewById(R.id.filterName)).getText().toString());
        assertEquals("ACOSTA", ((android.widget.TextView) main.findViewById(424).findViewById(R.id.filterName)).getText().toString());

        View maskPhoto = main.findViewById(201);
        int original = shownColor(maskPhoto);
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        // Cards 400, 405 and 412 must each give a different centre colour, and none may equal the
        // unfiltered one.
        for (int card : new int[]{400, 405, 412}) {
            main.findViewById(card).performClick();
            AppTestSupport.settle(800);
            seen.add(shownColor(main.findViewById(201)));
        }
        assertEquals(3, seen.size());
        assertTrue(!seen.contains(original));
        // Card 399, ORIGINAL, must restore the exact original colour.
        main.findViewById(399).performClick();
        AppTestSupport.settle(800);
        assertEquals(original, shownColor(main.findViewById(201)));
    }

    @Test
    public void aReplacedPhotoKeepsItsMasksFilter() throws Exception {
        openFrame("Love", 0);
        pick(galleryPhoto(Color.rgb(120, 100, 80)));
        int original = shownColor(main.findViewById(201));
        main.findViewById(405).performClick();
        AppTestSupport.settle(800);
        int filtered = shownColor(main.findViewById(201));

        // a long press (the view keeps its listener to itself) picks the photo anew
        View maskPhoto = main.findViewById(201);
        ((View.OnLongClickListener) org.robolectric.util.ReflectionHelpers.getField(maskPhoto, "onLongClickListener")).onLongClick(maskPhoto);
        // The replacement photo has the same colour, so matching the filtered colour shows that
        // filter 405 was applied again.
        pick(galleryPhoto(Color.rgb(120, 100, 80)));
        AppTestSupport.settle(800);
        // Guards that filter 405 changes this colour at all; otherwise the next assert would prove
        // nothing.
        assertTrue(original != filtered);
        assertEquals(filtered, shownColor(main.findViewById(201)));
    }

    @Test
    public void downloadSavesScansAndOffersPrint() throws Exception {
        openFrame("Love", 0);
        main.findViewById(R.id.downloadCard).performClick();
        // Download with no photo picked only shows the addImage snackbar.
        assertTrue(snackbarSays(R.string.addImage));

        pick(galleryPhoto(Color.GREEN));
        main.findViewById(R.id.downloadCard).performClick();
        AppTestSupport.settle(500);
        File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "LUNE").listFiles();
        File frame = null;
        for (File file : saved) {
            // A saved frame is named "lune-", a four-digit group, five two-digit groups and
            // ".jpg".
            if (file.getName().matches("lune-\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.jpg")) {
                frame = file;
            }
        }
        assertNotNull(frame);
        assertTrue(snackbarSays(R.string.imageSavedMessage));

        // After the save, the latest dialog is the print offer; its positive button starts the
        // print activity.
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(10);
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ralvotro.picsdreamsdk.activity.InitialDataLoadActivity", print.getComponent().getClassName());
        // The session stores the image as a content uri whose MediaStore row points at the saved
        // file, showing that the file was scanned into the gallery.
        String image = com.ralvotro.picsdreamsdk.util.SessionManager.getString("image");
        android.database.Cursor row = app.getContentResolver().query(Uri.parse(image), null, null, null, null);
        row.moveToFirst();
        assertEquals(frame.getPath(), row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        openFrame("Love", 0);
        pick(galleryPhoto(Color.GREEN));
        // a plain file stands where the album folder should be
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "LUNE");
        // renameTo is asserted so the test fails at once if the album folder is not there to move
        // away.
        assertTrue(album.renameTo(new File(album.getParentFile(), "LUNE-elsewhere")));
        assertTrue(album.createNewFile());
        main.findViewById(R.id.downloadCard).performClick();
        AppTestSupport.settle(500);
        assertTrue(snackbarSays(R.string.imageNotSavedMessage));
        // Both messages are checked, so an unwritten frame reported as saved still fails.
        assertTrue(!snackbarSays(R.string.imageSavedMessage));
    }

    /**
     * Compares the resource string exactly against the text of every TextView in the window, so a
     * snackbar is found wherever it sits in the hierarchy.
     */
    private boolean snackbarSays(int text) throws Exception {
        AppTestSupport.settle(100);
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(main.getWindow().getDecorView(), texts);
        return texts.contains(app.getString(text));
    }

    /**
     * Walks depth first; subclasses of TextView such as buttons count too.
     */
    private static void collect(View view, java.util.List<String> into) {
        if (view instanceof android.widget.TextView) {
            into.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void sendSavesThenListsTheShareTargets() throws Exception {
        // An installed package with a label and an icon gives the share list one app entry besides
        // "Others".
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.whatsapp", new android.graphics.drawable.ColorDrawable(Color.GREEN));
        openFrame("Love", 0);
        pick(galleryPhoto(Color.GREEN));
        main.findViewById(R.id.sendCard).performClick();
        AppTestSupport.settle(500);

        ShareFragment share = (ShareFragment) AppTestSupport.shown(main);
        // ShareFragment receives the saved image as a "media" uri in its "uri" argument.
        Uri saved = Uri.parse(share.getArguments().getString("uri"));
        assertEquals("media", saved.getAuthority());
        android.view.ViewGroup rows = (android.view.ViewGroup) main.findViewById(R.id.scrollView);
        android.view.ViewGroup firstRow = (android.view.ViewGroup) rows.getChildAt(0);
        // The first row holds two entries: the installed app, then "Others".
        assertEquals(2, firstRow.getChildCount());
        firstRow.getChildAt(0).performClick();
        Intent toWhatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        // The app's intent carries the same saved uri as EXTRA_STREAM.
        assertEquals(saved, toWhatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Others", ((android.widget.TextView) firstRow.getChildAt(1).findViewById(R.id.shareIconTitle)).getText().toString());
        firstRow.getChildAt(1).performClick();
        // "Others" opens a chooser instead of a single app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
