package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

/**
 * The server changed the user's option flags.
 */
public class UserOptionChangeNotification extends Notification {
    private int option;

    public int getOption() {
        return option;
    }
}
