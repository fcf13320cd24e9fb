/*
 * Stand-in for the host's dynamic-load framework (com.ryg.dynamicload), which can't be had here.
 * The host would run the plug-in's service inside a proxy service and hand that proxy in as `that`;
 * here the plug-in service runs on its own, so `that` is the service itself.
 */
package com.ryg.dynamicload;

import android.app.Service;

public abstract class DLBasePluginService extends Service {

    protected Service that = this;
}
