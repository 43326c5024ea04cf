/*
 * Saves bitmaps into the device's image media store and lists the JPEG images stored there.
 * SaveImageTask runs saveBitmap on a background thread, then on the main thread passes a non-null
 * Uri to the photo-taken listener and closes the progress dialog. queryJpegImages reads every
 * external image newest-first and keeps only jpg or jpeg files, mapping each file path to its
 * folder name.
 */
package com.garrivia.imagepicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class ImageHelper {

    public Uri saveBitmap(Context context, Bitmap bm) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "Title", null));

    }



    /**
     * As an inner class it can only be built from an ImageHelper instance, whose saveBitmap it
     * calls. The progress dialog must be non-null, because it is checked without a null test when
     * the task ends.
     */
    public class SaveImageTask extends AsyncTask<Bitmap, Void, Uri> {

        private Context context;
        private CameraFragment.PhotoTakenListener listener;
        private ProgressDialog progressDialog;

        public SaveImageTask(Context context,CameraFragment.PhotoTakenListener listener
                ,ProgressDialog progressDialog) {
            this.context = context;
            this.listener = listener;
            this.progressDialog = progressDialog;
        }

        @Override
        protected Uri doInBackground(Bitmap... data) {
            Uri uri = null;

            try{
                // Only the first bitmap passed to execute is saved, and it is recycled afterwards,
                // so the caller must not draw it again; if saving throws, uri stays null.
                Bitmap bm = data[0];

                uri =  saveBitmap(context, bm);

                bm.recycle();
            }catch(Exception e){
                e.printStackTrace();
            }

            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);

            // A failed save sends no callback, but the dialog is still dismissed.
            if(result!=null && listener!=null){
                listener.onPhotoTaken(result);
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    public LinkedHashMap<Uri,String> queryJpegImages(Activity context) {

        //init jpg formats check list
        String jpgFormats[] = {"jpg","jpeg"};

        LinkedHashMap<Uri,String> allImages = new LinkedHashMap<Uri,String>();
        Uri mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        final String dateTimeTakenColumn = MediaStore.Images.Media.DATE_TAKEN;

        final String sortOrder = dateTimeTakenColumn + " DESC";

        Cursor cursor =  context.getContentResolver().query(mediaStoreUri, projection, null, null,sortOrder);

        if(cursor!= null){

            int imageColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int imageFolderColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            while(cursor.moveToNext()){
                Uri imagePath = Uri.parse(cursor.getString(imageColumnIndex));
                String imageFolderPath = cursor.getString(imageFolderColumnIndex);

                // The extension is the text after the last dot, lowercased, so "/DCIM/IMG_1.JPG"
                // gives "jpg" and is kept; with no dot, lastIndexOf gives -1 and the whole path is
                // compared, so it is dropped.
                String extension = imagePath.toString().substring(imagePath.toString().lastIndexOf(".")+1).toLowerCase();
                if(Arrays.asList(jpgFormats).contains(extension)){
                    // A repeated path replaces its folder but keeps its first position, so the map
                    // stays in descending date-taken order.
                    allImages.put(imagePath, imageFolderPath);
                }
            }

            cursor.close();
        }

        return allImages;
    }

}
