/*
 * Stand-in for the host's dynamic-load framework (com.ryg.dynamicload), which can't be had here.
 * The host would run the plug-in's service inside a proxy service and hand that proxy in as `that`;
 * here the plug-in service runs on its own, so `that` is the service itself.
 */
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DLBasePluginService extends Service {

    protected Service that = this;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
