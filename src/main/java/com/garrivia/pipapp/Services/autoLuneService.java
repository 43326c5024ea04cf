/*
 * Runs as a scheduled job that finds the newest gallery photo with a detected face, lays a cached
 * frame's layers over it and inserts the result into the media store. onStartJob only posts the
 * JobParameters to a handler on a private HandlerThread. handleMessage shows date and country
 * toasts, then calls findLatestPhoto (which runs countFaces per photo), loadFrameData and
 * saveFramedBitmap. saveFramedBitmap composes through composeFrame and scaleBitmap and hands the
 * bitmap to ImageInsertTask. jobFinished ends the job at the end of that message, whether or not a
 * photo or frame was found, and onStopJob drops a message not yet handled.
 */
package com.garrivia.pipapp.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.CacheDownloadManager;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.models.Frame;
import com.garrivia.pipapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class autoLuneService extends JobService {

    private String baseUrl = "http://cdn.example/frames/";

    /**
     * All the work below runs on this thread's looper, off the main thread; the toasts need a
     * looper, which it has.
     */
    private HandlerThread worker = new HandlerThread("AutoLune");
    {
        // Instance initializers run in textual order, so the thread starts here before the handler
        // field below asks for its looper. getLooper on a thread that has not started would return
        // null.
        worker.start();
    }
    /**
     * onStartJob is the only sender: each message has what 1 and a JobParameters in obj. The
     * callback returns true, so no further handling runs for the message.
     */
    private Handler handler = new Handler(worker.getLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Log.e("AutoLune", "Task Executing");
            Toast.makeText(getApplicationContext(), "Task Executed", Toast.LENGTH_SHORT).show();

            showInfoToasts();
            Bitmap latestPhoto = findLatestPhoto();
            Frame luneFrame;
            if (latestPhoto != null) {
                luneFrame = loadFrameData();
                if (luneFrame != null) {
                    Log.e("frame object", luneFrame.toString());
                    saveFramedBitmap(latestPhoto, luneFrame);
                }
            }

            // false tells the scheduler not to reschedule, so the next run has to come from
            // AutoLuneScheduler again.
            jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });

    /**
     * Returns the number of entries in faces. Returns 0 when detector.isOperational() is false or nothing is
     * found.
     */
    private int countFaces(Bitmap bitmap) {
        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(this.getApplicationContext())
                .setTrackingEnabled(false)
                .setLandmarkType(1)
                .setClassificationType(0)
                .build();

        com.google.android.gms.vision.Frame mFrame;
        SparseArray faces = null;

        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame.Builder frameBuilder = new com.google.android.gms.vision.Frame.Builder();
            frameBuilder.setBitmap(bitmap);
            mFrame = frameBuilder.build();

            //get the faces from the detector using the frame
            faces = detector.detect(mFrame);

            //release memory associated with the detector
            detector.release();
        }

        if (faces != null && faces.size() > 0) {
            Context context = getApplicationContext();
            Toast.makeText(context, faces.size() + " Faces detected", Toast.LENGTH_SHORT).show();
            return faces.size();
        }

        return 0;
    }

    private void saveFramedBitmap(Bitmap bitmap, Frame frame) {

        Context context = getApplicationContext();
        initImageLoader();
        Bitmap luneBitmap = composeFrame(bitmap, frame);
        ImageInsertTask insertTask = new ImageInsertTask(context);
        insertTask.execute(luneBitmap);
    }

    private Frame loadFrameData() {
        Context context = getApplicationContext();
        JsonCache jsonCacheManager = JsonCache.getInstance(context);

        // Frames come from the JSON cached under the key "Daily Specials". When nothing is cached,
        // the method returns null without parsing.
        String jsonStr = jsonCacheManager.getJson("Daily Specials");
        ArrayList<Frame> frames = new ArrayList<Frame>();

        if (jsonStr != null) {
            try {
                JSONArray framesList = new JSONArray(jsonStr);

                // Each entry becomes a Frame that keeps its raw JSONObject through setJson.
                // composeFrame later reads that object for its layer keys and their positions.
                for (int i = 0; i < framesList.length(); i++) {
                    JSONObject frame = framesList.optJSONObject(i);
                    Frame luneFrame = new Frame();
                    luneFrame.setJson(frame);
                    luneFrame.setCategory(frame.optString("luneCategory"));
                    luneFrame.setGeo(frame.optString("luneGeo"));
                    luneFrame.setLang(frame.optString("luneLang"));
                    luneFrame.setImage(frame.optString("luneImg"));
                    luneFrame.setType(frame.optString("luneType"));
                    luneFrame.setName(frame.optString("luneName"));
                    // Unlike the opt calls around it, getJSONArray throws when "keys" is missing.
                    // The catch below then returns null for the whole list.
                    luneFrame.setKeys(frame.getJSONArray("keys"));
                    luneFrame.setCode(frame.optString("code"));
                    luneFrame.setWatermark(frame.optString("wm"));
                    luneFrame.setPreview(frame.optString("lunePreview"));
                    frames.add(luneFrame);
                }

                // Returns the entry at index 12. A list with 12 or fewer entries throws
                // IndexOutOfBoundsException, which the catch turns into null.
                return frames.get(12);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks the external image store newest first by DATE_TAKEN, decoding each file at full size
     * and running face detection on it. Returns the first decoded bitmap with at least one face,
     * or null when no row qualifies or the query gives no cursor.
     */
    private Bitmap findLatestPhoto() {
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Context context = getApplicationContext();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String sortOrder = android.provider.MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);

        Bitmap faceBitmap = null;

        // newest photo that contains at least one face
        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                File imageFile = new File(filePath);
                String imagePath = imageFile.getAbsolutePath();
                Bitmap decodedBitmap = BitmapFactory.decodeFile(imagePath);
                // A file that does not decode has no face to find.
                int count = decodedBitmap != null ? countFaces(decodedBitmap) : 0;
                if (count > 0) {
                    Log.e("AutoLune", filePath);
                    Toast.makeText(context, "Latest Photo : -" + filePath, Toast.LENGTH_SHORT).show();
                    faceBitmap = decodedBitmap;
                    break;
                }
                // moveToNext returns false past the last row, which ends the scan with faceBitmap
                // still null.
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return faceBitmap;
    }

    private String currentTimestamp() {
        // Gives "dd.MM.yyyy-HH:mm". Date and time come from one clock read.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
        Date now = Calendar.getInstance().getTime();
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String strTime = sdfTime.format(now);
        return strDate + "-" + strTime;
    }

    /**
     * Returns the network country code and the SIM country code joined by a bar, such as "us|us".
     */
    private String networkAndSimCountry() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tManager.getNetworkCountryIso() + "|" + tManager.getSimCountryIso();
    }


    /**
     * Draws the bitmap onto a new transparent wantedWidth by wantedHeight canvas, centered and
     * with its aspect ratio kept. With fill, the larger axis scale is used, so the image covers
     * the canvas and is cropped. Otherwise the smaller one is used, so the image fits inside with
     * transparent borders. Note that height comes before width in the parameters.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth, Boolean fill) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float xScale = ((float) wantedWidth) / bitmapWidth;
        float yScale = ((float) wantedHeight) / bitmapHeight;
        if (fill) {
            // After the first line xScale already holds the chosen value, so the second line
            // copies it and both axes share one scale.
            xScale = Math.max(xScale, yScale);
            yScale = Math.max(xScale, yScale);
        } else {
            xScale = Math.min(xScale, yScale);
            yScale = Math.min(xScale, yScale);
        }
        float scaledWidth = xScale * bitmapWidth;
        float scaledHeight = yScale * bitmapHeight;

        // Example in fit mode: a 400x200 bitmap into 100x100 gives scales 0.25 and 0.5. The
        // minimum, 0.25, draws it at 100x50, with left 0 and top 25.
        float left = (wantedWidth - scaledWidth) / 2;
        float top = (wantedHeight - scaledHeight) / 2;


        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, null, targetRect, paint);
        return output;
    }

    /**
     * Returns a copy of the original with the frame's cached layers drawn over it, at the same
     * size as the original. The frame JSON's "keys" array names the layers. Each name is looked up
     * in the same JSON for the layer's fractional size and offsets, and read as an image file from
     * the CacheDownloadManager cache directory.
     */
    public Bitmap composeFrame(Bitmap original, Frame luneFrame) {
        Context context = getApplicationContext();
        AppSettings settings = new AppSettings(context);
        AppUtils deviceUtils = new AppUtils();
        CacheDownloadManager cacheDownloadManager = new CacheDownloadManager(context);
        File directory = cacheDownloadManager.getCacheDirectory();


        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();


        // Layer sizes are fractions of the shorter side, while offsets are fractions of the full
        // width or height.
        int squareLength = originalWidth <= originalHeight ? originalWidth : originalHeight;


        Bitmap compositeImage = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);

        Canvas compositeCanvas = new Canvas(compositeImage);
        Bitmap outputImage = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputImage);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        compositeCanvas.drawBitmap(original, 0, 0, paint);
        JSONArray keysArray = null;

        try {
            keysArray = luneFrame.getJson().getJSONArray("keys");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String key;

        // Index 0 of keys is never drawn. Layers are drawn in array order, so later keys land on
        // top.
        for (int i = 1; i < keysArray.length(); i++) {

            key = null;

            try {
                key = keysArray.get(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Skips a key whose part before "**" is "mask", and also the plain key "mask".
            if (key.split("\\*\\*")[0].equals("mask")) {
                continue;
            }

            JSONObject props = luneFrame.getJson().optJSONObject(key);
            // A missing property stops the reads at that point. The values read so far stay, and
            // the rest keep 0.
            Float dwidth = 0.00f, dheight = 0.00f, dtop = 0.00f, dbottom = 0.00f, dleft = 0.00f, dright = 0.00f, dangle = 0.00f;
            try {
                dwidth = BigDecimal.valueOf(props.getDouble("width")).floatValue();
                dheight = BigDecimal.valueOf(props.getDouble("height")).floatValue();
                dtop = BigDecimal.valueOf(props.getDouble("top")).floatValue();
                dbottom = BigDecimal.valueOf(props.getDouble("bottom")).floatValue();
                dleft = BigDecimal.valueOf(props.getDouble("left")).floatValue();
                dright = BigDecimal.valueOf(props.getDouble("right")).floatValue();
                dangle = (float) props.getDouble("rotate");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Premium users get the frame without the layer keyed lune-watermark_png.
            if (settings.getPremium() && key.equals("lune-watermark_png")) {
                continue;
            }

            // The cache file name is the key with spaces turned into underscores, passed through
            // AppUtils.toWebpUrl.
            String fileName = deviceUtils.toWebpUrl(key.replace(" ", "_"));
            File file = new File(directory, fileName);
            Bitmap savedBitmap = BitmapFactory.decodeFile(file.getPath());
            // A layer that is not in the cache yet is left out.
            if (savedBitmap == null) {
                continue;
            }
            // Each layer is fitted, with its aspect ratio kept, into a box of dwidth by dheight
            // times the shorter side.
            Bitmap scaledBitmap = this.scaleBitmap(savedBitmap, (int) (squareLength * dheight), (int) (squareLength * dwidth), false);

            float top, left;


            // When dtop exceeds dbottom, the layer is placed by its bottom offset; otherwise by
            // its top offset. Example: height 1000, shorter side 800, dheight 0.25, dbottom 0.1
            // and dtop 0.5 give top = 1000 - 100 - 200 = 700. Swapping them to dtop 0.1 and
            // dbottom 0.5 gives top 100. Left follows the same rule with the width.
            top = (dtop > dbottom) ? originalHeight - (dbottom * originalHeight) - squareLength * dheight : dtop * originalHeight;
            left = (dleft > dright) ? originalWidth - (dright * originalWidth) - squareLength * dwidth : dleft * originalWidth;
            compositeCanvas.drawBitmap(scaledBitmap, left, top, paint);
        }
        canvas.drawBitmap(compositeImage, 0, 0, paint);
        return outputImage;
    }

    /**
     * Inserts the bitmap into the media store's image collection with the title "Title" and
     * returns the URI string that the insert gives back, parsed as a Uri.
     */
    public Uri saveToGallery(Context context, Bitmap original) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), original, "Title", null));
    }

    /**
     * Configures the Universal Image Loader singleton with one minimum-priority thread,
     * newest-first task order, a weak-reference memory cache and a 90,000,000-byte disk cache
     * under the app's cache directory. The default options show tile_default while loading, for
     * empty URIs and on failure, and fade images in over 1000 ms. saveFramedBitmap calls this on
     * every run.
     */
    public void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000, true, true, true))
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.tile_default)
                .showImageOnFail(R.drawable.tile_default)
                .showImageOnLoading(R.drawable.tile_default)
                .build();


        File cacheDir = StorageUtils.getCacheDirectory(this);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = null;

        try {
            // The downloader uses a 5-second connect timeout and a 20-second read timeout.
            config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .threadPoolSize(1)
                    .threadPriority(1)
                    .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this, 5 * 1000, 20 * 1000))
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir,
                            new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 90 * 1000 * 1000))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .build();
        } catch (IOException e) {
            e.printStackTrace();
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Shown at the start of each run: the current date and time first, then the network and SIM
     * country codes.
     */
    public void showInfoToasts() {
        Toast.makeText(this, currentTimestamp(), Toast.LENGTH_SHORT).show();
        Toast.makeText(this, networkAndSimCountry(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // what is 1, the value that onStopJob removes. obj carries the params that handleMessage
        // hands to jobFinished.
        handler.sendMessage(Message.obtain(handler, 1, params));

        // The work is still to come, so the job goes on until handleMessage calls jobFinished.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages that are already due finish, then stops the worker looper, so
        // the thread ends with the service.
        worker.quitSafely();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removes the run only if handleMessage has not started it; a run already in progress is
        // not interrupted. Returning false asks the scheduler not to reschedule.
        handler.removeMessages(1);
        //Failed before completing execution
        return false;
    }

    /**
     * Inserts one bitmap into the media store on an AsyncTask background thread, recycles the
     * bitmap afterwards, and toasts the resulting URI. Any exception yields null, and then no
     * toast is shown.
     */
    public class ImageInsertTask extends AsyncTask<Bitmap, Void, Uri> {

        private Context context;

        public ImageInsertTask(Context context) {
            this.context = context;
        }

        @Override
        protected Uri doInBackground(Bitmap... params) {
            Uri uri = null;
            try {
                Bitmap bitmap = params[0];
                uri = saveToGallery(this.context, bitmap);
                // Recycling frees the composed bitmap's pixels right after the insert, so nothing
                // may draw that bitmap again.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (uri != null) {
                Toast.makeText(this.context, uri.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
