/*
 * Handler subclass that delivers replies on a looper and splits them: what 1000 goes to onError,
 * and any other code goes to processMessage with obj cast to String.
 */
package com.obmevo.wdmj.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public abstract class NetCallBack extends Handler {
    public NetCallBack() {
        super(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
    }

    public NetCallBack(Looper looper) {
        super(looper);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1000 is reserved as the error code. A non-String obj would throw ClassCastException.
        if (msg.what == 1000) {
            processError(1000);
        } else {
            processMessage(msg.what, (String) msg.obj);
        }
    }

    /**
     * response
     *
     * @param resut response
     */
    public abstract void processMessage(int what, String resut);

    /**
     * 错误请求
     */
    private void processError(int code) {
        onError(code);
    }

    public abstract void onError(int errCode);
}
