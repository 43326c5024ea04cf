/*
 * Runs an image picker inside one fragment container and returns the chosen image to the caller.
 * onCreate shows the folder list, and choosing a folder swaps in either the camera or a photo list
 * built from that folder's Uris, each pushed onto the "home" back stack. A picked photo path
 * becomes a FileProvider content Uri, while a taken photo's media store Uri is passed on as is.
 * Both go through returnResult, which sets RESULT_OK and finishes the activity.
 */
package com.garrivia.imagepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity implements FolderListFragment.FolderSelectionListener, PhotoListFragment.PhotoSelectionListener,CameraFragment.PhotoTakenListener {

    private int requestCode = 2;
    private Uri imageUri = null;

    @Override
    public void onFolderSelected(int position, List<Uri> photos) {

            // Position 0 is the camera entry, and its photos list is ignored.
            if (position == 0) {

                CameraFragment cam = new CameraFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, cam, cam.getClass().getSimpleName()).addToBackStack("home").commit();

            } else {
                try {
                    // putParcelableArrayList needs an ArrayList, so any other List type fails this
                    // cast; the exception is caught and shown as a toast instead of opening the
                    // list.
                    ArrayList<Uri> photoList = (ArrayList<Uri>) photos;

                    Bundle args = new Bundle();
                    args.putParcelableArrayList("photos", photoList);

                    PhotoListFragment pListFragment = new PhotoListFragment();
                    pListFragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, pListFragment, pListFragment.getClass().getSimpleName()).addToBackStack("home").commit();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Photo Fragment Error!", Toast.LENGTH_SHORT).show();
                }
            }

    }

    public void returnResult(Uri picURI){
        Intent intent = new Intent();
        intent.setData(picURI);
        // The caller reads the returned Uri through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoSelected(Uri selectedImage) {

        // The Uri holds a plain file path, so its string is used directly as a File. The authority
        // must match a FileProvider declared as the package name plus ".provider", or
        // getUriForFile throws.
        File file = new File(selectedImage.toString());
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        returnResult(uri);
    }

    @Override
    public void onPhotoTaken(Uri savedImage) {
        returnResult(savedImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful result for request code 2, and only when imageUri is set.
        if(resultCode== RESULT_OK && requestCode==this.requestCode){
            if(imageUri!=null)returnResult(imageUri);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        try {
            FolderListFragment fListFragment = new FolderListFragment();

            // This fragment is not added to the back stack, so the folder list is the bottom
            // screen and Back from it leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fListFragment, fListFragment.getClass().getSimpleName()).commit();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Folder Fragment Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // volume-down acts as a shutter button while the camera is shown
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
                if (fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).takePhoto();
                }
            } catch (Exception c) {
                c.printStackTrace();
            }
            // Volume-down is consumed even when the camera is not shown, so in this activity it
            // never changes the volume.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
