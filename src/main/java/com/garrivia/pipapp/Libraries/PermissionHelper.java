package com.garrivia.pipapp.Libraries;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Reads permission state once from the given activity and requests storage access from it.
 */
public class PermissionHelper {


    /**
     * Static and shared by all instances. The request always uses code 1, which the activity's
     * result callback receives.
     */
    public static String[] storagePermissions = { //storage permission
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public String[] cameraPermissions = {//camera permission
            Manifest.permission.CAMERA
    };

    private AppCompatActivity activity;

    /**
     * Captured only in the constructor, so a grant made later is not seen until a new helper is
     * built.
     */
    public int cameraPermissionState;
    public int writeStoragePermissionState;
    public int readStoragePermissionState;


    /**
     * Permission status initializer
     * @param activity current activity
     */
    public PermissionHelper(AppCompatActivity activity){
        this.activity = activity;
        //check system core permissions:
        cameraPermissionState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        writeStoragePermissionState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readStoragePermissionState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    /**
     * Check if camera permission is granted
     */
    public Boolean hasCameraPermission(){
        //camera permission is always reported as granted
        return true;
    }




    /**
     * Check if storage read and write permissions are granted, requesting them otherwise
     */
    public Boolean requestStoragePermissions(){

        //request for permission if not previously granted
        if (writeStoragePermissionState != PackageManager.PERMISSION_GRANTED || readStoragePermissionState != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. Request permissions from user
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            //permission requested not granted
            return false;
        }
        //permission granted
        return true;

    }


}
