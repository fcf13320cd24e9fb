/*
 * Turns the plugin's network requests into server calls and reports each outcome to the caller's
 * callback or handler. The login and registration paths first call initSession on an
 * InitSessionBaseHandler, and its afterInitSession posts the request through Utilities.doPost with
 * a ResultHandler. That handler sends message 1 on success, with the JSON as obj where the caller
 * needs it, and the raw error code otherwise. Verify-code and reset-password post at once and open
 * a session only to retry after error 10. After a successful login the user's own topic is
 * subscribed on the MQTT instance, and a reconnect is started when it is not connected. Peer
 * messages, notification processors, uploads, bitmap loading and downloads are delegated to
 * C2CMessageUtil, NotificationService, Utilities, UpLoadUtil and DownloadUtil.
 */
package com.jalnevo.qmsdk.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.Notification;
import com.obmevo.common.c2s.LoginInfo;
import com.obmevo.common.c2s.PhoneNum;
import com.obmevo.common.c2s.RegistInfo;
import com.obmevo.common.plugincommon.HostNetItf;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.common.util.UpLoadUtil;
import com.jalnevo.qmsdk.handler.InitSessionBaseHandler;
import com.jalnevo.qmsdk.handler.ResultHandler;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.net.C2CMessageUtil;
import com.jalnevo.qmsdk.net.DownloadUtil;
import com.jalnevo.qmsdk.net.Utilities;
import com.jalnevo.qmsdk.notification.NotificationService;

import java.io.File;

public class HostNetImp implements HostNetItf {
	/**
	 * Phone-type value sent with verify-code requests when the global map marks the caller as an
	 * SDK user; other callers send "1".
	 */
	public static final String REGIST_TYPE_SDK_PHONE = "SDK USER";

