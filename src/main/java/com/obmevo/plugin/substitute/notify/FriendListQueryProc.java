/*
 * Answers a peer's friend-list query with a notify type 1031 message to the query's sender,
 * listing the host's friends minus the agent entries.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.GetFriendNotification;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class FriendListQueryProc implements NotificationProcessItf {

	@Override
	public void process(String notficationJson) {
		Notification notification = JsonUtils.jsonToBean(
				notficationJson, Notification.class);

		GetFriendNotification getfriend = new GetFriendNotification();
		getfriend.setNotify_type(1031);

		List<FriendInfo> list = SdkInterfaceManager.getHostApplicationItf().get_friendList();
		// 剔除代理商
		List<FriendInfo> friendInfos = new ArrayList<>();
		// Agent entries are those whose phone number equals the text of the service provider flag.
		// They are gathered first and removed in a second loop, so the indexed loop never sees the
		// list shrink.
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(list.get(i).getUser_tel())) {
				friendInfos.add(list.get(i));
			}
		}
		for (FriendInfo friendInfo : friendInfos) {
			list.remove(friendInfo);
		}
		getfriend.setFriendInfoList(list);
		HostC2CMethod.send(""+notification.getSenderUid(),getfriend);
	}

}
