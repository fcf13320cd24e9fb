/*
 * Applies a peer's change to a friend's alias and flag. The change is checked and sent to the
 * server's modifyfriend endpoint. On success it is copied to the local friend, the friend list is
 * sent back to the peer and the contact screen is refreshed. Refused or failed changes are
 * answered with notify type 1029.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.common.c2c.MngFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 修改好友信息（备注和标志）
 */
public class ModifyFriendProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {

		final MngFriendNotification notification = JsonUtils.jsonToBean(
                notficationJson, MngFriendNotification.class);
        final FriendInfo friendInfo = notification.getFriendInfo();
		// The local friend is looked up now, when the request is made, and the callback edits this
		// same object.
		final FriendInfo friend = friendInfo == null ? null : SdkInterfaceManager.getHostApplicationItf().get_friendById(
                friendInfo.getFriend_id());
        ResultCallback app_onResult = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                if (friendInfo != null) {
                    if (friend != null) {
                        friend.setFriend_alias_name(friendInfo.getFriend_alias_name());
                        friend.setFriend_flag(friendInfo.getFriend_flag());
                        SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
                    }
                    // The peer gets notify type 1028 with the CommonUtils.getFriendWithOutOrg list
                    // even when no local friend matched.
                    GetFriendNotification notification_send = new GetFriendNotification();
                    notification_send.setFriendInfoList(CommonUtils.getFriendWithOutOrg());

                    //发送到从端
                    notification_send.setNotify_type(
                            1028);
                    HostC2CMethod.send(""+notification.getSenderUid(),notification_send);
                    // SubContactFragment is refreshed only while it is the current fragment.
                    if (MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
                        SubContactFragment subContactFragment = (SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                        subContactFragment.refreshMystatus();
                    }

                }
            }

            // A server error also answers with notify type 1029 and changes nothing locally.
            @Override
            public void onError(int code) {
                Notification notfc = new Notification();
                notfc.setNotify_type(1029);
                HostC2CMethod.send(""+notification.getSenderUid(),notfc);
            }
        };
        // A notification without friend data is dropped without any reply.
        if (friendInfo == null)
            return;
        // An empty alias is refused with notify type 1029 before any request; a null alias passes
        // and is sent as is.
        if (friendInfo.getFriend_alias_name() != null && friendInfo.getFriend_alias_name().isEmpty()) {

            Notification notfc = new Notification();
            notfc.setNotify_type(1029);
            HostC2CMethod.send(""+notification.getSenderUid(),notfc);
            return;
        }
        // The request carries the id, alias and flag taken from the peer's friend data.
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.setFriend_id(friendInfo.getFriend_id());
        relationInfo.setFriend_alias_name(friendInfo.getFriend_alias_name());
        relationInfo.setFlag(friendInfo.getFriend_flag());

        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo",
                relationInfo, app_onResult);

	}

}