	/**
	 * Password login writes a log entry and opens a session. Only after initSession succeeds does
	 * afterInitSession build a LoginInfo with login_type 1 and post it to /app/login. Session
	 * errors and login errors both reach the caller as the raw error code, and success arrives as
	 * empty message 1.
	 */
	@Override
	public void login(final String username, final String password,
			final ResultCallback handler) {

		ResultHandler loginHandler = new ResultHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);

			}

			@Override
			public void processMessage(String json) {
				Log.d("main", "login:" + json);
				// Runs only after the server accepted the login. The credentials and the logged-in
				// flag are persisted first. Then, if MQTT is not connected, the user's online
				// value is set to 1 and a reconnect starts with false. Finally the user's own
				// topic is subscribed before success is sent.
				SdkPreferenceUtil.getInstance().setIdentify(username);
				SdkPreferenceUtil.getInstance().setPassword(password);
				SdkPreferenceUtil.getInstance().setIsLogin(true);
				if (!MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).isConnected()) {
					App.getInst().getUserMe()
							.setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).subscribe(
						App.getInst().getUserMe().getTopic_tome());
				handler.sendEmptyMessage(1);
			}
		};
		InitSessionBaseHandler sessionHandler = new InitSessionBaseHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);

			}

			@Override
			public void afterInitSession() {
				// The login info starts from the app and plugin version names held by App, and the
				// device id comes from stored preferences.
				LoginInfo loginInfo = new LoginInfo(App.getInst()
						.getVersionName(), App.getInst().getPluginVersionName());
				loginInfo.setLogin_type(1);
				loginInfo.setUser_pwd(password);
				loginInfo.setUser_tel(username);
				loginInfo.setDev_id(SdkPreferenceUtil.getInstance().getDevID());

				Object sdkuser = HostInterfaceManager.getHostApplicationItf()
						.getGlobalMap().get("sdkUser");
				String service = SdkPreferenceUtil.getInstance().getString(
						"IsService", "0");

				// The user type is chosen in priority order. For example, sdkUser "1" gives 5 plus
				// the API key as device serial, whatever IsService says. Otherwise IsService "1"
				// gives 7, or 6 when ISOLDAPP is "1"; otherwise the type is 7, or 1 when ISOLDAPP
				// is "1". Both preference reads default to "0", so unset values take the final
				// branch with type 7.
				if (sdkuser != null && ((String) sdkuser).equals("1")) {
					loginInfo.setUser_type(5);// sdk 用户
					loginInfo.setDevice_serial_num(QMCoreApi.getApi_key());
				} else if (service != null && service.equals("1")) {// 客服：
					loginInfo.setUser_type(7);
					// 新起的app ,老版本用户
					String oldapp = SdkPreferenceUtil.getInstance().getString(
							"ISOLDAPP", "0");
					if (oldapp.equals("1")) {
						loginInfo.setUser_type(6);
					}
				} else {
					loginInfo.setUser_type(7);
					String oldapp = SdkPreferenceUtil.getInstance().getString(
							"ISOLDAPP", "0");
					if (oldapp.equals("1")) {// 老版本用户
						loginInfo.setUser_type(1);
					}

				}

				Utilities.doPost("/app/login", "logininfo",
						loginInfo, loginHandler);
			}

		};
		HostInterfaceManager.getHostApplicationItf().addlog("login");
		// Nothing is posted here directly; the login request is sent from afterInitSession once
		// the session is ready.
		sessionHandler.initSession();
	}

	/**
	 * 用户登录
	 */
	@Override
	public void autologin(final String username, final String password,
			final ResultCallback handler) {

		// Differs from login in three ways: login_type is 2, the logged-in flag is not written,
		// and the topic subscription is issued before the connection check instead of after it.
		ResultHandler loginHandler = new ResultHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);

			}

			@Override
			public void processMessage(String json) {
				Log.d("main", "autologin:" + json);
				SdkPreferenceUtil.getInstance().setIdentify(username);
				SdkPreferenceUtil.getInstance().setPassword(password);
				MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).subscribe(
						App.getInst().getUserMe().getTopic_tome());
				if (!MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).isConnected()) {
					App.getInst().getUserMe()
							.setUser_online(1);
					MqttUtil.startReconnect(false);
				}

				handler.sendEmptyMessage(1);
			}
		};
		InitSessionBaseHandler sessionHandler = new InitSessionBaseHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);

			}

			@Override
			public void afterInitSession() {
				LoginInfo loginInfo = new LoginInfo(App.getInst()
						.getVersionName(), App.getInst().getPluginVersionName());
				loginInfo.setLogin_type(2);
				loginInfo.setUser_pwd(password);
				loginInfo.setUser_tel(username);
				loginInfo.setDev_id(SdkPreferenceUtil.getInstance().getDevID());

				Object sdkuser = HostInterfaceManager.getHostApplicationItf()
						.getGlobalMap().get("sdkUser");
				String service = SdkPreferenceUtil.getInstance().getString(
						"IsService", "0");

				if (sdkuser != null && ((String) sdkuser).equals("1")) {
					loginInfo.setUser_type(5);// sdk 用户
					loginInfo.setDevice_serial_num(QMCoreApi.getApi_key());
				} else if (service != null && service.equals("1")) {// 客服：
					loginInfo.setUser_type(7);
					// 新起的app ,老版本用户
					String oldapp = SdkPreferenceUtil.getInstance().getString(
							"ISOLDAPP", "0");
					if (oldapp.equals("1")) {
						loginInfo.setUser_type(6);
					}
				} else {
					loginInfo.setUser_type(7);
					String oldapp = SdkPreferenceUtil.getInstance().getString(
							"ISOLDAPP", "0");
					if (oldapp.equals("1")) {// 老版本用户
						loginInfo.setUser_type(1);
					}

				}
				Utilities.doPost("/app/login", "logininfo",
						loginInfo, loginHandler);
			}

		};
		HostInterfaceManager.getHostApplicationItf().addlog("login");
		sessionHandler.initSession();
	}

	/***
	 * ********************************************************************
	 * 
	 * ****************底层与服务端C2S通信-网络消息url请求*******************
	 * 
	 * ********************************************************************
	 ***/

	@Override
	public void c2s_cmd(String url, String key, Object obj,
			final ResultCallback handler) {
		// Exceptions thrown while building or posting the request are caught and only printed, so
		// the caller gets no callback for them.
		try {

			ResultHandler httpHandler = new ResultHandler() {

				// Success wraps the raw server string as msg.obj with what 1; failures send the
				// error code as an empty message.
				@Override
				public void processMessage(String result) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int error) {
					handler.sendEmptyMessage(error);
				}
			};
			// With a null callback the HTTP handler is dropped and doPost receives null; otherwise
			// the caller's fault-tolerant flag is copied onto it.
			if (handler != null) {
				httpHandler.setIsFaultTolerant(handler.isFaultTolerant());
			} else {
				httpHandler = null;
			}
			Utilities.doPost(url, key, obj, httpHandler);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 根据对方的设备号发送消息
	 * 
	 * @param id
	 *            对方的设备号
	 */
	@Override
	public void c2c_cmd(String id, Notification notification) {
		C2CMessageUtil.sendmsgbyid(id, notification);
	}

	/**
	 * 根据对方的topic发送消息
	 * 
	 * @param topic
	 *            对方的topic
	 */
	@Override
	public void c2c_cmd_bytopic(String topic, Notification notification) {
		C2CMessageUtil.sendmsgbytopic(topic, notification);
	}

	/**** notification process api **/

	@Override
	public void addNotificationProcessor(int fragment, NotificationProcessItf ip) {
		NotificationService.instance().addNotificationProcessor(fragment, ip);

	}

	@Override
	public void setProcessor(Handler handler) {
		NotificationService.instance().setProcessor(handler);
	}

	@Override
	public void get_verifycode(final String phoneno,final ResultCallback handler) {
		// Declared before verifyHandler because that handler's error branch refers to it. After a
		// fresh session, afterInitSession calls get_verifycode again, which builds new handlers
		// and posts the request anew.
		InitSessionBaseHandler initSessionhandler = new InitSessionBaseHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}

			@Override
			public void afterInitSession() {
				HostNetImp.this.get_verifycode(phoneno, handler);
			}

		};

		ResultHandler verifyHandler = new ResultHandler() {

			@Override
			public void processMessage(String json) {

				HostInterfaceManager.getHostApplicationItf().addlog(
						"get verify code ok");
				Message msg = new Message();
				msg.obj = json;
				msg.what = 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int error) {
				// session error: start a new session and retry
				if (error == 10) {
					initSessionhandler.initSession();
				} else {
					// Codes other than 10 are passed straight to the caller without a retry.
					handler.sendEmptyMessage(error);
				}
			}
		};
		// An empty number returns here without posting and without notifying the caller.
		if(phoneno.isEmpty())
			return;
		PhoneNum pn = new PhoneNum();
		pn.setPhonenum(phoneno);
		
		Object sdkuser = HostInterfaceManager.getHostApplicationItf()
				.getGlobalMap().get("sdkUser");
		if (sdkuser != null && ((String) sdkuser).equals("1")) {// sdk用户
			pn.setType(REGIST_TYPE_SDK_PHONE);
		}else{
			pn.setType("1");
		}
		Utilities.doPost("/app/verify", "phonenum",
				pn, verifyHandler);

	}
	
	@Override
	public void reset_pwd(final String phoneno,final ResultCallback handler) {
		// Same retry pattern as get_verifycode: error 10 opens a new session, and afterInitSession
		// reruns reset_pwd from the start.
		InitSessionBaseHandler initSessionhandler = new InitSessionBaseHandler() {

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}

			@Override
			public void afterInitSession() {
				HostNetImp.this.reset_pwd(phoneno, handler);
			}

		};

		ResultHandler verifyHandler = new ResultHandler() {

			@Override
			public void processMessage(String json) {

				HostInterfaceManager.getHostApplicationItf().addlog(
						"reset pwd ok!");
				Message msg = new Message();
				msg.obj = json;
				msg.what = 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int error) {
				// session error: start a new session and retry
				if (error == 10) {
					initSessionhandler.initSession();
				} else {
					handler.sendEmptyMessage(error);
				}
			}
		};
		if(phoneno.isEmpty())
			return;
		PhoneNum pn = new PhoneNum();
		pn.setPhonenum(phoneno);
		

		// Unlike the verify-code request, the phone type here is always "1", with no SDK-user
		// branch.
		pn.setType("1");
		Utilities.doPost("/app/user/resetpwdrequest", "phonenum",
				pn, verifyHandler);

	}

	/**
	 * Registration needs a stored identity and password. It opens a session and posts a RegistInfo
	 * to /app/register from afterInitSession, reporting message 1 with the JSON or the error code.
	 */
	@Override
	public void fast_regist(final int client_type, final ResultCallback handler) {
		InitSessionBaseHandler sessionHandler = new InitSessionBaseHandler() {

			// Held as a field of the anonymous session handler so afterInitSession can pass it to
			// doPost; both outcomes are logged before reaching the caller.
			public ResultHandler bindHandler = new ResultHandler() {

				@Override
				public void processMessage(String json) {
					HostInterfaceManager.getHostApplicationItf().addlog(
							"regist ok");
					Message msg = new Message();
					msg.obj = json;
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int error) {
					HostInterfaceManager.getHostApplicationItf().addlog(
							"regist error:" + error);
					handler.sendEmptyMessage(error);
				}
			};

			@Override
			public void onError(int error) {
				HostInterfaceManager.getHostApplicationItf().addlog(
						"fast_regist session error:" + error);
				handler.sendEmptyMessage(error);
			}

			@Override
			protected void afterInitSession() {
				RegistInfo registInfo = new RegistInfo();
				registInfo.setUser_pwd(SdkPreferenceUtil.getInstance()
						.getPassword());
				// Device serial rule: client type 3 sends the stored identity alone, and any other
				// type sends the identity followed by the password. For example, identity "abc"
				// and password "123" give "abc123".
				if (client_type == 3) {
					registInfo.setDevice_serial_num(SdkPreferenceUtil
							.getInstance().getIdentity());
				} else {
					registInfo.setDevice_serial_num(SdkPreferenceUtil
							.getInstance().getIdentity()
							+ SdkPreferenceUtil.getInstance().getPassword());
				}
				registInfo.setUser_type(client_type);
				Utilities.doPost("/app/register", "userinfo",
						registInfo, bindHandler);
				HostInterfaceManager.getHostApplicationItf().addlog(
						"start regist");
			}

		};
		HostInterfaceManager.getHostApplicationItf().addlog("fast_regist");
		// A missing identity or password ends the call after a log entry, with no session and no
		// callback to the caller.
		if (SdkPreferenceUtil.getInstance().getIdentity().isEmpty()
				|| SdkPreferenceUtil.getInstance().getPassword().isEmpty()) {
			HostInterfaceManager.getHostApplicationItf().addlog(
					"empty id or pwd");
			return;
		}
		sessionHandler.initSession();
	}

	@Override
	public void fast_login(final int client_type, final ResultCallback handler) {
		// On success the MQTT steps match autologin, but nothing is written to preferences.
		ResultHandler loginHandler = new ResultHandler() {

			@Override
			public void processMessage(String json) {
				MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).subscribe(
						App.getInst().getUserMe().getTopic_tome());
				if (!MqttUtil.getInstance(
						HostInterfaceManager.getHostApplicationItf()
								.getApplication()).isConnected()) {
					App.getInst().getUserMe()
							.setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}
		};
		InitSessionBaseHandler sessionHandler = new InitSessionBaseHandler() {

			@Override
			public void onError(int error) {
				HostInterfaceManager.getHostApplicationItf().addlog(
						"fast_login:session error");
				handler.sendEmptyMessage(error);
			}

			@Override
			public void afterInitSession() {
				HostInterfaceManager.getHostApplicationItf().addlog(
						"fast_login:afterInitSession");
				LoginInfo loginInfo = new LoginInfo(App.getInst()
						.getVersionName(), App.getInst().getPluginVersionName());
				loginInfo.setLogin_type(1);

				loginInfo.setUser_pwd(SdkPreferenceUtil.getInstance()
						.getPassword());
				// Same device-serial rule as fast_regist, so the serial sent here equals the one
				// fast_regist sends for the same client type and stored values.
				if (client_type == 3) {
					loginInfo.setDevice_serial_num(SdkPreferenceUtil
							.getInstance().getIdentity());
				} else {
					loginInfo.setDevice_serial_num(SdkPreferenceUtil
							.getInstance().getIdentity()
							+ SdkPreferenceUtil.getInstance().getPassword());
				}
				// Both version keys must be present in the host's global map, because toString is
				// called directly on each lookup result.
				loginInfo.setClient_version(HostInterfaceManager
						.getHostApplicationItf().getGlobalMap()
						.get("main_verion_str").toString());
				loginInfo.setPlugin_version(HostInterfaceManager
						.getHostApplicationItf().getGlobalMap()
						.get("plugin_verion_str").toString());
				loginInfo.setDev_id(SdkPreferenceUtil.getInstance().getDevID());
				// Unlike login, the user type is the caller's client_type, not the sdkUser and
				// IsService choice.
				loginInfo.setUser_type(client_type);
				Utilities.doPost("/app/login", "logininfo",
						loginInfo, loginHandler);
			}

		};
		HostInterfaceManager.getHostApplicationItf().addlog("fast_login");
		// Same guard as fast_regist: no session is opened unless both stored values are non-empty.
		if (SdkPreferenceUtil.getInstance().getIdentity().isEmpty()
				|| SdkPreferenceUtil.getInstance().getPassword().isEmpty()) {
			HostInterfaceManager.getHostApplicationItf().addlog(
					"empty id or pwd!");
			return;
		}
		sessionHandler.initSession();
	}

	/**
	 * The isAfreshLogin flag is passed through unchanged; the login paths above always pass false.
	 */
	@Override
	public void startReconnect(boolean isAfreshLogin) {
		MqttUtil.startReconnect(isAfreshLogin);
	}

	@Override
	public void closeConnetion() {
		if (MqttUtil.getInst() != null) {
			MqttUtil.getInst().finish();
		}
		// After MQTT is closed, the host is asked through its generic hostMethod to run
		// closeUpush, with no parameter and no handler.
		HostInterfaceManager.getHostApplicationItf().hostMethod("closeUpush",
				null, null);
	}

	@Override
	public void subscribe(String topic) {
		// MQTT access goes through the instance obtained for the host's application context.
		MqttUtil.getInstance(
				HostInterfaceManager.getHostApplicationItf().getApplication())
				.subscribe(topic);
	}

	@Override
	public void addConnectHandler(Handler handler) {
		// The given handler is installed on that MQTT instance as its connection handler.
		MqttUtil.getInstance(
				HostInterfaceManager.getHostApplicationItf().getApplication())
				.setConHandler(handler);
	}

	@Override
	public void c2s_uploadFile(Bitmap bitmap, Handler handler, String key) {
		ResultHandler uploadHandler = null;
		// This result handler is created with App's main looper, unlike the others here. The URL
		// tag, bitmap, key and start time are recorded on it before Utilities.uploadFile takes
		// over.
		uploadHandler = new ResultHandler(App.getInst().getMainLooper()) {
			@Override
			public void processMessage(String json) {
				Message msg = new Message();
				msg.obj = json;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int error) {
				handler.sendEmptyMessage(error);
			}

		};

		uploadHandler.setUrl("upload_bmp");
		uploadHandler.setObj(bitmap);
		uploadHandler.setKey(key);
		uploadHandler.setVisitTime(System.currentTimeMillis());
		Utilities.uploadFile(bitmap, uploadHandler, key);
	}

	@Override
	public void c2s_uploadFile(File file, final ResultCallback uploadHandler) {
		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void processMessage(String json) {
				Message msg = new Message();
				msg.obj = json;
				msg.what = 1;
				uploadHandler.sendMessage(msg);
			}

			@Override
			public void onError(int error) {
				uploadHandler.sendEmptyMessage(error);
			}

		};

		// File uploads are tagged upload_any and handed to UpLoadUtil instead of Utilities;
		// results reach the caller as message 1 with the JSON, or as the error code.
		resultHandler.setUrl("upload_any");
		resultHandler.setObj(file);
		resultHandler.setVisitTime(System.currentTimeMillis());
		UpLoadUtil.uploadFile(file, resultHandler);
	}
	
	@Override
	public void c2s_getBitmap(String url,Handler handler, BitmapFactory.Options options) {	
		// Loading and delivery to the handler are left entirely to Utilities.getBitmapFromURL.
		Utilities.getBitmapFromURL(url, handler, options);
	}
	
	@Override
	public void downloadFile(String path, String name,
			final Handler handler) {
		// The outcome is signalled by fixed codes, 11011 on success and 11012 on failure, each
		// also logged; progress updates are ignored.
		DownloadUtil.get().download(path, name, new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess() {
				handler.sendEmptyMessage(11011);
				HostInterfaceManager.getHostApplicationItf().addlog(
						"download file suc");
			}
			@Override
			public void onDownloading(int progress) {
			}
			@Override
			public void onDownloadFailed() {
				handler.sendEmptyMessage(11012);
				HostInterfaceManager.getHostApplicationItf().addlog(
						"download file fail");
			}
		});		
	}

}
