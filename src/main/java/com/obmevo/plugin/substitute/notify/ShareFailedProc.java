/*
 * Reports a failed share with a toast and closes the chat; the notification body is not parsed.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 分享失败
 */
public class ShareFailedProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {
        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.what_shared_failed));
        ChatFragmentNavigator.hideChat();
	}
}
