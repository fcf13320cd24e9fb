package com.obmevo.plugin.substitute.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.device.manager.DeviceManager;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Map;

/**
 * Gets the host timer's ticks (startTimerThread) and keeps the Bluetooth link alive: each tick
 * sends a heartbeat frame and counts it in "bluetoothHeartBeatFailCount", which every frame from
 * the device resets (BluetoothMsgHandler, message 1). After MAX_MISSED unanswered ticks, or with
 * no link to a saved device, the link is made again.
 */
public class TimerHandler extends Handler {

    private static final int MAX_MISSED = 3;
    /** A failed link or a closed search is tried again after 10 s, as the handler's toasts say. */
    private static final long RETRY_MS = 10000;
    private static TimerHandler instance;

    private TimerHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized TimerHandler getInstance() {
        if (instance == null) {
            instance = new TimerHandler();
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        DeviceStateManager dsm = DeviceStateManager.getInstance();
        int state = dsm.getState();
        if (state >= 5 || dsm.scanning || (state == 0 && SystemClock.uptimeMillis() < dsm.retryAt)) {
            return;
        }
        if (SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
            // no saved device and no USB board: a search is asked for while the device home is shown,
            // unless the search dialog or the serial-number dialog is up
            Map<String, Object> map = SdkInterfaceManager.getHostApplicationItf().getGlobalMap();
            if (!Boolean.TRUE.equals(map.get("isSearchBlue")) && !Boolean.TRUE.equals(map.get("isMachineBind"))
                    && SubContactFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
                dsm.retryAt = SystemClock.uptimeMillis() + RETRY_MS;
                DeviceManager.report(2);
            }
            return;
        }
        if (state == 0) {
            dsm.retryAt = SystemClock.uptimeMillis() + RETRY_MS;
            dsm.connect();
            return;
        }
        if (state == 1) {
            return;
        }
        Object count = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHeartBeatFailCount");
        int missed = count instanceof Integer ? (Integer) count : 0;
        if (missed >= MAX_MISSED) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", 0);
            dsm.manager.reset();
            return;
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", missed + 1);
        dsm.send(InteractionWithFirmware.makeHeartBeatCmd(SdkPreferenceUtil.getInstance().getDevSN().getBytes()));
    }
}
