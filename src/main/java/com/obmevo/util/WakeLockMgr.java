package com.obmevo.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Lights the screen. showScreen(ms) wakes the screen and keeps it on for ms milliseconds; 0 keeps
 * it on until the next showScreen.
 */
public class WakeLockMgr {

    private static WakeLockMgr inst;

    private final PowerManager.WakeLock wakeLock;

    private WakeLockMgr(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "obmevo:screen");
        wakeLock.setReferenceCounted(false);
    }

    public static synchronized WakeLockMgr getInst(Context context) {
        if (inst == null) {
            inst = new WakeLockMgr(context);
        }
        return inst;
    }

    public synchronized void showScreen(int time) {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (time > 0) {
            wakeLock.acquire(time);
        } else {
            wakeLock.acquire();
        }
    }
}
