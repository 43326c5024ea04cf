// Stand-in for Play services' Face (a device service, not rebuilt): a face the detector stand-in
// reports.
package com.google.android.gms.vision.face;

/**
 * Holds no position, size or landmarks.
 */
public class Face {
}
