package com.obmevo.plugin.substitute.ui.fragment3.monitor;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Watches the telephone of the home device: when a phone call is taken during a video call, the
 * video call is ended, since both cannot use the microphone.
 */
public class CallStateHelper {

    private static PhoneStateListener listener;

    public static synchronized void start(Application app) {
        if (listener != null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String number) {
                if (state != TelephonyManager.CALL_STATE_OFFHOOK || MainFragmentController.getInstance() == null) {
                    return;
                }
                String tag = MainFragmentController.getInstance().currentTag;
                if ("call_in".equals(tag) || "call_out".equals(tag)) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("phone call taken: end video call");
                    QMCoreApi.byeAll();
                }
            }
        };
        try {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            SdkInterfaceManager.getHostApplicationItf().addlog("no phone state permission");
        }
    }
}
