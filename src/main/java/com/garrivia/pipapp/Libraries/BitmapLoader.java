/*
 * Decodes an image from a content Uri into a Bitmap sized to the heap the app has left. The
 * constructor picks a maximum edge length from free heap, then decodes twice: once for the size
 * only, then with a power-of-two sample size. applyExifRotation may be called afterwards to turn
 * the bitmap upright, and getBitmap returns the current result.
 */
package com.garrivia.pipapp.Libraries;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    private Context context;

    private Bitmap bitmap = null;
    private int maxDimension = 512;
    private Boolean downsample = true;


    private Uri uri;
    private File file;



    /**
     * computeMaxDimension has to run before decodeBitmap, which reads maxDimension; decoding
     * happens here, so the bitmap is ready once construction returns, and an IOException leaves it
     * null.
     */
    public BitmapLoader(Context context, Uri uri, String path) {

        this.uri = uri;
        this.file = new File(path);
        this.context = context;

        //compute max dimension to limit memory usage
        computeMaxDimension();

        //decode bitmap
        decodeBitmap();
    }


    //Bitmap loader
    private void decodeBitmap() {


        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass fills outWidth and outHeight without allocating pixels; it consumes
            // the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null){ inputStream.close(); }


            //bitmap downsampler
            int sampleSize = 1;
            if (downsample && (options.outHeight > maxDimension || options.outWidth > maxDimension)) {
                // Smallest power of two that brings the longest edge to maxDimension or below:
                // 4000x3000 with maxDimension 1024 gives log(0.256)/log(0.5) = 1.97, ceil 2,
                // sample 4, so 1000x750.
                sampleSize = (int) Math.pow(2d, (int) Math.ceil(Math.log(maxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }
            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            // A fresh Options object drops inJustDecodeBounds, so this pass returns pixels.
            options.inSampleSize = sampleSize;

            inputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null){ inputStream.close(); }


        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    //Find out the device memory availability and compute max downsample dimensions
    private void computeMaxDimension(){

        //calculate memory info
        long availableMegs = queryMemoryInfo().availMem / 1048576L;

        final Runtime runtime = Runtime.getRuntime();
        // Megabytes in use are allocated minus free, and headroom is the VM limit minus that: a
        // 256 MB limit with 120 MB used leaves 136, which selects the 1024 tier.
        final long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        final long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
        final long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        //reduce max dimension for low heap availability
        if (availHeapSizeInMB < 80){
            maxDimension = 512;
            downsample = true;
        } else if (availHeapSizeInMB < 160){
            maxDimension = 1024;
            downsample = true;
        } else {
            maxDimension = 2048;
            downsample = true;
        }

    }



    /**
     * Fills a MemoryInfo snapshot of system memory from ActivityManager.
     */
    private ActivityManager.MemoryInfo queryMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }




    //Apply EXIF metadata rotation
    public void applyExifRotation(){

        //Check for rotation metadata and apply rotation transform
        it.sephiroth.android.library.exif2.ExifInterface exif = new it.sephiroth.android.library.exif2.ExifInterface();
        try {
            InputStream exifStream = context.getContentResolver().openInputStream(uri);
            exif.readExif(exifStream, it.sephiroth.android.library.exif2.ExifInterface.Options.OPTION_ALL);
            exifStream.close();
            it.sephiroth.android.library.exif2.ExifTag rotationTag = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_ORIENTATION);
            int rotation = -1;
            if (rotationTag != null) {
                // -1 marks a missing orientation tag.
                rotation = rotationTag.getValueAsInt(-1);
            }

            //EXIF orientation values 8, 3 and 6 need rotation
            int degrees = 0;
            // EXIF orientations 3, 6 and 8 mean the stored image is turned 180, 90 and 270
            // degrees; any other value, mirrored ones included, leaves degrees at 0.
            if (rotation == 8 || rotation == 3 || rotation == 6) {
                switch (rotation) {
                    case 8:
                        degrees = 270;
                        break;
                    case 3:
                        degrees = 180;
                        break;
                    default:
                        degrees = 90;
                        break;
                }
            }

            //rotate bitmap
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // createBitmap sizes the output to the rotated bounds, so 90 and 270 swap width and
            // height.
            bitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    /**
     * Null when decoding failed; shows the rotation only if applyExifRotation ran first.
     */
    public Bitmap getBitmap(){
        return bitmap;
    }



}
