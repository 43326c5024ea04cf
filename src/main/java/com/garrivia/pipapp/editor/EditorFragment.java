/*
 * Builds and drives a photo-frame editor screen from a JSON frame config passed in the fragment
 * arguments. The config names a background, "mask" slots and decorative overlays, and each of
 * these is read as an image file from the download cache. buildEditorLayout sizes a reference
 * layout to the background, cuts the mask shapes out of a base bitmap, and adds one numbered
 * container and one add-photo button per mask; picked photos then go into zoomable views inside
 * those containers. A palette of LUT filter cards restyles the selected mask's photo through
 * background tasks, and the download and send cards capture the layout, save it as a JPEG and
 * offer viewing, printing or sharing. View ids encode the mask number (n for the container, n +
 * 200 for the photo view, n + 300 for the add button) and filter cards use 399 upward, so lookups
 * across methods depend on these offsets.
 */
package com.garrivia.pipapp.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrivia.imagepicker.ImagePickerActivity;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AnalyticsHelper;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.BitmapLoader;
import com.garrivia.pipapp.Libraries.CacheDownloadManager;
import com.garrivia.pipapp.Libraries.ImageLoader;
import com.garrivia.pipapp.Libraries.LutFilterList;
import com.garrivia.pipapp.Libraries.PermissionHelper;
import com.garrivia.pipapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns all editor state; per-mask state lives in parallel lists indexed by mask
 * number, and selectedMask says which mask the palette, picker and download act on.
 */
public class EditorFragment extends Fragment {
    /**
     * Full-size photo of the selected mask as last loaded by loadCurrentImage; filter clicks start
     * from it rather than from the view's current image, so filters do not stack.
     */
    private Bitmap sourceBitmap;
    /**
     * Frame description parsed from the "json" argument; its "keys" array lists object names read
     * from index 1, and each name maps to an object with fractional width, height, top, left,
     * right and bottom plus a rotate angle.
     */
    private JSONObject config = null;
    /**
     * Display size in pixels, read once in onCreateView; the layout fallbacks and the card widths
     * derive from it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * On-screen pixel size of the reference layout, fixed by the first buildEditorLayout call that
     * finds them at 0; mask and object fractions are multiplied by these to place and size
     * overlays.
     */
    private int overlayHeight = 0;
    private int overlayWidth = 0;
    /**
     * Pixel size of the decoded background; renderFrame overwrites both with its output
     * resolution.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private String imageUrlPrefix = "http://images.example/frames/";
    private String referralUrl = "http://referral.example/referral.php?";
    private InterstitialAd interstitialAd;
    private PermissionHelper permissionHelper;
    /**
     * Request code that ties startActivityForResult in pickImageForMask to the check in
     * onActivityResult.
     */
    private static int imageRequestCode = 3;
    /**
     * Base layer with the mask shapes cut out, shown in the i100 view; applyMask replaces it with
     * each result, so later cuts and blurs build on earlier ones.
     */
    private Bitmap baseBitmap = null;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Id the next mask container gets; containers are numbered from 1, so after layout this equals
     * the mask count plus one.
     */
    private int nextLayoutId = 1;
    /**
     * Mask that the picker, palette and download act on, numbered from 1 like the containers.
     */
    private int selectedMask = 1;
    /**
     * Starts as the config's luneName, is then overwritten with the path of each loaded photo, and
     * is passed to BitmapLoader.
     */
    private String luneName = "";
    private String albumFolder = "LUNE";
    private String luneType = "Single";
    private File savedFile = null;
    private View rootView = null;
    /**
     * Id of the highlighted filter card; 399 is the ORIGINAL card and 400 + k shows filter k.
     */
    private int appliedFilterId = 399;
    /**
     * Set by the send card before it triggers the download click, so that click opens the share
     * screen instead of the saved message; cleared at the end of the download handler.
     */
    private Boolean sendPending = false;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Long-press and tour-dismiss counts are persisted in preferences; the tour hint stops once
     * they reach 2 and 5.
     */
    private int longPressCount = 0;
    private Boolean showTour = true;
    /**
     * Lets a filter card click run even when that card is already the applied one; used when a new
     * photo needs its mask's saved filter again.
     */
    private Boolean forceReapply = false;
    private tourguide.tourguide.TourGuide tourView;
    private int tourCancelCount = 0;
    private int downloadCount = 0;
    private Boolean adPending = false;
    private int maskCount = 0;
    /**
     * Per-mask state in ten slots indexed by mask number, with mask code using indices from 1;
     * onSaveInstanceState stores all three lists and onCreateView restores them.
     */
    private ArrayList<String> fileNames = new ArrayList<String>(Collections.nCopies(10, ""));
    private ArrayList<Integer> appliedFilters = new ArrayList<Integer>(Collections.nCopies(10, 399));
    private ArrayList<Uri> fileUris = new ArrayList<Uri>(Collections.nCopies(10, null));
    private AppSettings settings;
    private AppUtils deviceUtils;

