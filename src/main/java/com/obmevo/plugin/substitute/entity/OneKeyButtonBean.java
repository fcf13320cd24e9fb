/*
 * Pairs a friend record with a boolean that starts false and changes only through setIsokb.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.bean.FriendInfo;

public class OneKeyButtonBean {
    private FriendInfo friendInfo;
    /**
     * Read through isIsokb, since the accessor adds is to a name that already starts with it.
     */
    private boolean isokb = false;
	public FriendInfo getFriendInfo() {
		return friendInfo;
	}
	public void setFriendInfo(FriendInfo friendInfo) {
		this.friendInfo = friendInfo;
	}
	public boolean isIsokb() {
		return isokb;
	}
	public void setIsokb(boolean isokb) {
		this.isokb = isokb;
	}
}
