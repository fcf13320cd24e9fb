package com.obmevo.common.plugincommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Callback for HostNetItf requests. A message with what=1 carries the reply text in obj and goes
 * to processMessage; any other what is an error code and goes to onError. Messages are handled on
 * the main thread.
 */
public abstract class ResultCallback extends Handler {

    private boolean isFaultTolerant = false;

    private Object saveobj;

    public ResultCallback() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            processMessage((String) msg.obj);
        } else {
            onError(msg.what);
        }
    }

    public abstract void processMessage(String result);

    public abstract void onError(int code);

    /** A fault-tolerant request gives no network-error toast. */
    public boolean isFaultTolerant() {
        return isFaultTolerant;
    }

    public void setIsFaultTolerant(boolean isFaultTolerant) {
        this.isFaultTolerant = isFaultTolerant;
    }

    public Object getSaveobj() {
        return saveobj;
    }

    public void setSaveobj(Object saveobj) {
        this.saveobj = saveobj;
    }
}
