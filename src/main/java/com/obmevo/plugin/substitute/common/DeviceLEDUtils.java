package com.obmevo.plugin.substitute.common;

import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

/**
 * Switches the base's LED with an LED-mode frame (InteractionWithFirmware.makeLedModeCmd); the
 * first value is the switch, the other five stay 0.
 */
public class DeviceLEDUtils {

    public static void openLED() {
        setLED((byte) 1);
    }

    public static void closeLED() {
        setLED((byte) 0);
    }

    private static void setLED(byte on) {
        byte[] serial = SdkPreferenceUtil.getInstance().getDevSN().getBytes();
        DeviceStateManager.getInstance().send(InteractionWithFirmware.makeLedModeCmd(on,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, serial));
    }
}
