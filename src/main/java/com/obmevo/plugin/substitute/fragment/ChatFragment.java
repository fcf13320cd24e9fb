/*
 * Base for chat screens that, on creation, looks up the friend being chatted with from the host's
 * global map entry "curfriend" and keeps it in friend for subclasses. The lookup tries the host's
 * friend list first. Next, for users whose service provider flag is not 1, it tries the
 * "experienceList" entry. Last, it builds a placeholder friend for id -2.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.bean.FriendInfo;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

public abstract class ChatFragment extends BaseFragment {

	public FriendInfo friend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "curfriend" entry, friend stays null and subclasses must cope with that.
		if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend") == null)
			return;
		long id = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
		this.friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(id);
		if (this.friend == null) {
			if (SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1) {
				List<FriendInfo> experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
				if (experienceList != null && experienceList.size() > 0) {
					for (int i = 0; i < experienceList.size(); i++) {
						if (id == experienceList.get(i).getFriend_id()) {
							this.friend = experienceList.get(i);
							break;
						}
					}
				}
			}
			try {
				if (this.friend == null && id == Long.valueOf("-2").longValue()) {
					this.friend = new FriendInfo();
					this.friend.setFriend_id(Long.valueOf("-2"));
					this.friend.setUser_name("机构客服");
				}
				// When the friend came from the experience list or the placeholder above, id -2 is
				// given online state 2.
				if (this.friend.getFriend_id() == Long.valueOf("-2").longValue()) {
					this.friend.setUser_online(2);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
