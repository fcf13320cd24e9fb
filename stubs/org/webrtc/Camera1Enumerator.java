/*
 * Stand-in for the WebRTC Android library (org.webrtc), which has no build that runs on the JVM.
 * Only the members the project calls; no media flows.
 */
package org.webrtc;

import android.hardware.Camera;

/** Lists the cameras through android.hardware.Camera; its capturers only keep their state. */
public class Camera1Enumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i;
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName.substring(7)), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        final String[] names = getDeviceNames();
        return new CameraVideoCapturer() {
            private int camera = java.util.Arrays.asList(names).indexOf(deviceName);

            @Override
            public void switchCamera(CameraSwitchHandler handler) {
                if (names.length < 2) {
                    if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
                    return;
                }
                camera = (camera + 1) % names.length;
                if (handler != null) handler.onCameraSwitchDone(isFrontFacing(names[camera]));
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {
            }

            @Override
            public void dispose() {
            }
        };
    }
}
