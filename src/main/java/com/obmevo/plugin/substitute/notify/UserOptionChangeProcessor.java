/*
 * Copies the option value from a user-option-change notification onto the host's current user
 * object; nothing else is refreshed or stored.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.plugin.substitute.entity.UserOptionChangeNotification;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class UserOptionChangeProcessor implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        UserOptionChangeNotification _msg = JsonUtils.jsonToBean(msg, UserOptionChangeNotification.class);
        SdkInterfaceManager.getHostApplicationItf().get_me().setOption(_msg.getOption());
    }
}
