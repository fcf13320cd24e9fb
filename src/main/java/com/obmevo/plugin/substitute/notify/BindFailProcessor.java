/*
 * Shows a host toast when a bind attempt fails, built from two string resources with the host app
 * name between them; the notification payload is ignored.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class BindFailProcessor implements NotificationProcessItf {
    @Override
    public void process(String s) {
        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_for) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.fail_));
    }
}
