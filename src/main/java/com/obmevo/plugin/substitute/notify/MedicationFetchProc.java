/*
 * Fetches the user's medication data from the server and stores the response under
 * "medication_remind" in the SDK preferences; the incoming notification is not read.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 用药信息本地存储
 */
public class MedicationFetchProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {
        ResultCallback app_onResult = new ResultCallback() {
			@Override
			public void processMessage(String s) {
				Log.e("sub","medication_remind="+s);
				SdkPreferenceUtil.getInstance().setString("medication_remind",s);
			}

			@Override
			public void onError(int code) {
				// A failed fetch keeps the stored value and only closes the chat.
				ChatFragmentNavigator.hideChat();
			}
		};

		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null,
				null, app_onResult);
	}
}
