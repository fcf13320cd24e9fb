/*
 * Defines integer action codes for connection, battery and prompt states, and forwards whichever
 * code a caller picks to the application through App.getInst().actionChanged. Callers reach it
 * through one lazily created shared instance.
 */
package com.jalnevo.qmsdk.common.util;

public class ToastPopupwindow {
    // 连接
    public static final int CONNECT = 0;
    // 断开
    public static final int DISCONNECT = 1;
    // 取消提示
    public static final int DISMISS = -1;
    // 充电
    public static final int BATTERY_STATUS_CHARGING = 3;
    // 没充电
    public static final int BATTERY_STATUS_DISCHARGING = 2;
    // 电池电量低
    public static final int LOW_BATTERY = 4;
    // 正常
    public static final int NORMAL = 5;
    // 弹出提示
    public static final int SHOW = 6;
    // 单例
    private static ToastPopupwindow mToastPopupwindow;


    private ToastPopupwindow() {
    }


    /**
     * 单例
     */
    public static ToastPopupwindow getInstance() {
        // The instance is built on the first call, and later calls return that same object.
        if (mToastPopupwindow == null) {
            mToastPopupwindow = new ToastPopupwindow();
        }
        return mToastPopupwindow;
    }

    // 通知应用动作变化
    public void notify(int action) {

        // The code is passed on unchanged; the constants above are the values it expects, for
        // example DISMISS is -1 and SHOW is 6.
        App.getInst().actionChanged(action);

    }

}
