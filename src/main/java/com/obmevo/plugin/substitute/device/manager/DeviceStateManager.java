package com.obmevo.plugin.substitute.device.manager;

import android.os.Handler;

import com.obmevo.plugin.substitute.common.MessageReadCommon;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

/**
 * The state of the link to the hardware base, one instance per process.
 * States: 0 not connected, 1 Bluetooth connecting, 2 Bluetooth connected and waiting for the
 * serial number, 3 Bluetooth device authorized and ready, 5 USB device detached, 6 USB device
 * attached but not open, 8 USB port open (usb/UsbSerialPort; a main-board frame marks it too).
 * Frames from either link go to MessageReadCommon, whose handlers are set here.
 */
public class DeviceStateManager {

    private static DeviceStateManager instance;

    /** The Bluetooth link. */
    public final DeviceManager manager = new DeviceManager();
    public boolean scanning = false;
    public boolean connecting = false;
    /** Until this uptime the timer neither connects nor asks for a search again (TimerHandler). */
    public long retryAt;
    public boolean initialized = false;
    private int state = 0;

    public static synchronized DeviceStateManager getInstance() {
        if (instance == null) {
            instance = new DeviceStateManager();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The handler that gets the device's messages (see MessageReadCommon: 1 every frame, 2 serial
     * number, 3/4 motion on/off, 5 long key press, 6 key press, 7 heartbeat tool).
     */
    public void setMsgHandler(Handler handler) {
        MessageReadCommon.getInst().setMsgHandler(handler);
    }

    /**
     * While set, the ids of 433 MHz tools go to this handler (what 0, obj the id) instead of
     * their actions.
     */
    public void setHandler(Handler handler) {
        MessageReadCommon.getInst().setEmergencyHandler(handler);
    }

    public void clearHandler() {
        MessageReadCommon.getInst().setEmergencyHandler(null);
    }

    /**
     * Connects over Bluetooth to the saved device address, if there is one.
     */
    public void connect() {
        String mac = SdkPreferenceUtil.getInstance().getBluetoothMac();
        if (!mac.isEmpty()) {
            connecting = true;
            manager.connect(mac);
        }
    }

    /**
     * Sends a frame over the open link: USB when it is open, Bluetooth otherwise.
     */
    public void send(byte[] frame) {
        if (frame == null) {
            return;
        }
        if (state == 8) {
            UsbSerialPort.getInstance().writeAsync(frame);
        } else {
            manager.write(frame);
        }
    }

    public void release() {
        manager.close();
        connecting = false;
        scanning = false;
        retryAt = 0;
    }
}
