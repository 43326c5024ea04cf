/*
 * Tests what tapping a frame card in a category grid does. tapLoveFrame starts MainActivity on the
 * home, follows a deep link to the Love category and clicks a card in the laid-out grid. For an
 * unlocked frame, a progress dialog shows while files are cached and then EditorFragment opens; a
 * missing file gives a toast instead. With no network, a retry dialog shows. For the locked frame
 * in row 2, a preview dialog offers three buttons that save, share or open the editor. Conditions
 * that finish asynchronously are awaited through AppTestSupport.waitFor rather than asserted once.
 */
package com.garrivia.pipapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.R;
import com.garrivia.pipapp.editor.EditorFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class FrameAdapterTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    /** From the home (which makes the album's tmp folder), opens the Love page (Heart Star, Together, Locked Love) and taps one frame. */
    private void tapLoveFrame(int row) throws Exception {
        // Starting with no link lands on the home first, which the doc comment above says creates
        // the album's tmp folder that the share test later relies on.
        main = AppTestSupport.start(null);
        // The handler is built only for its effect of navigating MainActivity; the object itself
        // is not kept.
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://category/Love/Love");
        AppTestSupport.settle(500);
        RecyclerView grid = AppTestSupport.laidOut((RecyclerView) main.findViewById(R.id.frame_recycler_view));
        // row is an index into the grid's child views, so 0, 1 and 2 are the first three frames of
        // the Love page.
        grid.getChildAt(row).findViewById(R.id.frameCard).performClick();
    }

    private boolean editorShown() {
        return AppTestSupport.shown(main) instanceof EditorFragment;
    }

    /**
     * The editor opens only after the frame's files arrive, so tests wait on this condition
     * instead of checking it once.
     */
    private void waitForEditor() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editorShown();
            }
        });
    }

    @Test
    public void anUnlockedFrameDownloadsItsFilesThenOpensTheEditor() throws Exception {
        tapLoveFrame(0);
        // The progress dialog must already be showing straight after the tap, before the download
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForEditor();
        // Each file the frame needs must now be in cacheDir; the assert message names the file
        // that is missing.
        for (String file : new String[]{"single-bg.webp", "mask**single.webp", "star-overlay.webp", "lune-watermark.webp"}) {
            assertTrue(file, new File(app.getCacheDir(), file).isFile());
        }
        // The editor receives the frame's JSON as the "json" argument; its "luneName" identifies
        // which frame opened.
        JSONObject opened = new JSONObject(AppTestSupport.shown(main).getArguments().getString("json"));
        assertEquals("Heart Star", opened.getString("luneName"));
        // The static MainActivity.frameClickCount is expected to be 1 after the first tap.
        assertEquals(1, MainActivity.frameClickCount);

        // its files cached now, the frame opens at once
        Dialog downloading = ShadowDialog.getLatestDialog();
        // Second tap on the same frame, now with all its files cached.
        tapLoveFrame(0);
        // Runs the pending fragment transaction synchronously, so the editor can be checked
        // without waiting.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(editorShown());
        // Reference equality with the dialog saved before the tap proves that no new progress
        // dialog appeared.
        assertTrue(ShadowDialog.getLatestDialog() == downloading);
    }

    @Test
    public void aMissingFileLeavesTheFramesetIncomplete() throws Exception {
        // Appends a key to the first Love frame's "keys" in place. The test expects this file to
        // be unobtainable, which leaves the frameset incomplete.
        Backend.categories.get("Love").get(0).getJSONArray("keys").put("gone_png");
        tapLoveFrame(0);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // Only the incompleteFrameset toast shows, and the editor stays closed.
        assertEquals(app.getString(R.string.incompleteFrameset), ShadowToast.getTextOfLatestToast());
        assertFalse(editorShown());
    }

    @Test
    public void offlineAFrameToDownloadAsksToRetry() throws Exception {
        main = AppTestSupport.start("frames://category/Love/Love");
        // Clearing the active network info makes any connectivity check see no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView grid = AppTestSupport.laidOut((RecyclerView) main.findViewById(R.id.frame_recycler_view));
        // Row 1 is tapped here, a frame whose files are not cached, so it needs a download that
        // cannot happen offline.
        grid.getChildAt(1).findViewById(R.id.frameCard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button is labelled with the retry string.
        assertEquals(app.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aPreviewThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // Row 2 opens the preview dialog. The next lines create a directory at LUNE/temp.jpg
        // before the save button is pressed, so writing the preview file must fail.
        tapLoveFrame(2);
        AppTestSupport.settle(500);
        // a folder stands where the preview is to be written
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LUNE/temp.jpg").mkdirs();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for either outcome toast, then asserts which one showed, so a wrong "Image Saved"
        // fails the test instead of timing out.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("Image Not Saved") || ShadowToast.showedToast("Image Saved");
            }
        });
        assertTrue(ShadowToast.showedToast("Image Not Saved"));
        assertFalse(ShadowToast.showedToast("Image Saved"));
    }

    @Test
    public void aLockedFramePreviewsDownloadsSendsOrAddsAPhoto() throws Exception {
        tapLoveFrame(2);
        AppTestSupport.settle(500);
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button writes the preview to Pictures/LUNE/temp.jpg.
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LUNE/temp.jpg");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.isFile();
            }
        });
        assertTrue(saved.isFile());

        // Pressing a button dismissed the dialog, so it is shown again before each further button.
        preview.show();
        preview.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The share may be started from either the application or the activity, so both
                // are peeked.
                return shadowOf(app).peekNextStartedActivity() != null || shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // The share arrives as a chooser wrapping a second chooser, which wraps the send intent.
        // The stream's "media" authority means it is a MediaStore uri.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, inner.getAction());
        Intent share = inner.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("media", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The shared copy is written under LUNE/tmp/file.jpg, in the tmp folder the home created.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LUNE/tmp/file.jpg").isFile());

        preview.show();
        // The neutral button opens the editor for the locked frame.
        preview.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForEditor();
        assertTrue(editorShown());
    }
}
