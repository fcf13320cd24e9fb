/*
 * Removes a friend on a peer's request: a waiting chat toast is shown, the friend id is sent to
 * the server's delfriend endpoint, and the callback updates the local record, syncs the peer and
 * closes the chat. Each callback path ends with hideChat, which closes the indicator shown before
 * the request.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.common.c2c.MngFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 删除好友
 */
public class DelFriendProc implements NotificationProcessItf {
    /**
     * Set by process and read later by the callback, so the callback sees the most recently parsed
     * notification.
     */
    MngFriendNotification friendNotification;
    @Override
    public void process( String notficationJson )
    {
        friendNotification = JsonUtils.jsonToBean(
                notficationJson, MngFriendNotification.class);
        L.e("MngFriendDELNotificationProc");
        ResultCallback app_onResult = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // If the friend is no longer held locally, only the chat is closed and success
                // shown; no list is sent back to the peer.
                FriendInfo friendInfo = SdkInterfaceManager.getHostApplicationItf().get_friendById(friendNotification.getFriendInfo().getFriend_id());
                if(friendInfo==null) {
                    ChatFragmentNavigator.hideChat();
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_success));
                    return;
                }

                // The local record gets flag 50 and is stored through modifyFriendInfoByid.
                friendInfo.setFriend_flag(50);
                SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friendInfo);


                // The peer receives the list from CommonUtils.getFriendWithOutOrg as notify type
                // 1028.
                GetFriendNotification notification_send = new GetFriendNotification();
                notification_send.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                //发送到从端
                notification_send.setNotify_type(
                        1028);
                HostC2CMethod.send(""+friendNotification.getSenderUid(),notification_send);
                // changeListOnly runs only when a ContactListUIItf is registered under
                // "contactview".
                if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null&&SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
                    ((ContactListUIItf)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                }
                ChatFragmentNavigator.hideChat();
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_success));
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_fail));
                ChatFragmentNavigator.hideChat();
            }
        };
        // Shown before the request; every callback path closes it with hideChat.
        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.removing_linkman));
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.setFriend_id(friendNotification.getFriendInfo().getFriend_id());
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo",
                relationInfo, app_onResult);
    }
}
