package com.obmevo.plugin.substitute.entity;

/**
 * A bottom menu item with a picture.
 */
public class BtmPicBean {
    private int resId;

    public BtmPicBean(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
