package com.obmevo.plugin.substitute.common;

import android.content.Context;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Facts about the host application.
 */
public class HostMethodUtils {

    /**
     * The host application's label, as the launcher shows it.
     */
    public static String get_app_name() {
        Context app = SdkInterfaceManager.getHostApplicationItf().getApplication();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
