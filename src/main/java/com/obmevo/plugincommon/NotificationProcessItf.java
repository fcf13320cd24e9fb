package com.obmevo.plugincommon;

/**
 * Handles one notify_type: gets the notification's JSON as it arrived.
 */
public interface NotificationProcessItf {

    void process(String json);
}
