/*
 * Same video call events as the ID-based listener, but connect and invite deliver FriendInfo
 * objects instead of ID strings.
 */
package com.jalnevo.qmsdk.listener;

import com.obmevo.common.bean.FriendInfo;

import java.util.List;

/**
 * 视频通话回调接口 针对用户监听
 */
public interface XJBVideoCallListener {
	void connected(FriendInfo friend);

	void onBye(String userId);

	void onBusy(String userId);

	void onAccept(String userId);

	void onInvite(String fromID, List<FriendInfo> to);

}
