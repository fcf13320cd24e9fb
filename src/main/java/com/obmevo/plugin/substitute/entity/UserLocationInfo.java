/*
 * Stores a longitude and a latitude as strings, both null until set; nothing here parses them or
 * checks their range, so callers convert them to numbers themselves.
 */
package com.obmevo.plugin.substitute.entity;

/**
 * 需要获取到经纬度并保存的位置信息对象
 */
public class UserLocationInfo {
    private String longitude_value; //经度值
    private String latitude_value; //纬度值

    public String getLongitude_value() {
        return longitude_value;
    }

    public void setLongitude_value(String longitude_value) {
        this.longitude_value = longitude_value;
    }

    public String getLatitude_value() {
        return latitude_value;
    }

    public void setLatitude_value(String latitude_value) {
        this.latitude_value = latitude_value;
    }
}
