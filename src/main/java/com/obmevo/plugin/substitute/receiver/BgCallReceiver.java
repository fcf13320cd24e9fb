package com.obmevo.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevo.plugin.substitute.InitPluginService;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * A background call request ("qingmang.action.BGCALL", extra "topic": the topic to call) is
 * handed to the plug-in's message handler as message 6, the same way a pushed request arrives.
 */
public class BgCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String topic = intent.getStringExtra("topic");
        SdkInterfaceManager.getHostApplicationItf().addlog("bgcall:" + topic);
        if (topic == null || InitPluginService.messageHandler == null) {
            return;
        }
        InitPluginService.messageHandler.sendMessage(InitPluginService.messageHandler.obtainMessage(6, topic));
    }
}
