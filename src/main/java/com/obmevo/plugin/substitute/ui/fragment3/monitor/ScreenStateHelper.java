package com.obmevo.plugin.substitute.ui.fragment3.monitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Keeps the home device's screen state in the global map ("screenOn", a Boolean) and logs each
 * change.
 */
public class ScreenStateHelper {

    private static boolean started = false;

    public static synchronized void start(Application app) {
        if (started) {
            return;
        }
        started = true;
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("screenOn", pm == null || pm.isInteractive());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("screenOn", on);
                SdkInterfaceManager.getHostApplicationItf().addlog(on ? "screen on" : "screen off");
            }
        }, filter);
    }
}
