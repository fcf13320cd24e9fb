/*
 * Stand-in for the WebRTC Android library (org.webrtc), which has no build that runs on the JVM.
 * Only the members the project calls; no media flows.
 */
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
