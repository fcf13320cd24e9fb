/*
 * Reports a failed remote setting by closing the chat and showing a failure toast, but only when
 * MainFragmentController.getInstance returns an instance.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 远程设置失败
 */
public class RemoteSettingFailedProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {
		// Without a controller instance the notice is ignored silently.
		if(MainFragmentController.getInstance()!=null){
			ChatFragmentNavigator.hideChat();
			SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remote_setting_failed));
		}

	}
}
