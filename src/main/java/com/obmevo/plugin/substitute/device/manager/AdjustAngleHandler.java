package com.obmevo.plugin.substitute.device.manager;

import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.common.str_ang_t;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Turns the camera base: the pan/tilt angles from a remote viewer become an angle frame for the
 * firmware, sent through the USB serial port.
 */
public class AdjustAngleHandler {

    /**
     * @param dx   horizontal angle, sign and three digits ("+050")
     * @param dy   vertical angle, the same form
     * @param type command type byte carried in the frame (0x3D for a turn)
     */
    public static void adjustAngle(String dx, String dy, byte type) {
        byte[] frame = InteractionWithFirmware.makeAdjAngCmd(new str_ang_t(dx, dy, type),
                SdkPreferenceUtil.getInstance().getDevSN().getBytes());
        SdkInterfaceManager.getHostApplicationItf().addlog("adjang:" + dx + "," + dy);
        UsbSerialPort.getInstance().writeAsync(frame);
    }
}
