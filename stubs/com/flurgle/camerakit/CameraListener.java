// Stand-in for CameraKit's CameraListener (a device library that no registry serves): the callback
// CameraView calls with the captured JPEG.
package com.flurgle.camerakit;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
