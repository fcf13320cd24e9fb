/*
 * Tracks one friend during an emergency call: the friend record and id, a position, and whether
 * the friend is online and has been called.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.bean.FriendInfo;

public class EmergentCallBean {
    private FriendInfo friendInfo;
    /**
     * Kept apart from friendInfo; neither setter updates the other, so both must be set to stay in
     * step.
     */
    private long friendId;
    /**
     * Named postion as it stands, so its accessors are getPostion and setPostion.
     */
    private int postion;
    private boolean isonline = false;//是否为在线状态
    /**
     * Starts false and only changes through setIscalled, so a new bean always counts as not yet
     * called.
     */
    private boolean iscalled = false;//是否已经呼叫
	public FriendInfo getFriendInfo() {
		return friendInfo;
	}
	public void setFriendInfo(FriendInfo friendInfo) {
		this.friendInfo = friendInfo;
	}
	public long getFriendId() {
		return friendId;
	}
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}
	public int getPostion() {
		return postion;
	}
	public void setPostion(int postion) {
		this.postion = postion;
	}
	public boolean isIsonline() {
		return isonline;
	}
	public void setIsonline(boolean isonline) {
		this.isonline = isonline;
	}
	public boolean isIscalled() {
		return iscalled;
	}
	public void setIscalled(boolean iscalled) {
		this.iscalled = iscalled;
	}
}
