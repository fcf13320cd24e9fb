/*
 * Stand-in for the host's dynamic-load framework (com.ryg.dynamicload), which can't be had here.
 * The host would run the plug-in's activity inside a proxy activity and hand that proxy in as `that`;
 * here the plug-in activity runs on its own (as the framework does when the plug-in is started
 * directly), so `that` is the activity itself. The host keeps the intent it starts or resumes the
 * plug-in's activity with in its global map under "startIntent", where the plug-in reads it.
 */
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmevo.plugincommon.HostInterfaceManager;

public class DLBasePluginActivity extends Activity {

    protected Activity that = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startIntent", getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startIntent", intent);
        super.onNewIntent(intent);
    }
}
