/*
 * Stand-in for the WebRTC Android library (org.webrtc), which has no build that runs on the JVM.
 * Only the members the project calls; no media flows.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain View standing in for the video renderer: it draws nothing. */
public class SurfaceViewRenderer extends View implements VideoSink {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void release() {
    }

    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        requestLayout();
    }
}
