/*
 * Handles connectivity broadcasts by logging availability to the host, recording the network kind
 * in MqttUtil.network_status and driving the MQTT and upush connections. When a network is
 * available it reconnects MQTT and asks the host to connect upush for a logged-in user, then shows
 * the connect toast. When none is available it marks the status closed and asks the host to close
 * upush; for a logged-in user it also shows the disconnect toast and marks the MQTT connection
 * DISCONNECTED.
 */
package com.jalnevo.qmsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.ToastPopupwindow;
import com.jalnevo.qmsdk.mqtt.Connection;
import com.jalnevo.qmsdk.mqtt.MqttUtil;

public class NetChangeReceiver extends BroadcastReceiver {

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions fall through with no effect.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            Log.d("main","ConnectivityManager.CONNECTIVITY_ACTION");

            // 获得ConnectivityManager对象
            mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 获取当前活动网络对应的NetworkInfo对象
            netInfo = mConnectivityManager.getActiveNetworkInfo();
            // The log shows "null" when there is no active network, otherwise its availability
            // flag.
            HostInterfaceManager.getHostApplicationItf().addlog("netchange:"+ (netInfo == null ? "null":netInfo.isAvailable()));
            if (netInfo != null && netInfo.isAvailable()) {

                netInfo.getTypeName();

                // 以下代码用来判断网络连接的类型，
                MqttUtil.network_status = MqttUtil.NETWORK_STATUS_OTHER;
                // Only Wi-Fi changes the status; Ethernet and every other type keep
                // NETWORK_STATUS_OTHER.
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    // TYPE_WIFI = 1
                    MqttUtil.network_status = MqttUtil.NETWORK_STATUS_WIFI;

                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    // TYPE_ETHERNET = 9;
                } else {

                    // 获得网络连接类型
                    netInfo.getType();

                }
                // A non-null getUserMe() gates reconnection, so no MQTT or upush connection is
                // attempted before a user is set.
                if (App.getInst().getUserMe() != null) {
                    //重连mqtt
                    MqttUtil.startReconnect(false);
                    //判断是否使用upush
                    HostInterfaceManager.getHostApplicationItf().hostMethod("connectUpush", (String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("upush_server"),null);
                }

                // The connect toast is shown even without a user, unlike the disconnect toast
                // below.
                ToastPopupwindow.getInstance().notify(ToastPopupwindow.CONNECT);

            } else {
                if (App.getInst().getUserMe() != null) {
                    ToastPopupwindow.getInstance().notify(ToastPopupwindow.DISCONNECT);
                }

                MqttUtil.network_status = MqttUtil.NETWORK_STATUS_CLOSE;

                //判断是否使用upush
                HostInterfaceManager.getHostApplicationItf().hostMethod("closeUpush", (String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("upush_server"),null);
                if (App.getInst().getUserMe() != null) {
                    MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);

                }


            }
        }
    }
}
