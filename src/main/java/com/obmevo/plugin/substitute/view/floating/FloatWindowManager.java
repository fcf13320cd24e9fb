package com.obmevo.plugin.substitute.view.floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the one floating window the plug-in may have added to the window manager, so it can be
 * hidden and taken away when the screen goes dark.
 */
public class FloatWindowManager {
    private static View floatView;

    public static boolean isWindowShowing() {
        return floatView != null;
    }

    public static void hideWindow(Context context) {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public static void removeWindow(Context context) {
        if (floatView != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(floatView);
            floatView = null;
        }
    }
}
