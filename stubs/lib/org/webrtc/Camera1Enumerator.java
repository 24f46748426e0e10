/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 * Lists the cameras android.hardware.Camera reports, named by index; a capturer only logs its
 * format, no frames are taken.
 */
package org.webrtc;

import android.hardware.Camera;
import android.util.Log;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera1Enumerator";

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(final String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer() {
            @Override
            public void startCapture(int width, int height, int framerate) {
                Log.d(TAG, "camera " + deviceName + " captures " + width + "x" + height + "@" + framerate);
            }

            @Override
            public void stopCapture() {
                Log.d(TAG, "camera " + deviceName + " stopped");
            }

            @Override
            public void dispose() {
            }
        };
    }
}
