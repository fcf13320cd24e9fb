/*
 * Tracks USB device attach and detach events. On attach it sets device state 6, logs, and opens
 * the USB serial port; on detach it sets state 5 and logs. After either event, or any other
 * action, it asks the emergency-tool page to refresh its USB icon if that page is current, and any
 * failure there is silently ignored.
 */
package com.obmevo.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class UsbStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        // With the amhg function on, USB events are ignored completely, including the state
        // change, the serial port and the icon refresh.
        if (CommonUtils.judgeFunction("amhg")) return;

        if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
                DeviceStateManager.getInstance().setState(6);
                SdkInterfaceManager.getHostApplicationItf().addlog("USB inserted!");
                UsbSerialPort.getInstance().openSerial();

        }else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
                DeviceStateManager.getInstance().setState(5);
                SdkInterfaceManager.getHostApplicationItf().addlog("USB DisConnected!");
        }
        try {
            // 只有在急救工具页面才需要刷新USB按钮
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(AddEmergencyToolFragment.class.getName()))
                ((AddEmergencyToolFragment) MainFragmentController.getInstance().getFragmentByTag(AddEmergencyToolFragment.class.getName())).refreshUsbIcon();
        }catch (Exception ex){}
    }
}
