// Stand-in for PhotoView (com.bm.library), a zoomable ImageView not served by any registry
// reachable here. Only the members the project calls, under the names it uses: a() enables
// zooming, b() disables it, setTouchCallBack hears every touch.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean zoomEnabled = false;
    private e touchCallBack;

    /** Told about each touch on the picture. */
    public interface e {
        void a(MotionEvent event);
    }

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        zoomEnabled = true;
    }

    public void b() {
        zoomEnabled = false;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setTouchCallBack(e callBack) {
        touchCallBack = callBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchCallBack != null) {
            touchCallBack.a(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
