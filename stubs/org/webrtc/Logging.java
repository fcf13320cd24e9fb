/*
 * Stand-in for the WebRTC Android library (org.webrtc), which has no build that runs on the JVM.
 * Only the members the project calls; no media flows.
 */
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
