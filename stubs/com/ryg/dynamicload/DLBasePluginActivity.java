/*
 * Stand-in for the host's dynamic-load framework (com.ryg.dynamicload), which can't be had here.
 * The host would run the plug-in's activity inside a proxy activity and hand that proxy in as `that`;
 * here the plug-in activity runs on its own (as the framework does when the plug-in is started
 * directly), so `that` is the activity itself.
 */
package com.ryg.dynamicload;

import android.app.Activity;

public class DLBasePluginActivity extends Activity {

    protected Activity that = this;
}
