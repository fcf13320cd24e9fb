package com.obmevo.plugin.substitute.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obmevo.plugin.substitute.navigation.MainFragmentController;

/**
 * Leaves the scanning screen after five minutes without a scan, so the camera is not left on.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable leave = new Runnable() {
        @Override
        public void run() {
            // Only a scanning screen that is still in front is left.
            com.obmevo.base.FragmentController controller = MainFragmentController.getInstance();
            if (controller.currentTag != null && controller.getFragmentByTag(controller.currentTag) instanceof CaptureCallback) {
                controller.chgFragment("back");
            }
        }
    };

    public InactivityTimer(Activity activity) {
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(leave);
        handler.postDelayed(leave, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(leave);
    }
}
