/*
 * Factory reset screen that unbinds the device from its account and clears local user data. On
 * "tvdev" devices the account entry is hidden, and OK or remote key 1 resets at once. Elsewhere
 * the typed text must equal the current user's phone number, and the hints and error toasts depend
 * on bind_type 1. A reset removes the "ListEcp" preference and sends the unbind request. Only the
 * success callback clears the session, restores remote setting defaults, logs out and opens
 * SubContactFragment marked as a new user. clearVipInfo deletes a cached VIP file, and only the
 * tvdev and key 1 paths call it.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.common.c2c.ExceptionRemind;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.remote.RemoteSettingManager;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Description:重置出厂设置
 */
public class UnbindFragment extends BaseFragment {
	private View lineLayout;
	/**
	 * Hidden in tvdev mode together with lineLayout, since no account entry is needed there.
	 */
	RelativeLayout phoneLayout;
	EditText phoneEdit;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_unbind, container, false);
		ImageView backButton = (ImageView) view.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		TextView backText = (TextView) V.f(view, R.id.tv_back);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		phoneLayout = (RelativeLayout) V.f(view, R.id.rl_subunbind_phonenum);
		lineLayout = V.f(view, R.id.line_layout);
		TextView deleteTips = (TextView) view.findViewById(R.id.tv_delete_hint);
		TextView phoneTv = (TextView) view.findViewById(R.id.tv_subunbind_phonenum);
		phoneEdit = (EditText) V.f(view, R.id.et_subunbind_phonenum);
		// With no current user the layout's default texts and hint stay unchanged.
		if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
			if (SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
				//养老机构端
				deleteTips.setText(StringResolver.resolve(R.string.delete_hint));
				phoneTv.setVisibility(View.GONE);
				// For bind_type 1 the phone label is hidden and the input asks for an institution
				// code instead.
				phoneEdit.setHint(StringResolver.resolve(R.string.pension_institution_code_hint));
			} else {
				phoneTv.setText(StringResolver.resolve(R.string.administrator_account) + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
			}
		}

		TextView okText = (TextView) V.f(view, R.id.tv_subunbind_ok);
		// In tvdev mode the back controls and input row are hidden, and OK is labelled for remote
		// key 1, which onKeyDown maps to the same reset.
		if (CommonUtils.judgeFunction("tvdev")) {
			backButton.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			okText.setText("1--->确定");
			if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
				phoneTv.setText(StringResolver.resolve(R.string.administrator_account) + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
			}
		}
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tvdev path resets without any input check and also deletes the VIP file.
				if (CommonUtils.judgeFunction("tvdev")) {
					SdkPreferenceUtil.getInstance().remove("ListEcp");
					unbindPhone();
					clearVipInfo();
				} else {
					CommonUtils.hideSoftInput();
					// Empty input only shows a hint toast that matches the bind type; no request
					// is sent.
					if (phoneEdit.getText().length() == 0) {
						if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
							//养老机构端
							SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.pension_institution_code_hint));
						} else {
							SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.input_admin_account));
						}
					} else {
						// The input must match getUser_tel() exactly, including for bind_type 1,
						// whose hint asks for an institution code.
						if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && phoneEdit.getText().toString().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
							//账号相等 解绑
							SdkPreferenceUtil.getInstance().remove("ListEcp");
							unbindPhone();
						} else {
							if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
								//养老机构端
								SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.input_institution_error));
							} else {
								SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.input_admin_account_error));
							}
						}
					}
				}

			}
		});
		return view;
	}

	/**
	 * Deletes <external storage>/<parent folder name>/ui/vipinfo.txt only while external storage
	 * is mounted; a missing file is skipped, and any exception is printed and not rethrown.
	 */
	public void clearVipInfo() {
		try {
			String sdCardStatus = Environment.getExternalStorageState();
			if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				String tempPath = sdDir.getCanonicalPath();
				String Path = tempPath + "/" + QMCoreApi.getParentFileName() + "/ui/" + "vipinfo.txt";
				File file = new File(Path);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Sets the switch time to 1 each time this screen is shown.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				logKey("0--->");
				MainFragmentController.getInstance().chgFragment("back");
				break;
			case KeyEvent.KEYCODE_1:
				logKey("1--->");
				//重置
				SdkPreferenceUtil.getInstance().remove("ListEcp");
				unbindPhone();
				clearVipInfo();
				break;
			case KeyEvent.KEYCODE_2:
				logKey("2--->");
				break;
			case KeyEvent.KEYCODE_3:
				logKey("3--->");
				break;
			case KeyEvent.KEYCODE_4:
				logKey("4--->");
				break;
			case KeyEvent.KEYCODE_5:
				logKey("5--->");
				break;
			case KeyEvent.KEYCODE_6:
				logKey("6--->");
				break;
			case KeyEvent.KEYCODE_7:
				logKey("7--->");
				break;
			case KeyEvent.KEYCODE_8:
				logKey("8--->");
				break;
			case KeyEvent.KEYCODE_9:
				logKey("9--->");
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				logKey("up--->");
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				//对遥控器上下键按下和松开都进行了事件监听，就会捕捉到两个事件，所以需要过滤
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					logKey("down--->");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				logKey("left--->");
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				logKey("right--->");
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				logKey("enter--->");
				break;
			case KeyEvent.KEYCODE_BACK:
				logKey("back--->");
				// Returning true here skips super.onKeyDown, so the back key does not leave this
				// screen.
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				logKey("voice up--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				logKey("voice down--->");
				break;
			case KeyEvent.KEYCODE_INFO:
				logKey("info--->");
				break;
			case KeyEvent.KEYCODE_SETTINGS:
				logKey("setting--->");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_PAGE_UP:
				logKey("page up--->");
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				logKey("page down--->");
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logKey(String key) {
	}

	private void unbindPhone() {
		// The reset steps run only after the server accepts the unbind request; a failure only
		// shows a toast, although "ListEcp" has already been removed.
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void processMessage(String message) {
				// If the fragment has finished before the reply arrives, nothing is cleared and no
				// navigation happens.
				if (isFinished()) {
					return;
				}
				// Stays null if an exception is thrown before it is built; navigation below still
				// runs, just without the "newuser" flag.
				Bundle bundle = null;
				try {
					// 重置远程ECP
					resetRemoteSettings();
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.reset_factory_success));
					SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.reset_factory_success));
					SdkInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<>());
					// After this, get_me() is null, so the checks in the click handler fall back
					// to the no-user branches.
					SdkInterfaceManager.getHostApplicationItf().set_me(null);
					SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
					SdkInterfaceManager.getHostNetItf().closeConnetion();
					// The existing fragments are removed before the final navigation to
					// SubContactFragment.
					MainFragmentController.getInstance().removeAll();
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", new ArrayList<>());
					SdkPreferenceUtil.getInstance().setString("medication_remind", "");
					SdkPreferenceUtil.getInstance().setString("noneedKF", "0");
					bundle = new Bundle();
					bundle.putBoolean("newuser", true);
					//清除紧急工具数据
					SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE).edit().clear().commit();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName(), bundle);
			}

			@Override
			public void onError(int errorResult) {
				SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.reset_factory_fail));
			}
		};
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/unbindphone", null, null, resultCallback);
	}

	/**
	 * Builds default remote settings: exception reminders off with start -10800 and end 0, ringing
	 * on and 3 auto-answer attempts. These defaults are passed both to the host application and to
	 * RemoteSettingManager.
	 */
	private void resetRemoteSettings() {
		RemoteEcpNotification regEcpNotify = new RemoteEcpNotification();
		ExceptionRemind exceptionRemind = new ExceptionRemind();
		exceptionRemind.setIsOpen(0);
		exceptionRemind.setStartTime(-10800L);
		exceptionRemind.setEndTime(0L);
		regEcpNotify.setExceptionObj(exceptionRemind);
		regEcpNotify.setbCallringring(1); //默认打开铃声
		regEcpNotify.setiAutoAnswerNum(3);//默认为3次自动接听
		SdkInterfaceManager.getHostApplicationItf().setRemoteSetting(regEcpNotify);
		RemoteSettingManager.initRemoteSetting(regEcpNotify);
	}

	@Override
	public String getRealName() {
		return "Unbind";
	}
}
