package com.obmevo.plugin.substitute.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness: the system auto-brightness switch and the brightness of one window.
 */
public class BrightnessTools {

    public static boolean isAutoBrightness(ContentResolver resolver) {
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * The system brightness, 0-255.
     */
    public static int getScreenBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the window's brightness, 0-255; the system setting is left as it is.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    public static void startAutoBrightness(Activity activity) {
        setMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness(Activity activity) {
        setMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private static void setMode(Activity activity, int mode) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException e) {
            // WRITE_SETTINGS not granted: the window brightness still applies.
        }
    }
}
