/*
 * Pairs a friend id and record with one flag telling whether that friend is in service.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.bean.FriendInfo;

public class EmergentFriendBean {
    private long friendId;
    private FriendInfo friendInfo;
    /**
     * The accessors are named isService and setService, dropping the is from the field name.
     */
    private boolean isService = false;//是否为在服务状态
	public long getFriendId() {
		return friendId;
	}
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}
	public FriendInfo getFriendInfo() {
		return friendInfo;
	}
	public void setFriendInfo(FriendInfo friendInfo) {
		this.friendInfo = friendInfo;
	}
	public boolean isService() {
		return isService;
	}
	/**
	 * Sets the flag only; friendId and friendInfo are left as they are.
	 */
	public void setService(boolean isService) {
		this.isService = isService;
	}
}
