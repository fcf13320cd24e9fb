package com.obmevo.plugin.substitute.entity;

/**
 * A media message in the list.
 */
public class MultiMediaMsg {
    private String title;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
