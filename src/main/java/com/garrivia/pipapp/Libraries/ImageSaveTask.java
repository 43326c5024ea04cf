/*
 * Writes a bitmap as a JPEG at quality 100 into a named folder under the shared Pictures
 * directory, off the main thread, then reports the outcome with a toast on the main thread.
 * doInBackground returns the written File, or null on failure. onPostExecute uses that value to
 * choose between the failure toast and a media scan that lets gallery apps index the new file.
 */
package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveTask extends AsyncTask<Void, Void, File> {

    private String folderName;
    private String fileName;
    private Bitmap bitmap;
    private Context context;

    public ImageSaveTask(Context context, Bitmap bitmap, String fileName, String folderName) {
        this.folderName = folderName;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    protected File doInBackground(Void... params) {

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder is created under Pictures, with any missing parents, before the file is
        // opened. FileOutputStream overwrites an existing file of the same name.
        File dir = new File(path + File.separator + folderName + "" + File.separator);
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream fOutputStream = null;
        try {
            // On a failure no File is returned, so onPostExecute neither reports it saved nor
            // scans it.
            fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            // A stream that fails to flush or close also counts as a failed save, since its
            // buffered bytes may not have reached the file.
            if (fOutputStream != null) {
                try {
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file == null) {
            Toast.makeText(context, "Image Not Saved", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Image Saved", Toast.LENGTH_LONG).show();
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

}
