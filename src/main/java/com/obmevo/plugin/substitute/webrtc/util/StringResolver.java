package com.obmevo.plugin.substitute.webrtc.util;

import android.content.Context;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Turns an R.string id into its text. The main window ("main_that" in the host map) is preferred,
 * because it carries the plug-in's resources; before it exists the host application is used.
 */
public class StringResolver {

    public static String getString(int resId) {
        Object that = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
        Context context = that instanceof Context ? (Context) that
                : SdkInterfaceManager.getHostApplicationItf().getApplication();
        return context.getString(resId);
    }

    public static String resolve(int resId) {
        return getString(resId);
    }
}
