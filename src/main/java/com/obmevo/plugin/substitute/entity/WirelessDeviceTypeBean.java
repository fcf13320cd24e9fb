package com.obmevo.plugin.substitute.entity;

/**
 * A type of wireless tool and how many are paired.
 */
public class WirelessDeviceTypeBean {
    private String type;
    private String name;
    private int num;

    public WirelessDeviceTypeBean(String type, String name, int num) {
        this.type = type;
        this.name = name;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
