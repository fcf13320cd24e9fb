/*
 * Saves the remote upload-monitor switch value into SDK preferences under "UploadMonitor" for
 * other code to read.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.OpenUploadMonitorNotification;

public class OpenUploadMonitorNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String content) {
        OpenUploadMonitorNotification notification=JsonUtils.jsonToBean(content, OpenUploadMonitorNotification.class);
        // The value is stored as the string from the notification and replaces any earlier
        // setting.
        SdkPreferenceUtil.getInstance().setString("UploadMonitor",  notification.getOpenOrclose());
    }
}
