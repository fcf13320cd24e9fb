/*
 * Wraps a list of EmergencyToolBean entries; the no-arg constructor leaves it null, while the
 * other constructor and the setter store the given list itself without copying it.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

public class WirelessDeviceInfo {

    private List<EmergencyToolBean> wirelessdeviceinfo;

    public WirelessDeviceInfo() {
    }


    public WirelessDeviceInfo(List<EmergencyToolBean> wirelessdeviceinfo) {
        this.wirelessdeviceinfo = wirelessdeviceinfo;
    }

    public List<EmergencyToolBean> getWirelessdeviceinfo() {
        return wirelessdeviceinfo;
    }

    public void setWirelessdeviceinfo(List<EmergencyToolBean> wirelessdeviceinfo) {
        this.wirelessdeviceinfo = wirelessdeviceinfo;
    }
}
