package com.obmevo.plugin.substitute.entity;

/**
 * An event of a wireless tool to upload.
 */
public class WDRecordBean {
    private String id;
    private String name;
    private String type;
    private String time;

    public WDRecordBean(String id, String name, String type, String time) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.time = time;
    }
}