    /**
     * Composites overlayBitmap onto a copy of sourceBitmap. Mode 0 uses DST_OUT and erases the
     * source wherever the overlay is opaque; any other mode uses DST_IN and keeps only those
     * areas. The overlay is placed at x_ratio and y_ratio of the overlay size, e.g. 0.25 of an 800
     * px wide overlay puts it at x = 200. The result becomes baseBitmap and is shown in imageView,
     * so callers chain cuts through baseBitmap.
     */
    private void applyMask(Bitmap sourceBitmap, Bitmap overlayBitmap, ImageView imageView, float x_ratio, float y_ratio, int mode) {

        // A fresh ARGB_8888 bitmap keeps an alpha channel for the cut and leaves sourceBitmap
        // itself unchanged.
        Bitmap myBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(myBitmap);


        //Draw the source bitmap
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

        //Draw Mask
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (mode == 0) {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        // Offsets use the display overlay size rather than the bitmap size, so the source must
        // already be scaled to overlayWidth by overlayHeight for the cut to line up.
        mCanvas.drawBitmap(overlayBitmap, overlayWidth * x_ratio, overlayHeight * y_ratio, maskPaint);
        baseBitmap = myBitmap;

        imageView.setImageBitmap(baseBitmap);
    }

    /**
     * Records which mask the next picked photo belongs to and opens the image picker for a result,
     * but only while a context exists and the camera permission is held; otherwise nothing starts
     * here, and onRequestPermissionsResult calls this again after a grant.
     */
    private void pickImageForMask(int maskIndex) {

        if (getContext() != null) {
            selectedMask = maskIndex;
            if (permissionHelper.hasCameraPermission()) {
                Intent intent = new Intent(getContext(), new ImagePickerActivity().getClass());
                startActivityForResult(intent, imageRequestCode);
                // With no photo loaded yet, the palette is built from the default thumbnail so its
                // cards exist before the result arrives.
                if(sourceBitmap==null){
                    setupPalette(null);
                }

            }
        }
    }

    /**
     * Draws the frame off-screen at a width of 720 times downsample, using two layers. mCanvas
     * takes the background with every mask shape erased, then the non-mask overlays and the
     * watermark. bCanvas first gets each mask's photo, copied from its on-screen view, and finally
     * the mCanvas layer on top, so the photos show only through the erased holes.
     */
    public Bitmap renderFrame(int downsample) {
        // Height is scaled before width is replaced, and multiplied before dividing so integer
        // division loses little: 1080 x 1620 becomes 720 x 1080, then 1440 x 2160 with downsample
        // 2. The results overwrite the fields.
        imageHeight = imageHeight * 720 / imageWidth;
        imageWidth = 720;
        imageHeight = imageHeight * downsample;
        imageWidth = imageWidth * downsample;
        Bitmap mBitmap = Bitmap.createBitmap(imageWidth
                , imageHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        Bitmap finalBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas bCanvas = new Canvas(finalBitmap);
        //Background paint
        Paint bPaint = new Paint();
        bPaint.setFilterBitmap(true);
        bPaint.setAntiAlias(true);
        bPaint.setDither(true);
        bPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Pip frames take i100's current bitmap, the base layer with its blur, as background;
        // other frames reload the cached background file.
        if (luneType.equals("Pip")) {

            ImageView i100 = (ImageView) getActivity().findViewById(R.id.i100);
            Bitmap background = ((BitmapDrawable) i100.getDrawable()).getBitmap();
            // scaleBitmap takes height before width, so these arguments are in the right order.
            background = scaleBitmap(background, imageHeight, imageWidth, false);
            mCanvas.drawBitmap(background, 0, 0, bPaint);
        } else {
            String bgFileName;
            // A missing or unreadable background is only logged, and the layer then has no
            // background drawn.
            try {
                bgFileName = deviceUtils.toWebpUrl(config.opt("bg").toString());
                File bgFile = new File(new CacheDownloadManager(getContext()).getCacheDirectory(), bgFileName);
                Bitmap background = loadRotatedBitmap(bgFile.getPath());

                background = scaleBitmap(background, imageHeight, imageWidth, false);
                mCanvas.drawBitmap(background, 0, 0, bPaint);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONArray keyArray = null;
        try {
            keyArray = config.getJSONArray("keys");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Stage 1 -> Add masks
        int maskIndex = 1;
        // Index 0 of keys is skipped here as in buildEditorLayout, so mask numbering matches the
        // containers built there.
        for (int j = 1; j < keyArray.length(); j++) {
            String key = null;
            try {
                key = keyArray.get(j).toString();

            } catch (JSONException e2) {
                e2.printStackTrace();
            }

            // Keys whose part before the first "**" is "mask" are mask slots, e.g. "mask**a"
            // counts and "frame**a" does not.
            if (key.split("\\*\\*")[0].equals("mask")) {
                float width = 0, height = 0, top = 0, left = 0, right = 0, bottom = 0, rotate = 0;
                JSONObject item = config.optJSONObject(key);
                try {
                    // A missing field stops the reads at that point; fields read earlier keep
                    // their values and the rest stay 0.
                    width = BigDecimal.valueOf(item.getDouble("width")).floatValue();
                    height = BigDecimal.valueOf(item.getDouble("height")).floatValue();
                    top = BigDecimal.valueOf(item.getDouble("top")).floatValue();
                    bottom = BigDecimal.valueOf(item.getDouble("bottom")).floatValue();
                    left = BigDecimal.valueOf(item.getDouble("left")).floatValue();
                    right = BigDecimal.valueOf(item.getDouble("right")).floatValue();
                    rotate = (float) item.getDouble("rotate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fName = deviceUtils.toWebpUrl(key);

                File imgFile = new File(new CacheDownloadManager(getContext()).getCacheDirectory(), fName);
                Bitmap frameBitmap = loadRotatedBitmap(imgFile.getPath());
                frameBitmap = scaleBitmap(frameBitmap, (int) (imageHeight * height), (int) (imageWidth * width), false);

                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // DST_OUT erases the background where the mask image is opaque, leaving the hole
                // the photo shows through.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas.drawBitmap(frameBitmap, left * imageWidth, top * imageHeight, paint);

                // Container n holds view n + 200 with the user's photo, so maskIndex advances only
                // on mask keys to keep that pairing.
                PercentRelativeLayout referenceLayout = (PercentRelativeLayout) getActivity().findViewById(maskIndex);
                SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) referenceLayout.findViewById(maskIndex + 200);

                //atur ukuran bitmap menyesuaikan mask
                float trueRight = left * imageWidth;
                float trueTop = top * imageHeight;
                int trueWidth = (int) (width * imageWidth);
                int trueHeight = (int) (height * imageHeight);
                // The drawing cache captures the photo as currently zoomed and panned; that
                // capture is then fitted into the mask's rectangle on the bottom layer.
                imageView.setDrawingCacheEnabled(true);
                imageView.setDrawingCacheQuality(100);
                imageView.buildDrawingCache();
                Bitmap imgBitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                imgBitmap = scaleBitmap(imgBitmap, trueHeight, trueWidth, false);

                bCanvas.drawBitmap(imgBitmap, trueRight, trueTop, bPaint);
                imageView.setDrawingCacheEnabled(false);

                maskIndex += 1;
            }
        }

        //Stage 2 -> Add other (non-mask) objects
        for (int j = 1; j < keyArray.length(); j++) {
            String key = null;
            try {
                key = keyArray.get(j).toString();

            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // Non-mask objects are drawn on top of the cut background with a plain paint, so they
            // cover the photos where they overlap.
            if (!key.split("\\*\\*")[0].equals("mask")) {
                float width = 0, height = 0, top = 0, left = 0, right = 0, bottom = 0, rotate = 0;
                JSONObject item = config.optJSONObject(key);
                try {
                    width = BigDecimal.valueOf(item.getDouble("width")).floatValue();
                    height = BigDecimal.valueOf(item.getDouble("height")).floatValue();
                    top = BigDecimal.valueOf(item.getDouble("top")).floatValue();
                    bottom = BigDecimal.valueOf(item.getDouble("bottom")).floatValue();
                    left = BigDecimal.valueOf(item.getDouble("left")).floatValue();
                    right = BigDecimal.valueOf(item.getDouble("right")).floatValue();
                    rotate = (float) item.getDouble("rotate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String fName = deviceUtils.toWebpUrl(key);

                File imgFile = new File(new CacheDownloadManager(getContext()).getCacheDirectory(), fName);
                Bitmap frameBitmap = loadRotatedBitmap(imgFile.getPath());
                frameBitmap = scaleBitmap(frameBitmap, (int) (imageHeight * height), (int) (imageWidth * width), false);

                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                mCanvas.drawBitmap(frameBitmap, left * imageWidth, top * imageHeight, paint);
            }
        }

        //Add watermark
        if (config.optString("wm").equals("true") && !settings.getPremium()) {

            int watermarkSize = 100;
            float density = getContext().getResources().getDisplayMetrics().density;
            int dp = (int) (watermarkSize * density + 0.5f);

            Bitmap superimpose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.watermark);
            superimpose = scaleBitmap(superimpose, dp, dp, false);
            mCanvas.drawBitmap(superimpose, imageWidth - dp, imageHeight - dp, bPaint);
        }

        // Merging last puts the frame layer over the photos already on finalBitmap.
        bCanvas.drawBitmap(mBitmap, 0, 0, bPaint);

        return finalBitmap;
    }

    /**
     * Returns a new newWidth x newHeight bitmap with bm scaled uniformly and centred. With crop
     * false the smaller ratio is used and the image fits inside with transparent bars; with crop
     * true the larger ratio fills the area and the overflow is cut off. E.g. 400 x 200 into 100 x
     * 100 gives ratios 0.25 and 0.5: fit yields 100 x 50 at top 25, crop yields 200 x 100 at left
     * -50. The height argument comes before the width.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth, Boolean crop) {

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        float scaleWidth = (float) newWidth / bmWidth;
        float scaleHeight = (float) newHeight / bmHeight;

        float scaleR;
        if (crop) {
            scaleR = Math.max(scaleWidth, scaleHeight);
        } else {
            scaleR = Math.min(scaleWidth, scaleHeight);
        }


        float scaledWidth = scaleR * bmWidth;
        float scaledHeight = scaleR * bmHeight;

        // In crop mode these offsets are negative, which pushes the overflow equally past opposite
        // edges.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bm, null, targetRect, paint);

        return dest;
    }

    /**
     * Decodes the file at full resolution without density scaling and rotates it by the EXIF angle
     * from readExifRotation. Any failure, including a file that does not decode, yields null
     * rather than an exception.
     */
    public Bitmap loadRotatedBitmap(String imagepath) {
        settings.log("ImagePath", imagepath);
        int orientation = readExifRotation(imagepath);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;

        Bitmap smallBitmap;
        try {
            smallBitmap = BitmapFactory.decodeFile(imagepath, options);
            smallBitmap = Bitmap.createBitmap(smallBitmap
                    , 0, 0, smallBitmap.getWidth(), smallBitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
            smallBitmap = null;
        }

        return smallBitmap;
    }

    /**
     * Builds the editor inside rootView from config. It sizes the reference layout to the
     * background's aspect ratio and prepares baseBitmap, then makes three passes over the keys:
     * masks first, then decorative objects, then add-photo buttons, so masks sit under the
     * overlays and the buttons lie on top. Nothing is built when the fragment has no context or
     * the background does not decode, and any exception is only printed, so rootView is returned
     * as far as it got.
     */
    public View buildEditorLayout(View rootView) throws JSONException {

        String fileName;
        Bitmap bitmap = null;
        try {
            settings.log("Checkpoint", "Inside Processing Function");
            settings.log("Checkpoint", "Background : " + imageUrlPrefix + "" + config.opt("bg").toString());
            String bgFileName = config.opt("bg").toString();
            // Spaces become underscores before the name is turned into the cached file name; the
            // mask and object passes do the same.
            bgFileName = bgFileName.replace(" ", "_");
            fileName = deviceUtils.toWebpUrl(bgFileName);

            File cacheDir = new CacheDownloadManager(getContext()).getCacheDirectory();
            File f = null;
            BitmapFactory.Options mOptions = null;

            try {
                f = new File(cacheDir, fileName);
                mOptions = new BitmapFactory.Options();
                mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // These options are reused below for every mask and object file.
                mOptions.inScaled = true;
                mOptions.inMutable = true;
                bitmap = BitmapFactory.decodeFile(f.getPath(), mOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }



            if (getContext() != null) {
                if (bitmap != null) {
                    settings.log("Checkpoint", "UIL Background Image Loaded");

                    PercentRelativeLayout refLayout = (PercentRelativeLayout) rootView.findViewById(R.id.referenceLayout);
                    PercentRelativeLayout.LayoutParams refParamP = (PercentRelativeLayout.LayoutParams) refLayout.getLayoutParams();
                    int[] resourceHeight = new int[1];
                    resourceHeight[0] = 0;
                    int[] resourceWidth = new int[1];
                    resourceWidth[0] = 0;
                    int maxHeight = 0;
                    int maxWidth = 0;
                    // Before the first layout pass the view reports 0, so the limits fall back to
                    // 65% of the screen height and the full screen width.
                    if (refLayout.getHeight() == 0) {
                        maxHeight = (int) (screenHeight * (0.65));
                    } else {
                        maxHeight = refLayout.getHeight();
                    }
                    if (refLayout.getWidth() == 0) {
                        maxWidth = screenWidth;
                    } else {
                        maxWidth = refLayout.getWidth();
                    }
                    imageHeight = resourceHeight[0] = bitmap.getHeight();
                    imageWidth = resourceWidth[0] = bitmap.getWidth();

                    // Sizing runs only while the overlay size is unset, so later builds keep the
                    // first size. Portrait backgrounds fill maxHeight and landscape or square ones
                    // fill maxWidth; either is shrunk when it overflows the other limit. E.g. on a
                    // 1080 x 1920 screen, a 1000 x 1500 background gives 832 x 1248 (1920 * 0.65 =
                    // 1248), and a 1500 x 1000 one gives 1080 x 720.
                    if (overlayHeight == 0 || overlayWidth == 0) {
                        if (resourceHeight[0] > resourceWidth[0]) {
                            float aspectRatio = (float) resourceWidth[0] / resourceHeight[0];

                            int newWidth = (int) (maxHeight * aspectRatio);

                            refParamP.width = newWidth;
                            refParamP.height = maxHeight;
                            overlayWidth = newWidth;
                            overlayHeight = maxHeight;


                            // Taken when the height limit would make the frame wider than allowed;
                            // the width is then capped and the height recomputed from the inverse
                            // ratio.
                            if (newWidth > maxWidth) {
                                refParamP.width = maxWidth;
                                overlayWidth = maxWidth;
                                float aspectRatioHeight = (float) resourceHeight[0] / resourceWidth[0];
                                int newHeight = (int) (maxWidth * aspectRatioHeight);
                                refParamP.height = newHeight;
                                overlayHeight = newHeight;
                            }
                        } else {
                            float aspectRatio = (float) resourceHeight[0] / resourceWidth[0];
                            int newHeight = (int) (maxWidth * aspectRatio);
                            refParamP.height = newHeight;
                            refParamP.width = maxWidth;
                            overlayWidth = maxWidth;
                            overlayHeight = newHeight;
                            if (newHeight > maxHeight) {

                                refParamP.height = maxHeight;
                                overlayHeight = maxHeight;

                                float aspectRatioHeight = (float) resourceWidth[0] / resourceHeight[0];
                                int newWidth = (int) (aspectRatioHeight * maxHeight);
                                refParamP.width = newWidth;
                                overlayWidth = newWidth;
                            }
                        }
                    }


                    refLayout.setLayoutParams(refParamP);
                    refLayout.requestLayout();

                    // i10 is an invisible, full-size view that holds the photo to blur for Pip
                    // frames; loadBlurredBackground captures it and shows the masked blur through
                    // i100.
                    if (luneType.equals("Pip")) {
                        //Create overlay to be used for PIP blur function
                        ImageView i10 = new ImageView(getContext());
                        i10.setId(R.id.i10);
                        RelativeLayout.LayoutParams i10Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        i10Params.width = overlayWidth;
                        i10Params.height = overlayHeight;
                        i10.setLayoutParams(i10Params);
                        i10.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        i10.setVisibility(View.INVISIBLE);
                        refLayout.addView(i10);
                        refLayout.invalidate();
                        refLayout.requestLayout();
                    }

                    JSONArray keyArray = null;
                    try {
                        keyArray = config.getJSONArray("keys");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // baseBitmap is made only once. Pip frames start from a white square cropped
                    // to the overlay size, and other frames start from the background cropped the
                    // same way. The decoded background is recycled after it is copied, so bitmap
                    // is reassigned below before it is drawn again.
                    if (baseBitmap == null && overlayHeight != 0 && overlayWidth != 0) {

                        if (luneType.equals("Pip")) {


                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inScaled = true;
                            options.inPurgeable = true; // inPurgeable is used to free up memory while required
                            options.inInputShareable = true;
                            options.inMutable = true;
                            Bitmap mBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.squarewhite, options);
                            //Saving pre-made white base for PIp
                            mBitmap = scaleBitmap(mBitmap, overlayHeight, overlayWidth, true);
                            baseBitmap = Bitmap.createBitmap(mBitmap);

                        } else {

                            baseBitmap = Bitmap.createBitmap(scaleBitmap(bitmap, overlayHeight, overlayWidth, true));
                            bitmap.recycle();

                        }
                    }

                    PercentRelativeLayout oLayout = new PercentRelativeLayout(getContext());

                    oLayout.setLayoutParams(new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT));
                    ImageView i100 = new ImageView(getContext());
                    i100.setId(R.id.i100);
                    i100.setLayoutParams(new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT));
                    // Pass one handles masks, and each one cuts its shape into baseBitmap via
                    // applyMask; with two masks, the second cut applies to the result of the
                    // first.
                    for (int i = 1; i < keyArray.length(); i++) {

                        String key = null;
                        try {
                            key = keyArray.get(i).toString();

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        if (key.split("\\*\\*")[0].equals("mask")) {
                            float width = 0, height = 0, top = 0, left = 0, right = 0, bottom = 0, rotate = 0;
                            JSONObject item = config.optJSONObject(key);
                            try {
                                width = BigDecimal.valueOf(item.getDouble("width")).floatValue();
                                height = BigDecimal.valueOf(item.getDouble("height")).floatValue();
                                top = BigDecimal.valueOf(item.getDouble("top")).floatValue();
                                bottom = BigDecimal.valueOf(item.getDouble("bottom")).floatValue();
                                left = BigDecimal.valueOf(item.getDouble("left")).floatValue();
                                right = BigDecimal.valueOf(item.getDouble("right")).floatValue();
                                rotate = (float) item.getDouble("rotate");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            fileName = key.replace(" ", "_");
                            fileName = deviceUtils.toWebpUrl(fileName);
                            f = new File(cacheDir, fileName);

                            bitmap = BitmapFactory.decodeFile(f.getPath(), mOptions);
                            bitmap = Bitmap.createBitmap(bitmap);

                            Bitmap overlay = scaleBitmap(bitmap, (int) (overlayHeight * height), (int) (overlayWidth * width), false);

                            // left and top are passed as fractions, which applyMask multiplies by
                            // the overlay size.
                            applyMask(baseBitmap, overlay, i100, left, top, 0);

                            PercentRelativeLayout vLayout = new PercentRelativeLayout(getContext());
                            // Containers get ids 1, 2, ... in key order; renderFrame,
                            // addImageToMask and the add-photo buttons rely on this numbering.
                            vLayout.setId(nextLayoutId);

                            PercentRelativeLayout.LayoutParams param2 = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
                            PercentLayoutHelper.PercentLayoutInfo pInfo2 = param2.getPercentLayoutInfo();
                            nextLayoutId += 1;

                            refLayout.addView(vLayout);

                            // Pip containers are enlarged slightly beyond the cut: margins shrink
                            // by 2% and sizes grow by 4%, e.g. left 0.10 and width 0.50 become
                            // 0.098 and 0.52, so the container overlaps the hole's edges.
                            if (luneType.equals("Pip")) {
                                left *= 0.98;
                            }
                            pInfo2.leftMarginPercent = left;


                            if (luneType.equals("Pip")) {
                                top *= 0.98;
                            }
                            pInfo2.topMarginPercent = top;

                            if (luneType.equals("Pip")) {
                                width *= 1.04;
                            }
                            pInfo2.widthPercent = width;

                            if (luneType.equals("Pip")) {
                                height *= 1.04;
                            }
                            pInfo2.heightPercent = height;
                            vLayout.setLayoutParams(param2);
                            refLayout.invalidate();
                            refLayout.requestLayout();
                        }
                    }

                    // The base layer is added after the containers, so it is drawn above the photo
                    // views that later fill them, and those photos show only through its holes.
                    oLayout.addView(i100);
                    refLayout.addView(oLayout);
                    refLayout.invalidate();
                    refLayout.requestLayout();

                    //Add the non-mask objects
                    for (int i = 1; i < keyArray.length(); i++) {

                        String key = null;
                        try {
                            key = keyArray.get(i).toString();

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        if (!key.split("\\*\\*")[0].equals("mask")) {
                            float width = 0, height = 0, top = 0, left = 0, right = 0, bottom = 0, rotate = 0;
                            JSONObject item = config.optJSONObject(key);
                            try {
                                width = BigDecimal.valueOf(item.getDouble("width")).floatValue();
                                height = BigDecimal.valueOf(item.getDouble("height")).floatValue();
                                top = BigDecimal.valueOf(item.getDouble("top")).floatValue();
                                bottom = BigDecimal.valueOf(item.getDouble("bottom")).floatValue();
                                left = BigDecimal.valueOf(item.getDouble("left")).floatValue();
                                right = BigDecimal.valueOf(item.getDouble("right")).floatValue();
                                rotate = (float) item.getDouble("rotate");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the watermark key is dropped, and only for premium users; every
                            // other object is added for everyone.
                            if (!settings.getPremium() || !key.equals("lune-watermark_png")) {
                                fileName = key.replace(" ", "_");
                                fileName = deviceUtils.toWebpUrl(fileName);
                                f = new File(cacheDir, fileName);

                                bitmap = BitmapFactory.decodeFile(f.getPath(), mOptions);
                                bitmap = Bitmap.createBitmap(bitmap);

                                Bitmap selectedImage = scaleBitmap(bitmap, (int) (overlayHeight * height), (int) (overlayWidth * width), false);
                                ImageView photoView = new ImageView(getContext());


                                PercentRelativeLayout.LayoutParams param = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);

                                PercentLayoutHelper.PercentLayoutInfo pInfo = param.getPercentLayoutInfo();

                                photoView.setRotation(rotate);

                                new ImageLoader(getContext(), f.getPath(), photoView, false, (int) (overlayWidth * width), (int) (overlayHeight * height));
                                param.setMargins((int) (overlayWidth * left), (int) (overlayHeight * top), (int) (overlayWidth * right), (int) (overlayHeight * bottom));
                                pInfo.widthPercent = width;
                                pInfo.heightPercent = height;
                                photoView.setAdjustViewBounds(true);
                                photoView.setScaleType(ImageView.ScaleType.MATRIX);
                                photoView.setLayoutParams(param);
                                refLayout.addView(photoView);
                            }
                        }
                    }

                    //Stage 3 -> Add clickable add-photo buttons for all masks
                    int count = 1;
                    for (int i = 1; i < keyArray.length(); i++) {

                        String key = null;
                        try {
                            key = keyArray.get(i).toString();

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        if (key.split("\\*\\*")[0].equals("mask")) {
                            float width = 0, height = 0, top = 0, left = 0, right = 0, bottom = 0, rotate = 0;


                            JSONObject item = config.optJSONObject(key);


                            try {
                                width = BigDecimal.valueOf(item.getDouble("width")).floatValue();
                                height = BigDecimal.valueOf(item.getDouble("height")).floatValue();
                                top = BigDecimal.valueOf(item.getDouble("top")).floatValue();
                                bottom = BigDecimal.valueOf(item.getDouble("bottom")).floatValue();
                                left = BigDecimal.valueOf(item.getDouble("left")).floatValue();
                                right = BigDecimal.valueOf(item.getDouble("right")).floatValue();
                                rotate = (float) item.getDouble("rotate");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            ImageButton addImage = new ImageButton(getContext());

                            addImage.setId(count + 300);
                            count = count + 1;
                            addImage.setImageResource(R.drawable.addphoto);
                            addImage.setBackgroundColor(Color.TRANSPARENT);
                            PercentRelativeLayout.LayoutParams addImageLayoutParam = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
                            PercentLayoutHelper.PercentLayoutInfo addImageParams = addImageLayoutParam.getPercentLayoutInfo();
                            // Both size percents are a quarter of the mask's height fraction, and
                            // the margins centre the button on the mask. For left 0.1, width 0.4,
                            // top 0.2 and height 0.4, the size is 0.1, the left margin 0.3 - 0.05
                            // = 0.25 and the top margin 0.4 - 0.05 = 0.35.
                            addImageParams.leftMarginPercent = (float) ((left + width / 2) - ((height * 0.25) / 2));
                            addImageParams.topMarginPercent = (float) ((top + height / 2) - ((height * 0.25) / 2));
                            addImageParams.widthPercent = (float) (height * 0.25);
                            addImageParams.heightPercent = (float) (height * 0.25);
                            addImage.setLayoutParams(addImageLayoutParam);
                            addImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            addImage.setAdjustViewBounds(true);
                            addImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickImageForMask(view.getId() - 300);
                                }
                            });
                            refLayout.addView(addImage);
                            refLayout.invalidate();
                            refLayout.requestLayout();
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Fills the masks from the activity's list of picked photos, or opens the picker for
     * selectedMask when the list is empty. Mask i takes the i-th photo counted from the end, so
     * the newest pick lands in mask 1. With photos [a, b, c] and two masks, mask 1 gets c and mask
     * 2 gets b; masks beyond the list size are left alone.
     */
    public void loadSelectedImages() {
        PercentRelativeLayout refLayout = (PercentRelativeLayout) rootView.findViewById(R.id.referenceLayout);
        if (refLayout != null) {
            ArrayList<Uri> Images = ((MainActivity)getContext()).getSelectedImageUris();
            if (Images.size() == 0) {
                pickImageForMask(selectedMask);
            } else {
                for (int i = 1; i < nextLayoutId; i++) {
                    if (i - 1 < Images.size()) {
                        Uri suri = Images.get(Images.size() - i);
                        luneName = suri.getPath();
                        fileUris.set(i, suri);
                        // selectedMask, fileUris and luneName are set first because
                        // loadCurrentImage and addImageToMask read them.
                        selectedMask = i;
                        Bitmap chosenImage = loadCurrentImage();

                        addImageToMask(chosenImage, refLayout);
                    }
                }
            }

        }
    }

    /**
     * Refreshes the bottom palette for selectedImage. It adds the watermark view once when the
     * config requires it for non-premium users, rebuilds the filter thumbnails from the image, and
     * wires the tab, download and send cards. It runs again on every mask switch and new photo, so
     * the listeners are set again each time.
     */
    public void setupPalette(Bitmap selectedImage) {

        int dpImage = 0;
        PercentRelativeLayout refLayout = (PercentRelativeLayout) rootView.findViewById(R.id.referenceLayout);
        if (config.optString("wm").equals("true") && !settings.getPremium()) {
            // The id check keeps repeated calls from adding a second watermark view.
            if (getActivity().findViewById(R.id.i1000) == null) {

                int watermarkSize;
                int dpi = getResources().getDisplayMetrics().densityDpi;
                // Low, medium and high densities fall through to 50 dp, and all other densities
                // use 75 dp. Pixels are dp * density + 0.5, e.g. 75 * 2.0 + 0.5 gives 150 px on a
                // density-2 screen.
                switch (dpi) {
                    case (DisplayMetrics.DENSITY_LOW):

                    case (DisplayMetrics.DENSITY_MEDIUM):

                    case (DisplayMetrics.DENSITY_HIGH):
                        watermarkSize = 50;
                        break;
                    default:
                        watermarkSize = 75;
                        break;
                }
                float dp = watermarkSize;
                float scale = getContext().getResources().getDisplayMetrics().density;
                dpImage = (int) (dp * scale + 0.5f);
                settings.log("dp/px/dpi", scale + "/" + dpImage + "/" + getResources().getDisplayMetrics().densityDpi);


                ImageView watermark = new ImageView(getContext());
                watermark.setId(R.id.i1000);
                PercentRelativeLayout.LayoutParams watermarkViewParams = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
                PercentLayoutHelper.PercentLayoutInfo watermarkInfo = watermarkViewParams.getPercentLayoutInfo();

                watermark.setImageResource(R.drawable.watermark);
                watermarkViewParams.height = dpImage;
                watermarkViewParams.width = dpImage;
                watermarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                watermarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                watermark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                watermark.setAdjustViewBounds(true);
                watermark.setLayoutParams(watermarkViewParams);
                refLayout.addView(watermark);
            }
        }
        final PercentRelativeLayout palette = (PercentRelativeLayout) rootView.findViewById(R.id.palette);
        // With duplicate false, existing cards are kept and only their thumbnails and highlight
        // are refreshed.
        populateFilterCards(selectedImage,false);
        TextView removeAddsIAP = (TextView) palette.findViewById(R.id.removeAds);
        removeAddsIAP.setVisibility(View.GONE);
        if (settings.getPremium()) {
            removeAddsIAP.setVisibility(View.GONE);
        }
        removeAddsIAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeepLinkHandler deep = new DeepLinkHandler(getContext(), getContext().getString(R.string.deeplinkPrefix) + "removeAdsIAP");
            }
        });

        final TextView filterTextView = (TextView) palette.findViewById(R.id.filtersText);
        filterTextView.setTextColor(Color.CYAN);

        TextView frameTextView = (TextView) palette.findViewById(R.id.framesText);

        frameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView selectedTextView = (TextView) view;
                selectedTextView.setTextColor(Color.CYAN);
                filterTextView.setTextColor(Color.WHITE);
                TextView photoTextView = (TextView) palette.findViewById(R.id.photosText);
                photoTextView.setTextColor(Color.WHITE);
            }
        });


        final TextView photoTextView = (TextView) palette.findViewById(R.id.photosText);
        photoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView selectedTextView = (TextView) view;
                selectedTextView.setTextColor(Color.CYAN);
                filterTextView.setTextColor(Color.WHITE);
                // Photos replaces the holder's cards with the picked photos; those cards take the
                // same id range as the filter cards.
                populatePhotoCards(true);
            }
        });


        CardView downloadButton = (CardView) palette.findViewById(R.id.downloadCard);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                downloadButton.setForeground(getResources().getDrawable(R.drawable.ripple));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saves the composed frame when the selected mask already has its photo view (id
        // selectedMask + 200); otherwise it asks the user to add a photo.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity().findViewById(selectedMask + 200) != null) {

                    for (int i = 0; i < maskCount; i++) {
                        try {
                            c.a.a.a.b_2 stickerView = (c.a.a.a.b_2) getActivity().findViewById(i + 500);
                            stickerView.setShowDrawController(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Boolean viewRender = true;

                    int dpi = getResources().getDisplayMetrics().densityDpi;
                    switch (dpi) {
                        // low-density screens keep the view render path as well
                        case (DisplayMetrics.DENSITY_LOW):

                        case (DisplayMetrics.DENSITY_MEDIUM):

                        case (DisplayMetrics.DENSITY_HIGH):
                            break;
                        default:
                            break;
                    }

                    Bitmap renderedBitmap = null;
                    int downCompensator = 1;
                    if (viewRender) {

                        // The capture is the reference layout's drawing cache, so the saved image
                        // has the on-screen pixel size and includes every child view as shown.
                        refLayout.setDrawingCacheEnabled(true);

                        refLayout.setDrawingCacheQuality(android.view.View.DRAWING_CACHE_QUALITY_HIGH);

                        refLayout.buildDrawingCache();

                        // The cache bitmap belongs to the view, so it is copied before caching is
                        // switched off.
                        renderedBitmap = Bitmap.createBitmap(refLayout.getDrawingCache());
                        refLayout.setDrawingCacheEnabled(false);
                    } else {

                        renderedBitmap = renderFrame(2);
                        downCompensator = 2;
                    }

                    String outputFileName = "";

                    // The default name is a timestamp in the form lune-yyyy-MM-dd-HH-mm-ss.jpg. In
                    // verbose mode, the config's code, or else its luneName, names the file
                    // instead, so repeated saves of the same frame replace each other.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String dateExtension = sdf.format(new Date());
                    outputFileName = "lune-" + dateExtension + ".jpg";

                    if (settings.getVerbose()) {

                        String luneName = "", luneCode = "";
                        try {
                            luneName = config.optString("luneName");
                            luneCode = config.optString("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!luneCode.equals("") && luneCode != null) {
                            outputFileName = luneCode + ".jpg";
                        } else {
                            outputFileName = luneName + ".jpg";
                        }
                    }
                    try {
                        // get() waits for the background write, so savedFile is set, or is null
                        // after a failed write, before the checks below. Passing the inverse of
                        // sendPending chooses between the view message and the share screen.
                        savedFile = new SaveImageTask(renderedBitmap, outputFileName, downCompensator, !sendPending).execute().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    if (!(sendPending)) {

                        try {
                            // A failed save (no savedFile) is reported by SaveImageTask instead.
                            if (getView() != null && savedFile != null) {
                                Snackbar.make(getView(), getString(R.string.imageSavedMessage), Snackbar.LENGTH_LONG)
                                        .setAction("VIEW", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (getActivity() != null) {
                                                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
                                                    if (savedFile != null && getActivity() != null && !getActivity().isFinishing() && !currentFragment.isRemoving() && !currentFragment.isDetached() && currentFragment.isAdded() && savedFile.exists()) {
                                                        Uri imgUri = Uri.fromFile(savedFile);

                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(imgUri, "image/*");
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        })
                                        .show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An interstitial shows only when it is loaded, sharing is enabled,
                        // adPending is set and the download count before this one leaves remainder
                        // 1 modulo MainActivity.dadInterval; with an interval of 3 that is the
                        // 2nd, 5th and 8th download. Showing it turns settings.adsEnabled off, and
                        // any other outcome leaves adPending set for the next download.
                        if (downloadCount == 0 && settings.adsEnabled) {
                            adPending = true;
                        }
                        if (interstitialAd.isLoaded() && settings.shareEnabled && downloadCount % MainActivity.dadInterval == 1 && adPending) {
                            interstitialAd.show();
                            settings.adsEnabled = false;
                            adPending = false;
                        } else {
                            adPending = true;
                        }
                        downloadCount += 1;
                        String selectedFilterName = "";
                        // The applied filter's name is read from its card's label for the
                        // analytics events; if that card is not present, the name stays empty.
                        View filterCard = getActivity().findViewById(appliedFilterId);
                        if (filterCard != null) {
                            TextView fName = (TextView) filterCard.findViewById(R.id.filterName);
                            selectedFilterName = fName.getText().toString();
                        }

                        deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, "Filter download", "Filter - " + selectedFilterName, deviceUtils.getCountryCode(getContext()), false);
                        deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, "Download", luneType + " - " + config.optString("code"), deviceUtils.getCountryCode(getContext()), false);

                        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
                        analyticsHelper.addParam("LuneType", luneType);
                        analyticsHelper.addParam("LuneCode", config.optString("code"));
                        analyticsHelper.addParam("Language", deviceUtils.getLanguage(getContext()));
                        analyticsHelper.addParam("Country", deviceUtils.getCountryCode(getContext()));
                        analyticsHelper.addParam("Download","true");
                        analyticsHelper.addParam("Filter", selectedFilterName);
                        analyticsHelper.logEvent("view_item");



                    } else {
                        String selectedFilterName = "";
                        View filterCard = getActivity().findViewById(appliedFilterId);
                        if (filterCard != null) {
                            TextView fName = (TextView) filterCard.findViewById(R.id.filterName);
                            selectedFilterName = fName.getText().toString();
                        }
                        deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, "Filter Send", "Filter - " + selectedFilterName, deviceUtils.getCountryCode(getContext()), false);
                        deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, "Send", luneType + " - " + config.optString("code"), deviceUtils.getCountryCode(getContext()), false);

                        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
                        analyticsHelper.addParam("LuneType", luneType);
                        analyticsHelper.addParam("LuneCode", config.optString("code"));
                        analyticsHelper.addParam("Language", deviceUtils.getLanguage(getContext()));
                        analyticsHelper.addParam("Country", deviceUtils.getCountryCode(getContext()));
                        analyticsHelper.addParam("Filter", selectedFilterName);
                        analyticsHelper.logEvent("share");
                    }
                    // Reset here so a later direct download click saves and shows the message
                    // again.
                    sendPending = false;
                } else {
                    Snackbar.make(view, getString(R.string.addImage), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });


        CardView sendbutton = (CardView) palette.findViewById(R.id.sendCard);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                sendbutton.setForeground(getResources().getDrawable(R.drawable.ripple));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Send reuses the download path: it sets sendPending and clicks the download card, whose
        // save then opens the share screen instead of the view message.
        sendbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity().findViewById(selectedMask + 200) != null) {
                    try {
                        sendPending = true;
                        downloadButton.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(view, getString(R.string.addImage), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    /**
     * Puts the selected mask's photo on screen. It removes that mask's add-photo button, then
     * updates or creates the zoomable view n + 200 inside container n. The image shown is the
     * sourceBitmap field, which loadCurrentImage sets just before this call in loadSelectedImages;
     * the argument only gates the work through its null check. Afterwards it redraws the Pip blur,
     * refreshes the palette and re-applies the mask's saved filter.
     */
    public void addImageToMask(Bitmap sourceBitmap, PercentRelativeLayout refLayout) {
        settings.log("Function", "addImagetoMask");
        if (sourceBitmap != null) {
            PercentRelativeLayout layout = (PercentRelativeLayout) refLayout.findViewById(selectedMask);
            // Once the button is gone, a new photo for this mask comes through a long press on the
            // photo view.
            if (getActivity().findViewById(selectedMask + 300) != null) {
                ImageView vAddImg = (ImageView) getActivity().findViewById(selectedMask + 300);
                ((ViewGroup) vAddImg.getParent()).removeView(vAddImg);
            }

            if (getActivity().findViewById(selectedMask + 200) != null) {
                ((SubsamplingScaleImageView) layout.findViewById(selectedMask + 200)).setImage(ImageSource.bitmap(this.sourceBitmap));

            } else {
                //Create an editor imageview
                SubsamplingScaleImageView img = new SubsamplingScaleImageView(getContext());
                img.setId(selectedMask + 200);
                img.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {



                    @Override
                    public void onReady() {

                        settings.log("ImageReady", "Main Image Loaded");
                        // The tour hint appears at most once per fragment, because showTour is
                        // cleared afterwards, and only while the user has long-pressed fewer than
                        // twice and dismissed the hint fewer than five times.
                        if (longPressCount < 2 && showTour && tourCancelCount<5) {
                            if (tourView != null) {
                                tourView.cleanUp();
                            }

                            tourView = tourguide.tourguide.TourGuide.init(getActivity()).with(tourguide.tourguide.TourGuide.Technique.Click).setPointer(new tourguide.tourguide.Pointer()).setToolTip(
                                    new tourguide.tourguide.ToolTip().setTitle(getString(R.string.changeImage))
                                            .setDescription(getString(R.string.changeImageMessage))
                            ).setOverlay(new tourguide.tourguide.Overlay().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each dismissal is counted and saved, and onCreateView reads
                                    // the count back, so after five dismissals the hint no longer
                                    // appears in later sessions.
                                    tourCancelCount+=1;
                                    prefsEditor = MainActivity.prefs.edit();
                                    prefsEditor.putInt("tourCancelCounter", tourCancelCount);
                                    prefsEditor.apply();
                                    tourView.cleanUp();
                                }
                            })).playOn(layout);
                            showTour = false;
                        }
                    }

                    @Override
                    public void onImageLoaded() {
                    }

                    @Override
                    public void onPreviewReleased() {

                    }

                    @Override
                    public void onImageLoadError(Exception e) {
                    }

                    @Override
                    public void onTileLoadError(Exception e) {
                    }


                    @Override
                    public void onPreviewLoadError(Exception exception) {
                    }
                });

                // Touching another mask's photo switches selectedMask to it, restores that mask's
                // applied filter id, reloads its photo and rebuilds the palette from it. Returning
                // false lets the view still handle the touch for zoom and pan.
                img.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int bugId = view.getId() - 200;
                        if (selectedMask != bugId) {
                            selectedMask = bugId;
                            appliedFilterId = (appliedFilters.get(selectedMask) != null) ? appliedFilters.get(selectedMask) : 399;
                            // The selected mask's own photo becomes the source the filters use.
                            setupPalette(loadCurrentImage());
                        }
                        return false;
                    }
                });

                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press counts toward hiding the tour, tells the activity that no
                        // image is attached, vibrates for 100 ms and reopens the picker for this
                        // mask.
                        longPressCount += 1;
                        ((MainActivity)getContext()).setImageAttached(false);
                        prefsEditor = MainActivity.prefs.edit();
                        prefsEditor.putInt("LongPressCount", longPressCount);
                        prefsEditor.apply();
                        if (tourView != null) {
                            tourView.cleanUp();
                        }
                        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 100 milliseconds
                        v.vibrate(100);
                        pickImageForMask(view.getId() - 200);
                        return false;
                    }
                });
                img.setImage(ImageSource.bitmap(this.sourceBitmap));
                img.setMinimumScaleType(2);
                img.setZoomEnabled(true);
                img.setMaxScale(5f);
                // The id is set again after the listeners; the touch and long-press handlers get
                // the mask number from it by subtracting 200.
                img.setId(selectedMask + 200);
                img.setLayoutParams(new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT));
                layout.addView(img);
            }
            settings.log("LuneType", luneType);
            // For Pip frames, the photo cropped to baseBitmap's size goes into the hidden i10
            // view, and i100 is hidden until the blur finishes. With several masks only the last
            // mask (nextLayoutId - 1) triggers the blur: with two masks nextLayoutId is 3, so only
            // mask 2 blurs.
            if (luneType.equals("Pip")) {
                ImageView i100 = (ImageView) refLayout.findViewById(R.id.i100);
                ImageView i10 = (ImageView) getActivity().findViewById(R.id.i10);
                Bitmap b = this.sourceBitmap;
                b = Bitmap.createBitmap(scaleBitmap(b, baseBitmap.getHeight(), baseBitmap.getWidth(), true));
                i100.setVisibility(View.INVISIBLE);
                i10.setImageBitmap(b);
                if (nextLayoutId > 1) {
                    if (selectedMask == nextLayoutId - 1) {
                        loadBlurredBackground(i10, i100, null);
                    }
                } else {
                    loadBlurredBackground(i10, i100, null);
                }

            }
            // The palette is rebuilt from the new photo so the filter thumbnails preview it.
            setupPalette(this.sourceBitmap);
            appliedFilterId = (appliedFilters.get(selectedMask) != null) ? appliedFilters.get(selectedMask) : 399;
            settings.log("applied filter", appliedFilterId + "");
            // Restoring a filter other than ORIGINAL works by clicking its card, which runs the
            // normal filter path and updates the highlight.
            if(getActivity().findViewById(appliedFilterId) != null && appliedFilterId!=399){
                settings.log("applying filter", appliedFilterId + "");
                // The card is the applied one already, so the click must be forced.
                forceReapply = true;
                getActivity().findViewById(appliedFilterId).performClick();
            }
            ((MainActivity) getActivity()).imagePath = "";
        }
    }

    /**
     * Creates or refreshes one card per LUT filter plus an ORIGINAL card in the palette holder.
     * Thumbnails come from sourceBitmap cropped to 200 x 200, or from the default drawable when
     * sourceBitmap is null. Card i gets id 399 + i, so 399 is ORIGINAL and 400 + k shows filter k.
     * With duplicate true the holder is emptied first and every card is rebuilt.
     */
    public void populateFilterCards(Bitmap sourceBitmap, Boolean duplicate) {
        Bitmap defaultBitmap;
        if(sourceBitmap==null){
            defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.filterdefault);
        }else{
            defaultBitmap = scaleBitmap(Bitmap.createBitmap(sourceBitmap), 200, 200, true);
        }
        LutFilterList lut = new LutFilterList();

        PercentRelativeLayout palette = (PercentRelativeLayout) rootView.findViewById(R.id.palette);
        LinearLayout cardHolder = (LinearLayout) palette.findViewById(R.id.cardHolder);
        int dpi = getResources().getDisplayMetrics().densityDpi;

        float scale = getContext().getResources().getDisplayMetrics().density;
        int sideMargin = (int) (scale * 22 + 0.5f);
        // Card width is the screen width divided by 4.8, e.g. 1080 / 4.8 = 225 px, and each
        // thumbnail is 8 px shorter than it is wide.
        int cardWidth = (int) ((float) screenWidth / 4.8f);

        settings.log("card", "" + cardWidth + "/" + (cardWidth + sideMargin));

        if (cardHolder.getChildCount() > 0 && duplicate) {
            cardHolder.removeAllViews();
        }

        //plus +1 untuk original
        for (int i = 0; i < lut.getFilterCount() + 1; i++) {
            Bitmap nfilteredBitmap = Bitmap.createBitmap(defaultBitmap);

            if (getActivity().findViewById(i + 400 - 1) == null) {
                final View view = View.inflate(getContext(), R.layout.filter_cardview, null);

                view.setId(i + 400 - 1);
                CardView cardView = (CardView) view.findViewById(R.id.card_view);
                LinearLayout.LayoutParams cardviewParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                cardviewParams.width = cardWidth;
                cardView.setLayoutParams(cardviewParams);

                PercentRelativeLayout filterContainer = (PercentRelativeLayout) view.findViewById(R.id.cardContainer);
                FrameLayout.LayoutParams filterContainerParams = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();

                filterContainerParams.width = cardWidth;

                filterContainer.setLayoutParams(filterContainerParams);

                ImageView fImage = (ImageView) view.findViewById(R.id.filterImage);
                PercentRelativeLayout.LayoutParams fImageParams = (PercentRelativeLayout.LayoutParams) fImage.getLayoutParams();
                fImageParams.width = cardWidth;
                fImageParams.height = cardWidth - 8;
                fImage.setLayoutParams(fImageParams);
                fImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Thumbnail filters use plain execute, so they run one after another on the serial
                // executor.
                if (i > 0) {
                    FilterApplyTask task = new FilterApplyTask(fImage, nfilteredBitmap, i - 1);
                    task.execute();
                } else {
                    fImage.setImageBitmap(nfilteredBitmap);
                }

                TextView textView = (TextView) view.findViewById(R.id.filterName);

                PercentRelativeLayout.LayoutParams textViewParams = (PercentRelativeLayout.LayoutParams) textView.getLayoutParams();

                textViewParams.width = cardWidth;
                textView.setLayoutParams(textViewParams);
                if (i > 0) {
                    String filterName = lut.getFilterName(i - 1);
                    textView.setText(filterName);
                } else {
                    textView.setText("ORIGINAL");
                    textView.setTextColor(Color.CYAN);
                }
                // Low and medium densities share text size 10 through the fall-through, high uses
                // 12, and other densities keep the layout's size.
                switch (dpi) {
                    case (DisplayMetrics.DENSITY_LOW):

                    case (DisplayMetrics.DENSITY_MEDIUM):
                        textView.setTextSize(10);
                        break;
                    case (DisplayMetrics.DENSITY_HIGH):
                        textView.setTextSize(12);
                        break;
                    default:
                        break;

                }

                cardHolder.addView(view);

                // Plain views accept a foreground drawable only from API 23, hence the version
                // gate for the ripple.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        view.setForeground(getActivity().getResources().getDrawable(R.drawable.ripple));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cardHolder.setClickable(false);

                        // Clicking the card that is already applied does nothing unless
                        // forceReapply is set.
                        if (appliedFilterId != view.getId() || forceReapply) {
                            settings.log("Applied Filter", appliedFilterId + "");
                            if (getActivity().findViewById(selectedMask + 200) != null) {
                                settings.log("filenames", fileNames.toString());
                                settings.log("filenamemask", "" + selectedMask);
                                settings.log("filenameuris", fileUris.toString());

                                Bitmap fBitmap;
                                // The filter starts from the unfiltered photo: the cached
                                // sourceBitmap if it is usable, otherwise one reloaded for
                                // selectedMask.
                                if (EditorFragment.this.sourceBitmap != null && !EditorFragment.this.sourceBitmap.isRecycled()) {
                                    fBitmap = EditorFragment.this.sourceBitmap;
                                } else {
                                    fBitmap = loadCurrentImage();
                                }

                                PercentRelativeLayout referenceLayout = (PercentRelativeLayout) getActivity().findViewById(selectedMask);
                                SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) referenceLayout.findViewById(selectedMask + 200);
                                // Zoom and centre are saved before the image changes and restored
                                // afterwards, so switching filters keeps the user's framing.
                                Float scale = imageView.getScale();
                                PointF center = imageView.getCenter();
                                // Card 399 (ORIGINAL) gives a negative filter index and shows the
                                // photo directly. The other cards filter on the thread pool, so
                                // the work does not queue behind the serial thumbnail tasks.
                                if (view.getId() - 400 >= 0) {

                                    FilterApplyTask task = new FilterApplyTask(imageView, fBitmap, view.getId() - 400);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    imageView.setImage(ImageSource.bitmap(fBitmap));
                                    // For Pip frames the blur is redone from the unfiltered photo
                                    // and masked by baseBitmap into i100.
                                    if (luneType.equals("Pip")) {
                                        ImageView b = (ImageView) getActivity().findViewById(R.id.i100);
                                        ImageView i10 = (ImageView) getActivity().findViewById(R.id.i10);
                                        i10.setImageBitmap(Bitmap.createBitmap(scaleBitmap(fBitmap, baseBitmap.getHeight(), baseBitmap.getWidth(), true)));
                                        jp.wasabeef.blurry.Blurry.with(getContext()).radius(10).sampling(8).capture(i10).getAsync(blurred -> {
                                            // BlurTask.Callback is not public in Blurry 4, so a lambda stands for it
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurred);
                                                applyMask(bitmapDrawable.getBitmap(), baseBitmap, b, 0, 0, 1);
                                                i10.setVisibility(View.INVISIBLE);

                                        });
                                    }
                                }
                                imageView.setScaleAndCenter(scale, center);
                                TextView oriTextView = (TextView) getActivity().findViewById(appliedFilterId).findViewById(R.id.filterName);
                                oriTextView.setTextColor(Color.WHITE);
                                TextView txtView = (TextView) view.findViewById(R.id.filterName);
                                txtView.setTextColor(Color.CYAN);

                                // The new id is stored per mask so that switching masks or loading
                                // a new photo can restore it.
                                appliedFilterId = view.getId();
                                forceReapply = false;
                                appliedFilters.set(selectedMask, appliedFilterId);
                            } else {
                                Snackbar.make(view, getString(R.string.addImage), Snackbar.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        cardHolder.setClickable(true);
                    }
                });
            } else {
                View view = getActivity().findViewById(i + 400 - 1);

                ImageView fImage = (ImageView) view.findViewById(R.id.filterImage);
                TextView txtView = (TextView) view.findViewById(R.id.filterName);
                // i + 399 is this card's id, so only the applied card stays highlighted.
                if (i + 399 == appliedFilterId) {
                    txtView.setTextColor(Color.CYAN);
                } else {
                    txtView.setTextColor(Color.WHITE);
                }
                // Without a photo in the selected mask, the cards show only the unfiltered
                // thumbnail.
                if (getActivity().findViewById(selectedMask + 200) == null) {
                    fImage.setImageBitmap(nfilteredBitmap);
                } else {
                    if (i > 0) {

                        FilterApplyTask task = new FilterApplyTask(fImage, nfilteredBitmap, i - 1);
                        task.execute();
                    } else {
                        fImage.setImageBitmap(nfilteredBitmap);
                    }
                }
                fImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

        }

    }

    /**
     * Offers printing of the saved image. A dialog shows one of two sample product pictures at
     * random, and both the PRINT button and a tap on the picture hand the uri to the print SDK.
     * The button icon can be set only after show(), once the dialog has created its buttons.
     */
    public void showPrintDialog(final Uri uri) {
        int[] previews = {R.drawable.mug, R.drawable.mobilecover};
        final AlertDialog printDialog;
        int quoteNo = new Random().nextInt(previews.length);
        int randomPreview = previews[quoteNo];
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater mInflater = ((MainActivity)getContext()).getLayoutInflater();
        View view = mInflater.inflate(R.layout.frame_alert_preview, null);
        final ImageView preview = (ImageView) view.findViewById(R.id.preview);
        builder.setView(view);

        preview.setImageResource(randomPreview);
        builder.setPositiveButton("  PRINT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                com.ralvotro.picsdreamsdk.util.PrintSdk.getInstance().setImage(uri).start(getContext());
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        printDialog = builder.create();
        printDialog.show();

        TextView yesButton = printDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.orderprint_black_icon, 0, 0, 0);


        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                com.ralvotro.picsdreamsdk.util.PrintSdk.getInstance().setImage(uri).start(getContext());
                if (printDialog.isShowing())
                    printDialog.dismiss();
            }
        });

    }

    /**
     * Blurs whatever i10 shows (radius 10, sampling 8) and masks the result with baseBitmap in
     * DST_IN mode. The blur therefore appears only where the base is still opaque, outside the
     * photo holes; the result is shown in i100 and becomes the new baseBitmap. The work runs only
     * when mBitmap is null, and a null blur result retries the whole capture.
     */
    public void loadBlurredBackground(final ImageView i10, final ImageView i100, Bitmap mBitmap) {
        if (mBitmap == null) {
            try {
                jp.wasabeef.blurry.Blurry.with(getContext()).radius(10).sampling(8).capture(i10).getAsync(blurred -> {
                    // BlurTask.Callback is not public in Blurry 4, so a lambda stands for it
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurred);

                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null) {
                            applyMask(bitmap, baseBitmap, i100, 0, 0, 1);
                            i10.setVisibility(View.INVISIBLE);
                            i100.setVisibility(View.VISIBLE);
                        } else {
                            loadBlurredBackground(i10, i100, null);
                        }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the palette holder with cards for the picked photos, each decoded from its uri and
     * cropped to cardWidth by 1.2 x cardWidth, e.g. 240 x 288 on a 1080 px screen. Cards take ids
     * 399 + i like the filter cards, so a card is added only where no view with that id exists;
     * with duplicate true the holder is cleared first. Photos that fail to open or decode are
     * skipped.
     */
    public void populatePhotoCards(Boolean duplicate) {

        PercentRelativeLayout palette = (PercentRelativeLayout) getActivity().findViewById(R.id.palette);
        ArrayList<Uri> faceResources = ((MainActivity)getContext()).getSelectedImageUris();
        LinearLayout cardHolder = (LinearLayout) getActivity().findViewById(R.id.cardHolder);


        int cardWidth;
        cardWidth = (int) (screenWidth / 4.5);

        if (cardHolder.getChildCount() > 0 && duplicate) {
            cardHolder.removeAllViews();
        }


        for (int i = 0; i < faceResources.size(); i++) {
            Bitmap nfilteredBitmap = null;
            try {
                Uri image = faceResources.get(i);
                InputStream photoStream = getContext().getContentResolver().openInputStream(image);
                nfilteredBitmap = BitmapFactory.decodeStream(photoStream);
                photoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(nfilteredBitmap!=null) {
                nfilteredBitmap = scaleBitmap(nfilteredBitmap, (int) (cardWidth * 1.2), cardWidth, true);

                if (getActivity().findViewById(i + 400 - 1) == null) {
                    final View view = View.inflate(getContext(), R.layout.photos_cardview, null);

                    view.setId(i + 400 - 1);
                    CardView cardView = (CardView) view.findViewById(R.id.card_view);
                    LinearLayout.LayoutParams cardviewParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                    cardviewParams.width = cardWidth;
                    cardviewParams.height = (int) (cardWidth * 1.2);
                    cardView.setLayoutParams(cardviewParams);

                    PercentRelativeLayout fContainer = (PercentRelativeLayout) view.findViewById(R.id.cardContainer);
                    FrameLayout.LayoutParams fContainerParams = (FrameLayout.LayoutParams) fContainer.getLayoutParams();

                    fContainerParams.width = cardWidth;
                    fContainerParams.height = (int) (cardWidth * 1.2);

                    fContainer.setLayoutParams(fContainerParams);

                    ImageView fImage = (ImageView) view.findViewById(R.id.photoImage);
                    PercentRelativeLayout.LayoutParams fImageParams = (PercentRelativeLayout.LayoutParams) fImage.getLayoutParams();
                    fImageParams.width = cardWidth;
                    fImageParams.height = (int) (cardWidth * 1.2);

                    fImage.setLayoutParams(fImageParams);

                    fImage.setImageBitmap(nfilteredBitmap);
                    fImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    cardHolder.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(getContext(), "WTD?", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        }

    }

    /**
     * Returns the rotation in degrees named by the file's EXIF orientation: 90, 180 or 270.
     * Normal, flipped and unset values give 0, and so does a file that cannot be read.
     */
    public int readExifRotation(String myFilePath) {

        int orientation = 0;
        File file = new File(myFilePath);

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());

            int exifOrient = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrient) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }


        return orientation;

    }

    /**
     * Request code 1 (storage) runs into the camera case, so when the first result is granted,
     * both storage and camera states are marked granted and the picker opens for selectedMask.
     * Request code 2 marks only the camera state and opens the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    settings.log("Ext. Permission", "Granted");
                    permissionHelper.readStoragePermissionState = PackageManager.PERMISSION_GRANTED;
                    permissionHelper.writeStoragePermissionState = PackageManager.PERMISSION_GRANTED;

                }
                // falls through to the camera permission check
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    settings.log("Camera Permission", "Granted");
                    permissionHelper.cameraPermissionState = PackageManager.PERMISSION_GRANTED;

                    pickImageForMask(selectedMask);
                }
            }

        }
    }

    /**
     * A successful pick appends the uri to the activity's shared list and refills the masks
     * through loadSelectedImages, which maps the newest uri to mask 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==imageRequestCode){
            if(resultCode== Activity.RESULT_OK){
                if (data.getData() != null) {
                    try {
                        Uri mImageUri = data.getData();
                        ArrayList<Uri> selectedImages = ((MainActivity)getContext()).getSelectedImageUris();
                        selectedImages.add(mImageUri);
                        ((MainActivity)getContext()).setSelectedImageUris(selectedImages);
                        loadSelectedImages();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The activity's image path goes to preferences with commit, which writes before returning.
     * The mask selection, filters and uris go into a nested bundle that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (!((MainActivity)getActivity()).imagePath.isEmpty()) {
            prefsEditor = MainActivity.prefs.edit();
            prefsEditor.putString("filename", ((MainActivity)getActivity()).imagePath);
            prefsEditor.commit();
        }

        settings.log("EditorFragment Instance", "Saved");
        Bundle current = new Bundle();

        current.putInt("selectedMask", selectedMask);
        current.putIntegerArrayList("appliedfilters", appliedFilters);
        current.putStringArrayList("filenames", fileNames);
        current.putParcelableArrayList("filenameuris", fileUris);

        outState.putBundle("savedValues", current);


        super.onSaveInstanceState(outState);
    }

    /**
     * The tour overlay is removed when the fragment stops so it does not stay over the next
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tourView != null) {
            tourView.cleanUp();
        }
    }

    /**
     * Requests a new interstitial; the close listener calls this so an ad can be ready for a later
     * download.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the photo for selectedMask from fileUris through BitmapLoader, with luneName as its
     * extra argument, stores it in sourceBitmap and returns it; any exception yields null.
     */
    public Bitmap loadCurrentImage() {
        Bitmap b;
        try {
            Uri mImageUri = fileUris.get(selectedMask);
            BitmapLoader imageLoader = new BitmapLoader(getContext(), mImageUri, luneName);
            sourceBitmap = imageLoader.getBitmap();
            b = sourceBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Settings and utils are created before any view work, since onCreateView and the helpers log
     * and track through them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(getContext());
        deviceUtils = new AppUtils();
    }

    /**
     * Returns the cached rootView when it exists, so the editor is built only once per fragment
     * instance. The first call measures the screen, reads the counters and the frame config from
     * the arguments, logs analytics and runs buildEditorLayout. Saved per-mask lists are restored
     * on every call, an interstitial is created and loaded each time, and any exception yields a
     * null view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;


            try {

                super.onCreate(savedInstanceState);
                try {
                    imageUrlPrefix = getContext().getString(R.string.imageurlPrefix);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Missing lists fall back to ten-slot defaults that match the field initialisers.
                if (savedInstanceState != null) {
                    if (savedInstanceState.containsKey("savedValues")) {
                        Bundle current = savedInstanceState.getBundle("savedValues");
                        selectedMask = current.getInt("selectedMask", 1);
                        appliedFilters = (current.getIntegerArrayList("appliedfilters")) != null ? current.getIntegerArrayList("appliedfilters") : new ArrayList<Integer>(Collections.nCopies(10, 399));
                        fileNames = (current.getStringArrayList("filenames")) != null ? current.getStringArrayList("filenames") : new ArrayList<String>(Collections.nCopies(10, ""));
                        fileUris = (current.getParcelableArrayList("filenameuris")) != null ? current.getParcelableArrayList("filenameuris") : new ArrayList<Uri>(Collections.nCopies(10, null));
                    }
                }


                interstitialAd = new InterstitialAd(getContext());
                interstitialAd.setAdUnitId(getString(R.string.interstitialId));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
                // Closing the ad shows the saved-image message with a VIEW action for savedFile,
                // then requests the next ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        try {
                            if (getView() != null && savedFile != null) {
                                Snackbar.make(getView(), getString(R.string.imageSavedMessage), Snackbar.LENGTH_LONG)
                                        .setAction("VIEW", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (getActivity() != null) {
                                                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
                                                    // VIEW opens the file only while the activity and
                                                    // the current fragment are still live and the file
                                                    // still exists.
                                                    if (savedFile != null && getActivity() != null && !getActivity().isFinishing() && !currentFragment.isRemoving() && !currentFragment.isDetached() && currentFragment.isAdded() && savedFile.exists()) {
                                                        Uri imgUri = Uri.fromFile(savedFile);

                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(imgUri, "image/*");
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        })
                                        .show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadInterstitialAd();
                    }
                });
                if (rootView == null) {
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    screenWidth = size.x;
                    screenHeight = size.y;
                    imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    permissionHelper = new PermissionHelper(((MainActivity)getActivity()));
                    longPressCount = MainActivity.prefs.getInt("LongPressCount", 0);
                    tourCancelCount = MainActivity.prefs.getInt("tourCancelCounter", 0);
                    Bundle bundle = this.getArguments();
                    if (bundle != null) {
                        try {
                            // The "json" argument holds the whole frame config; luneType selects
                            // the Pip paths, and luneName seeds the loader argument.
                            config = new JSONObject(bundle.getString("json", null));

                            luneName = config.optString("luneName");
                            luneType = config.opt("luneType").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
                        analyticsHelper.addParam("FramesPage", "Opened");
                        analyticsHelper.addParam("Language",deviceUtils.getLanguage(getContext()));
                        analyticsHelper.addParam("Country",deviceUtils.getCountryCode(getContext()));
                        analyticsHelper.addParam("LuneType", luneType);
                        analyticsHelper.addParam("LuneCode", config.optString("code"));
                        analyticsHelper.logEvent("view_item");
                        rootView = inflater.inflate(R.layout.editor, container, false);

                        try {
                            rootView = buildEditorLayout(rootView);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                    }
                    String eventName = luneType + " - " + config.optString("code");
                    deviceUtils.trackEvent(getContext(), MainActivity.analyticsTracker, "Frame", eventName, deviceUtils.getCountryCode(getContext()), true);
                }
                view = rootView;

            }catch (Exception e){
                e.printStackTrace();
            }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Picked photos are placed, or the picker is opened when there are none, once the view
        // exists.
        if(rootView!=null){

            loadSelectedImages();
        }
    }

    /**
     * Applies LUT filter maskIndex to a bitmap in the background and puts the result into either a
     * thumbnail ImageView or the zoomable editor view. Views are held through weak references, and
     * the work is skipped when no view with the stored id remains in the activity. Only the editor
     * variant shows a progress dialog.
     */
    class FilterApplyTask extends AsyncTask<Integer, Integer, Bitmap> {

        private Bitmap resultSource;
        private WeakReference<ImageView> viewRef = null;
        private WeakReference<SubsamplingScaleImageView> editorViewRef = null;
        ProgressDialog progressDialog;
        /**
         * Filter index handed to LutFilterList.applyFilter.
         */
        private int maskIndex = 0;
        private int viewId;

        public FilterApplyTask(ImageView editorView, Bitmap source, int mask) {
            try {
                viewRef = new WeakReference<ImageView>(editorView);
                viewId = editorView.getId();
                resultSource = source;
                maskIndex = mask;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public FilterApplyTask(SubsamplingScaleImageView editorView, Bitmap source, int mask) {
            try {
                editorViewRef = new WeakReference<SubsamplingScaleImageView>(editorView);
                viewId = editorView.getId();
                resultSource = source;
                maskIndex = mask;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (editorViewRef != null) {

                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.applyingFilter));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();

            }
        }

        /**
         * Filtering runs only while a view with viewId is still in the activity; a failure returns
         * null, so onPostExecute leaves the view unchanged.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap filteredBitmap = null;
            try {
                if (getActivity() != null) {
                    if (getActivity().findViewById(viewId) != null) {
                        filteredBitmap = new LutFilterList().applyFilter(getContext(), resultSource, maskIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap filteredBitmap) {

            try {
                if (getActivity() != null) {
                    if (getActivity().findViewById(viewId) != null) {
                        if (filteredBitmap != null) {
                            if (viewRef != null) {
                                ImageView imageView = viewRef.get();
                                if (imageView != null) {
                                    imageView.setImageBitmap(filteredBitmap);
                                }
                            } else {
                                // The editor variant keeps the user's zoom and centre across the
                                // new image and, for Pip frames, redoes the background blur from
                                // the filtered photo.
                                SubsamplingScaleImageView editorView = editorViewRef.get();
                                if (editorView != null) {
                                    Float scale = editorView.getScale();
                                    PointF center = editorView.getCenter();
                                    editorView.setImage(ImageSource.bitmap(filteredBitmap));
                                    editorView.setScaleAndCenter(scale, center);
                                    if (luneType.equals("Pip")) {
                                        ImageView b = (ImageView) getActivity().findViewById(R.id.i100);
                                        ImageView i10 = (ImageView) getActivity().findViewById(R.id.i10);
                                        i10.setImageBitmap(Bitmap.createBitmap(scaleBitmap(filteredBitmap, baseBitmap.getHeight(), baseBitmap.getWidth(), true)));
                                        jp.wasabeef.blurry.Blurry.with(getContext()).radius(10).sampling(8).capture(i10).getAsync(blurred -> {
                                            // BlurTask.Callback is not public in Blurry 4, so a lambda stands for it
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurred);
                                                applyMask(bitmapDrawable.getBitmap(), baseBitmap, b, 0, 0, 1);
                                                i10.setVisibility(View.INVISIBLE);


                                        });

                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Dismiss progress
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        handler.removeCallbacks(this);
                    } else if (progressDialog != null) {
                        handler.postDelayed(this, 100);
                        settings.log("Runnable", " : Running");
                    }
                }
            }, 300);

        }
    }

    /**
     * Writes a bitmap as a JPEG into the album folder under the public Pictures directory. The
     * media scanner then indexes it, and on the main thread the task offers printing plus either a
     * VIEW message or the share screen.
     */
    class SaveImageTask extends AsyncTask<Void, Integer, File> {

        private Bitmap bitmap;
        private String fileName;
        private Boolean openAfterSave;

        /**
         * The bitmap is resized by divisor up front on the calling thread, e.g. 1440 x 2160 with
         * divisor 2 becomes 720 x 1080; with divisor 1 it is redrawn at the same size.
         */
        public SaveImageTask(Bitmap bitmap, String fileName, int divisor, Boolean open) {
            super();

            this.fileName = fileName;

            bitmap = scaleBitmap(bitmap, bitmap.getHeight() / divisor, bitmap.getWidth() / divisor, false);


            this.bitmap = bitmap;
            openAfterSave = open;
        }

        /**
         * Quality 100 keeps the most detail; any failure while opening, writing or closing the
         * file returns null.
         */
        protected File doInBackground(Void... voids) {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumFolder + File.separator);
            // mkdirs creates Pictures/LUNE when needed, and FileOutputStream replaces any existing
            // file of the same name.
            file.mkdirs();
            file = new File(file, fileName);

            OutputStream fOut = null;

            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file = null;
                    }
                }
            }

            // A failed write returns null, so callers can tell whether the save succeeded.
            return file;
        }

        protected void onPostExecute(final File file) {
            super.onPostExecute(file);
            // Nothing was written, so there is nothing to scan, offer or send.
            if (file == null) {
                Snackbar.make(getView(), getString(R.string.imageNotSavedMessage), Snackbar.LENGTH_LONG).show();
                bitmap.recycle();
                return;
            }
            // Scanning gives the image a content uri, which the print dialog, the VIEW action and
            // the share screen all use.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {
                            settings.log("ExternalStorage", "Scanned " + path + ":");
                            settings.log("ExternalStorage", "-> uri=" + uri);
                            // The scan callback can arrive off the main thread, so the dialog, the
                            // message and the share screen are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed scan gives no uri to offer, view or send.
                                    if (uri == null) {
                                        Snackbar.make(getView(), getString(R.string.imageNotSavedMessage), Snackbar.LENGTH_LONG).show();
                                        return;
                                    }
                                    showPrintDialog(uri);

                                    // openAfterSave true (a download) shows the saved message.
                                    // False (a send) replaces the editor with a ShareFragment
                                    // holding the uri, on the back stack so Back returns to the
                                    // editor.
                                    if (openAfterSave) {
                                        Snackbar.make(getView(), getString(R.string.imageSavedMessage), Snackbar.LENGTH_LONG)
                                                .setAction("VIEW", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Intent httpIntent = new Intent();
                                                        httpIntent.setAction(Intent.ACTION_VIEW);
                                                        httpIntent.setDataAndType(uri, "image/*");
                                                        startActivity(httpIntent);
                                                    }
                                                })
                                                .show();

                                    } else {
                                        ShareFragment shareFragment = new ShareFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("uri", uri.toString());
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        shareFragment.setArguments(bundle);
                                        transaction.replace(R.id.fragment_switch, shareFragment);
                                        transaction.addToBackStack("EditorFragment");
                                        transaction.commit();
                                    }
                                }
                            });
                        }
                    });

            // The bitmap is recycled once the scan is requested; the scan callback works from the
            // file's uri, not from the bitmap.
            bitmap.recycle();

        }
    }

    /**
     * Writes a bitmap as a JPEG at quality 99 to a tmp folder inside the album folder, named tmp_
     * plus a yyyyMMdd_HHmmss timestamp. The File is returned whatever happened while writing, and
     * errors are only printed.
     */
    public class TempSaveTask extends AsyncTask<Void, Boolean, File> {

        private Bitmap bitmap;

        public TempSaveTask(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;

        }

        protected File doInBackground(Void... voids) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "tmp_" + timeStamp + ".jpg";
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File sDirectory = new File(root + File.separator + albumFolder + File.separator + "tmp" + File.separator);

            sDirectory.mkdirs();

            File file = new File(sDirectory, fileName);


            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fOut);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return file;
        }
    }



}
