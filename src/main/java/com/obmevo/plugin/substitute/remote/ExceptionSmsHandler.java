package com.obmevo.plugin.substitute.remote;

import android.os.Handler;
import android.os.Message;

import com.jh.R;
import com.obmevo.common.c2s.SMSInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ExceptionSmsHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		int exceptionCnt = SdkPreferenceUtil.getInstance()
				.getSomneoneCount();
		if (exceptionCnt < SdkPreferenceUtil.getInstance()
				.getExceptionTimesNum()) {
			ResultCallback callback = new ResultCallback() {

				@Override
				public void processMessage(String results) {
					SdkInterfaceManager
							.getHostApplicationItf()
							.toast(StringResolver.getString(R.string.msg_send_success));
					SdkInterfaceManager.getHostApplicationItf()
							.addlog("send sms success ");
				}

				@Override
				public void onError(int code) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"send sms error code:" + code);
				}

			};
			SdkInterfaceManager.getHostApplicationItf().addlog("exception activi");
			SMSInfo smsinfo = new SMSInfo();
			smsinfo.setContent(StringResolver.getString(R.string.your_yjh) + "("
					+ SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()
					+ ")" + StringResolver.getString(R.string.suffix_bj_sms));
			smsinfo.setPhonenum(SdkInterfaceManager.getHostApplicationItf().get_me()
					.getUser_tel());
			SdkInterfaceManager.getHostNetItf()
					.c2s_cmd("/app/user/sendsms", "smsinfo", smsinfo, callback);
		}
		SdkPreferenceUtil.getInstance().setSomneoneCount(0);
		sendEmptyMessageDelayed(0, 3600 * 24 * 1000);
	}

}
