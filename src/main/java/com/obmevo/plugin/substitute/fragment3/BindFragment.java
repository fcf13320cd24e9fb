package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2c.BindQRInfo;
import com.obmevo.common.c2s.FunctionCodeInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.common.BitmapTool;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 绑定
 */
public class BindFragment extends BaseFragment {

	private ImageView qrImageView;
	private ImageView backButton;
	private TextView authCodeView;
	private TextView titleView;
	private TextView noQrView;
	private TextView infoView;
	private TextView tipsView;

	/**
	 * Builds the bind screen: a QR code of this user's topic and an optional function code.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_bind_share, container, false);
		qrImageView = (ImageView) view.findViewById(R.id.im_sub_firstuse_qr);

		backButton = (ImageView) view.findViewById(R.id.iv_back);
		TextView backText = (TextView) V.f(view, R.id.tv_back);
		backText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		// tvdev devices hide the touch back controls. The 0 key navigates back instead.
		if (CommonUtils.judgeFunction("tvdev")) {
			backButton.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
		}
		authCodeView = (TextView) view.findViewById(R.id.tv_sub_firstuse_code);
		titleView = (TextView) view.findViewById(R.id.tv_sub_firstuse_title);
		infoView = (TextView) view.findViewById(R.id.tv_sub_firstuse_info);
		noQrView = (TextView) view.findViewById(R.id.tv_sub_firstuse_noqr);
		tipsView = (TextView) view.findViewById(R.id.tv_tips);

		titleView.setText(StringResolver.getString(R.string.my_auth_code));
		// With face2face, the hint omits the app name and friend suffix.
		if (CommonUtils.judgeFunction("face2face")) {
			infoView.setText(StringResolver.getString(R.string.scan_qr_code_add));
		} else {
			infoView.setText(StringResolver.getString(R.string.scan_qr_code_add) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.scan_qr_code_add_friend));
		}
		noQrView.setVisibility(View.GONE);
		authCodeView.setVisibility(View.GONE);
		// The code view is shown only with bindingcode, but the code is requested below either
		// way.
		if (CommonUtils.judgeFunction("bindingcode")) {
			authCodeView.setVisibility(View.VISIBLE);
		}
		tipsView.setVisibility(View.GONE);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});

		authCodeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the code asks the server for a new one. The reply lands in codeCallback.
				FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
				functionCodeInfo.setCodeType(1);
				SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, codeCallback);
			}
		});

		// Requests the code type 1 once on creation. The result is set asynchronously by
		// codeCallback.
		FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
		functionCodeInfo.setCodeType(1);
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, codeCallback);

		// 二维码使用身份标识topic
		BindQRInfo qrInfo = new BindQRInfo();
		// The QR payload is the JSON of a BindQRInfo that carries only the topic.
		qrInfo.setTopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
		BitmapTool.createQRImage(JsonUtils.objectToJson(qrInfo), qrImageView);
		return view;
	}

	/**
	 * Declared as a field and used by both requests.
	 */
	ResultCallback codeCallback = new ResultCallback() {
		@Override
		public void processMessage(String msgBody) {
			// The reply can arrive after the fragment has finished, so it is dropped rather than
			// touching views.
			if (isFinished()) {
				return;
			}
			FunctionCodeInfo codeInfo = JsonUtils.jsonToBean(msgBody, FunctionCodeInfo.class);
			authCodeView.setText(codeInfo.getFunctionCode());
		}

		@Override
		public void onError(int code) {
			if (isFinished()) {
				return;
			}
			authCodeView.setText(StringResolver.getString(R.string.net_bad_try_again));
		}
	};

	@Override
	public void onShow() {
		// Runs on every show, not only on creation, so the global value and screen state are
		// reapplied when this screen comes back to the front.
		super.onShow();
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 2);
		WakeLockMgr.getInst(getOwner()).showScreen(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_INFO: {
				logKey("info--->");
				break;
			}
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				logKey("enter--->");
				break;
			}
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				logKey("page up--->");
				break;
			}
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				logKey("page down--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				logKey("left--->");
				break;
			}

			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				logKey("right--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				logKey("up--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					logKey("down--->");
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP: {
				logKey("voice up--->");
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				logKey("voice down--->");
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				logKey("back--->");
				// Consumes the back key so it does not reach super.
				return true;
			}
			case KeyEvent.KEYCODE_SETTINGS: {
				logKey("setting--->");
				break;
			}
			case KeyEvent.KEYCODE_0: {
				logKey("0--->");
				MainFragmentController.getInstance().chgFragment("back");
				break;
			}
			case KeyEvent.KEYCODE_1: {
				logKey("1--->");
				break;
			}
			case KeyEvent.KEYCODE_2: {
				logKey("2--->");
				break;
			}
			case KeyEvent.KEYCODE_3: {
				logKey("3--->");
				break;
			}
			case KeyEvent.KEYCODE_4: {
				logKey("4--->");
				break;
			}
			case KeyEvent.KEYCODE_5: {
				logKey("5--->");
				break;
			}
			case KeyEvent.KEYCODE_6: {
				logKey("6--->");
				break;
			}
			case KeyEvent.KEYCODE_7: {
				logKey("7--->");
				break;
			}
			case KeyEvent.KEYCODE_8: {
				logKey("8--->");
				break;
			}
			case KeyEvent.KEYCODE_9: {
				logKey("9--->");
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logKey(String s) {
	}

	@Override
	public String getRealName() {
		return "Bind";
	}
}
