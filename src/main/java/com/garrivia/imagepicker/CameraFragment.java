/*
 * Shows a live camera preview with buttons to capture a photo, switch between two facings and
 * cycle three flash modes, then hands the finished image to the hosting context. An orientation
 * sensor listener keeps a quarter-turn value, which is copied into rotation when the capture
 * button is tapped. When the JPEG arrives, its EXIF angle is added to that rotation. The bitmap is
 * then decoded, mirrored for facing 1, rotated, and passed with the host listener and progress
 * dialog to ImageHelper.SaveImageTask. The host must implement PhotoTakenListener, and
 * onCreateView must look up the views before onViewCreated wires their click handlers.
 */
package com.garrivia.imagepicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;

public class CameraFragment extends Fragment {

    /**
     * Host context, set in onAttach and cleared in onDetach; it is passed to the save task, so a
     * capture that finishes after detach passes null.
     */
    private PhotoTakenListener listener;
    /**
     * Created and shown on each accepted capture tap, then handed to the save task together with
     * the listener.
     */
    private ProgressDialog progressDialog;
    private Vibrator vibrator;
    private CameraView cameraView;
    private OrientationEventListener orientationListener;
    /**
     * Latest device angle as a quarter-turn count from 0 to 3, written by the orientation
     * listener; it stays 0 when the device cannot detect orientation.
     */
    private int orientation;

    private ImageButton takeButton;
    private ImageButton switchCameraButton;
    private ImageButton flashButton;

    /**
     * True from an accepted tap until onPictureTaken runs; while it is set, further taps start no
     * new capture.
     */
    private Boolean capturing = false;

    /**
     * Quarter turns to apply to the captured bitmap: the orientation at tap time plus the EXIF
     * quarter turns, so it can reach 6; rotate gets rotation * 90 degrees, e.g. 6 gives 540, the
     * same turn as 180.
     */
    private int rotation = 0;
    /**
     * Either 0 or 1, toggled by the switch button and passed to cameraView.setFacing; a value of 1
     * also makes captured images get mirrored.
     */
    private int facing = 0;
    /**
     * Cycles 0, 1, 2 on each flash tap and is passed to cameraView.setFlash.
     */
    private int flashMode = 0;

    public CameraFragment() {
        // Required empty public constructor
    }

    /**
     * Flips horizontally by scaling x by -1; createBitmap returns a new bitmap of the same size,
     * with filtering on.
     */
    public Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Rotates about the origin, and createBitmap shifts the result back into view, so a 90 or 270
     * degree turn swaps width and height, e.g. 4000x3000 becomes 3000x4000.
     */
    public Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Runs the capture button's click handler, so it vibrates, shows the dialog and captures only
     * when no capture is in progress; onCreateView must have run first.
     */
    public void takePhoto() {
        takeButton.performClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PhotoTakenListener fails here at attach time, instead of
        // later when a photo is saved.
        if (context instanceof PhotoTakenListener) {
            listener = (PhotoTakenListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabled here and again in onResume, disabled in onPause and onDestroy. Rounding
        // examples: 100 gives 145/90 = 1; 350 gives 395/90 = 4, and 4 % 4 = 0; an unknown reading
        // of -1 gives 44/90 = 0.
        orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // Round the angle to the nearest quarter turn (0-3)
                orientation = ((i + 45) / 90) % 4;
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            // Null marks the sensor as unavailable; every later use checks for null, and
            // orientation then stays 0.
            orientationListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.ResLayout.fragment_camera, container, false);

        cameraView = v.findViewById(AppResources.ResId.camera);
        // Facing and flash start at 0 here, matching the facing and flashMode fields; the switch
        // and flash buttons change both later.
        cameraView.setPermissions(0);
        cameraView.setFacing(0);
        cameraView.setMethod(0);
        cameraView.setFocus(3);
        cameraView.setFlash(0);
        cameraView.setJpegQuality(100);

        takeButton = v.findViewById(AppResources.ResId.take);
        switchCameraButton = v.findViewById(AppResources.ResId.switchCamera);
        flashButton = v.findViewById(AppResources.ResId.flash);

        // Provides the 50 ms tap feedback in each button handler.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // The camera stops and sensor updates halt while paused; onResume restarts both after
        // calling super.
        cameraView.stop();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // The capture is over, so the next tap may start another one.
                capturing = false;
                // Adds the EXIF angle as quarter turns, e.g. 270 gives 3, so with orientation 2 at
                // tap time rotation becomes 5 and the bitmap turns 450 degrees, the same as 90.
                rotation += ExifHelper.getOrientation(jpeg) / 90 % 4;

                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // Mirroring happens before rotation; for odd quarter turns the two orders give
                // different images.
                if (facing == 1) {
                    bitmap = mirror(bitmap);
                }
                if (rotation != 0) {
                    bitmap = rotate(bitmap, rotation * 90);
                }
                ImageHelper helper = new ImageHelper();
                // The dialog shown at tap time, the host listener and the final bitmap all go to
                // the asynchronous save task.
                helper.new SaveImageTask(getContext(), listener, progressDialog).execute(bitmap);
            }
        });

        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots the sensor's quarter turn at tap time; onPictureTaken later adds the
                // EXIF angle to it.
                rotation = orientation;
                // While capturing is true, a tap only updates the snapshot above.
                if (!capturing) {
                    vibrator.vibrate(50);
                    // A new dialog is made per capture; setCancelable(false) keeps a back press
                    // from closing it while the photo is processed.
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Processing Photo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    capturing = true;
                    cameraView.captureImage();
                }
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(50);

                // Toggles between 0 and 1; on facing 1 the flash button is disabled and hidden,
                // and on 0 it is shown again.
                facing = facing == 0 ? 1 : 0;
                if (facing == 1) {
                    flashButton.setEnabled(false);
                    flashButton.setVisibility(View.INVISIBLE);
                } else {
                    flashButton.setEnabled(true);
                    flashButton.setVisibility(View.VISIBLE);
                }
                cameraView.setFacing(facing);
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(50);

                // Cycle: 0 goes to 1, 1 goes to 2, and 2 or any other value goes back to 0, each
                // with its own icon, before the new mode is sent to the camera.
                switch (flashMode) {
                    case 0:
                        flashMode = 1;
                        flashButton.setImageResource(AppResources.ResDrawable.ic_flash_on_white_36dp);
                        break;
                    case 1:
                        flashMode = 2;
                        flashButton.setImageResource(AppResources.ResDrawable.ic_flash_auto_white_36dp);
                        break;
                    default:
                        flashMode = 0;
                        flashButton.setImageResource(AppResources.ResDrawable.ic_flash_off_white_36dp);
                        break;
                }
                cameraView.setFlash(flashMode);
            }
        });
    }

    /**
     * Callback the host must implement; onAttach enforces it, and the instance goes to the save
     * task.
     */
    public interface PhotoTakenListener {
        void onPhotoTaken(Uri imageUri);
    }
}
