/*
 * Shows a status-bar icon with the new-friend-request text, sets "revAddFriendMsg" only outside
 * "yjh.device" mode, and asks a ContactListUIItf stored under "contactview" to refresh the user's
 * status.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class NewFriendRequestProcessor implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        SdkInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.resolve(R.string.new_friend_request));
        // In "yjh.device" mode, the flag stays as it was and only the icon and refresh happen.
        if (!PluginCommon.start_mode.equals("yjh.device")) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg", true);
        }
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
    }
}
