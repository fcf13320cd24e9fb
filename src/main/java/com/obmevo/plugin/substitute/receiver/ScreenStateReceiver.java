/*
 * Reacts to screen-off and screen-on broadcasts. Both reset the Bluetooth message handler's last
 * trigger time to 0, and screen-on also restarts the MQTT reconnect when the connection reports
 * closed. For any action received, if the black page is current, showScreen(0) is called on the
 * wake lock manager of the controller's owner.
 */
package com.obmevo.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.BlackFragment;
import com.obmevo.plugin.substitute.bluetooth.BluetoothMsgHandler;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ScreenStateReceiver extends BroadcastReceiver {
    private String appTag = "sampleapp";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getHandler()).setLastTriggerTime(0);
            SdkInterfaceManager.getHostApplicationItf().addlog("SCREEN_OFF");

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getHandler()).setLastTriggerTime(0);
            // The reconnect starts only when MqttUtil reports closed, so a screen-on with an open
            // connection leaves it alone.
            if (MqttUtil.isClosed()) MqttUtil.startReconnect(false);

            SdkInterfaceManager.getHostApplicationItf().addlog("SCREEN_ON");

        }
        // This runs for every action, not only the two screen actions.
        if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()))
            WakeLockMgr.getInst(MainFragmentController.getInstance().getOwner()).showScreen(0);
    }

}
