/*
 * Updates the login page's network-login control when a broadcast arrives, and does nothing on any
 * other page. It reads mobile and Wi-Fi state from ConnectivityManager and treats the device as
 * offline only when mobile info is absent or disconnected and Wi-Fi is disconnected. It then
 * passes false for offline, or true otherwise, to the login fragment found by the current tag. Any
 * exception, such as a missing controller, is only printed.
 */
package com.obmevo.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 网络状态广播接收器，用来检测网络状态
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) 
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String currentFragment = MainFragmentController.getInstance().currentTag;
            if (!TextUtils.isEmpty(currentFragment) && currentFragment.equals(LoginFragment.class.getName())) {
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // For example, no mobile info with Wi-Fi disconnected gives false, and Wi-Fi
                // connected alone gives true.
                if ((mobNetworkInfo == null || !mobNetworkInfo.isConnected()) && !wifiNetworkInfo.isConnected()) {
                    ((LoginFragment)MainFragmentController.getInstance().getFragmentByTag(currentFragment)).hideNetworkLogin(false);
                }else {
                    ((LoginFragment)MainFragmentController.getInstance().getFragmentByTag(currentFragment)).hideNetworkLogin(true);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
    }
}
