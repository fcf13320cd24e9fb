package com.obmevo.plugin.substitute.entity;

/**
 * A long-term-care service item.
 */
public class LongCareItem {
    private long id;
    private String item_name;

    public long getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }
}
