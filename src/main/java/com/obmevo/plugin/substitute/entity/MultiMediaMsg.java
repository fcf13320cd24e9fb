package com.obmevo.plugin.substitute.entity;

/**
 * A media message in the list: its row in the local history (id) and whether it is picked for deleting.
 */
public class MultiMediaMsg {
    private long id;
    private boolean selected;
    private String title;
    private String date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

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
