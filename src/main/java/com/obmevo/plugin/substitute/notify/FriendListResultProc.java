/*
 * Saves a friend list received from a peer under "getfriendlst" in the host's global map, then
 * shows a success toast and closes the chat.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 保存收到的联系人列表并提示操作成功
 */
public class FriendListResultProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
	{
		GetFriendNotification getFriendLst = JsonUtils.jsonToBean(
				notficationJson, GetFriendNotification.class);
		// The list is stored as parsed, without merging into the host's friend list; an earlier
		// value under the key is replaced.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("getfriendlst", getFriendLst.getFriendInfoList());
        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operate_success));
        ChatFragmentNavigator.hideChat();
	}

}
