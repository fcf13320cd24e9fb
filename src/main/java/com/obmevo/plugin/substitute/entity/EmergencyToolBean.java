package com.obmevo.plugin.substitute.entity;

/**
 * A wireless emergency tool (433 MHz) paired with the device.
 */
public class EmergencyToolBean {
    private String id;
    private String type;
    private String name;
    private String time;

    public EmergencyToolBean(String id, String type, String name, String time) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
