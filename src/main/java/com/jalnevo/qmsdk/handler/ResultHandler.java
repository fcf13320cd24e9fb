/*
 * Base class for server-call callbacks. It is an Android Handler, on the main looper by default,
 * whose Message carries the transport status in what and a Result in obj. handleMessage decrypts
 * successful payloads with the App's AES key and iv, rewrites ICE server credentials for one
 * endpoint, and maps each return code to processMessage or onError. A not-logged-in reply goes to
 * judgementAndRetryLogin. That method uses the static retryurls queue and the static
 * retryLoginStartTime and retryLoginEndTime stamps, shared by all instances. It either queues the
 * request behind a running login, resends it, or starts an init-session plus login and then
 * replays the queue. The url, key and obj fields describe the request in flight and are cleared
 * after each message.
 */
package com.jalnevo.qmsdk.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obmevo.common.IceServer;
import com.obmevo.common.c2s.IceServerInfo;
import com.obmevo.common.c2s.LoginInfo;
import com.obmevo.common.c2s.Result;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.CipherUtil;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.common.util.UpLoadUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.net.Utilities;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract  class ResultHandler extends Handler {
	/**
	 * Path of the request awaiting a reply; compared with fixed endpoint strings and cleared once
	 * a message is handled.
	 */
	private String url;
	private String key;
	/**
	 * Request body, kept so the request can be queued or resent after a re-login.
	 */
	private Object obj;
	private Object saveobj;
	/**
	 * Compared with retryLoginEndTime to tell whether this request was sent before or after the
	 * last login finished.
	 */
	private long visitTime;

	public long getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	/**
	 * When true, a status 1000 skips the throttle-stamp update; onError is still called.
	 */
	private boolean isFaultTolerant=false;
	public ResultHandler() {
		// Binding to the host application's main looper makes every callback run on the UI thread.
		super(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
		isFaultTolerant=false;
	}

	public ResultHandler(Looper looper) {
		super(looper);
		isFaultTolerant=false;
	}

	public Object getSaveobj() {
		return saveobj;
	}

	public void setSaveobj(Object saveobj) {
		this.saveobj = saveobj;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
	public boolean isFaultTolerant() {
		return isFaultTolerant;
	}

	public void setIsFaultTolerant(boolean isFaultTolerant) {
		this.isFaultTolerant = isFaultTolerant;
	}
	/**
	 * Shared login stamps: a start later than the end means a re-login is under way.
	 */
	public static long retryLoginStartTime;
	public static long retryLoginEndTime;
	/**
	 * Static queue of requests waiting for that re-login, shared by every handler instance.
	 */
	private static List<UrlBean> retryurls = new ArrayList<>();

	/**
	 * Throttle state: the 1000 cause and its time are recorded again only when the cause changed
	 * or 3000 ms have passed.
	 */
	private static int lastToastCause = 0;
	private static long lastToastTick = 0;
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any transport status other than 200 is logged together with the request path.
		if (msg.what != 200) {
			SdkInterfaceManager.getHostApplicationItf().addlog("R:" + url + ":code:" + msg.what);
		}
		switch (msg.what) {
			// Example: with the last 1000 stamped at 10000 and now 12000, the gap is 2000 < 3000
			// and the stamp is kept; at 13000 it is renewed.
			case 1000:
				if (!isFaultTolerant) {
					long now = System.currentTimeMillis();
					if (lastToastCause != 1000 || now - lastToastTick >= 3000) {
						lastToastCause = 1000;
						lastToastTick = now;
					}
				}
				processError(1000);
				break;
			case 200:
				// A 200 status means obj holds a Result, and its retCode decides the outcome.
				Result result = (Result) msg.obj;
				if (result.getRetCode() != 1) {
					SdkInterfaceManager.getHostApplicationItf().addlog(url + ":r:" + result.getRetCode());
				}
				switch (result.getRetCode()) {
					case 1:// 操作成功
						String p = result.getData();
						// Only a non-empty payload is decrypted; an empty or null one is passed on
						// as it is.
						if (!TextUtils.isEmpty(p)) {
							p = CipherUtil.getDataFromAES(p, App.getInst()
									.getKey(), App.getInst().getIv());

						}

						// For the ICE server endpoint, each server is rebuilt with its URI kept
						// and its username and password Tea-encrypted, then the whole list is
						// serialized back to JSON. A null payload here counts as error 1000.
						if (url != null && url.equals("/app/user/retrieveiceserver")) {// 如果为获取iceServer接口
							if (p == null) {
								processError(1000);
							} else {
								IceServerInfo iceServerInfo = JsonUtils.jsonToBean(p, IceServerInfo.class);
								LinkedList<IceServer> iceServer = iceServerInfo.getIceServers();
								LinkedList<IceServer> newIceServers = new LinkedList<IceServer>();
								for (IceServer server : iceServer) {//用Tea加密用户名和密码后重新封装每个iceServer
									IceServer s1 = new IceServer(server.getUri(),
											Tea.encrypt(server.getUsername()),Tea.encrypt(server.password));
									newIceServers.add(s1);
								}
								iceServerInfo.setIceServers(newIceServers);
								p = JsonUtils.objectToJson(iceServerInfo);
							}
						}

						// Other endpoints receive the decrypted JSON string, which may be empty or
						// null.
						processMessage(p);
						break;

					case 3:// 没登录
						// No callback fires here; any outcome arrives later through a resend or
						// through the queue being replayed or failed.
						judgementAndRetryLogin();

						break;
					case 4: // 用户不存在
						SdkInterfaceManager.getHostApplicationItf().addlog("user not exit");
						// The login flag and the host's current user are cleared before the App is
						// told and error 4 is reported.
						SdkPreferenceUtil.getInstance().setIsLogin(false);
						App.getInst().userNotExist();
						SdkInterfaceManager.getHostApplicationItf().set_me(null);
						processError(4);
						break;
					// Codes 6, 7 and 8 all reach onError as 1000, so callers cannot tell them
					// apart.
					case 6:

						processError(1000);
						break;
					case 7:

						processError(1000);
						break;
					case 8:
						processError(1000);
						break;
					case 9: // 被迫下线
						SdkPreferenceUtil.getInstance().setIsLogin(false);
						SdkInterfaceManager.getHostApplicationItf().set_me(null);
						// The MQTT instance is finished only when one exists, before the App is
						// told and error 9 is reported.
						if (MqttUtil.getInst() != null)
							MqttUtil.getInst().finish();
						App.getInst().bekickoff();

						processError(9);
						break;
					case 11:

						processError(result.getRetCode());
						break;
					case 12:// 密码错误
						SdkPreferenceUtil.getInstance().setIsLogin(false);
						App.getInst().invalidpwd();

						processError(12);
						break;
					// Any code not listed, including 11, reaches onError unchanged.
					default:
						processError(result.getRetCode());
						break;
				}

				break;
			default:
				// An unexpected transport status is throttled like 1000 and reported as 1000.
				long now = System.currentTimeMillis();
				if (lastToastCause != 1000 || now - lastToastTick >= 3000) {
					lastToastCause = 1000;
					lastToastTick = now;
				}
				processError(1000);
				break;

		}
		// The request fields are cleared after every message, so a reused handler must set url,
		// key and obj again; queued entries keep their own copies.
		setKey(null);
		setObj(null);
		setUrl(null);
	}

	/**
	 * Handles a not-logged-in reply using the shared stamps. During a re-login, a reply for
	 * /app/login closes the window and replays only the first queued request. Any other reply is
	 * queued, or, once the login is 10 minutes old, queued with a new login started. With no login
	 * running, the request is resent if a login ended after it was sent, else queued with a new
	 * login started.
	 */
	protected void judgementAndRetryLogin() {
		if (retryLoginStartTime > retryLoginEndTime ) {
			//正在登录过程中，把当前的url 全部加到队列中，等待登录结束取调用 如果超过10分钟，就不等了然后再次登录，然后再调用
			long nowTime = System.currentTimeMillis();
			if (url.equals("/app/login")) {
				retryLoginEndTime = nowTime;
				SdkInterfaceManager.getHostApplicationItf().addlog("login error!");
				if (retryurls.size() > 0) {
					UrlBean urlBean = retryurls.get(0);
					retryurls.remove(0);
					// The upload_any and upload_bmp markers send a File or a Bitmap through the
					// upload routines instead of doPost.
					if (urlBean.getUrl().equals("upload_any")) {
						UpLoadUtil.uploadFile((File) urlBean.getObj(), urlBean.getHandler());
					} else if (urlBean.getUrl().equals("upload_bmp")) {
						Utilities.uploadFile((Bitmap) urlBean.getObj(), urlBean.getHandler(), urlBean.getKey());
					} else {
						Utilities.doPost(urlBean.getUrl(), urlBean.getKey(), urlBean.getObj(), urlBean.getHandler());
					}

				}
			} else {
				long gapTime = nowTime - retryLoginStartTime;
				// 10 * 60 * 1000 = 600000 ms; a login that started 700000 ms ago exceeds it, so a
				// fresh login is started.
				if (gapTime < 10 * 60 * 1000) {
					addreTryUrl(this);
				} else {
					SdkInterfaceManager.getHostApplicationItf().addlog("already login,wait.,retryLoginStartTime=" + retryLoginStartTime + ",retryLoginEndTime=" + retryLoginEndTime);
					// The stale attempt is marked as ended before retryLogin stamps a new start.
					retryLoginEndTime = nowTime;
					SdkInterfaceManager.getHostApplicationItf().addlog("already login,wait. Exceed 10*60*1000");
					addreTryUrl(this);
					retryLogin(this);

				}


			}
		} else {
			// Example: a login ended at 5000 and this request was sent at 6000, so its current
			// session is rejected and a new login is made; a request sent at 4000 predates that
			// login and is only resent.
			if (retryLoginEndTime < visitTime){
				SdkInterfaceManager.getHostApplicationItf().addlog("retrylogin.");
				addreTryUrl(this);
				retryLogin(this);
			}else{
				SdkInterfaceManager.getHostApplicationItf().addlog("already logined.");
				reSendUrl(this);
			}



		}

	}

	/**
	 * Snapshot of one queued request: its path or upload marker, body key, body, and the handler
	 * that should get the reply.
	 */
	public class UrlBean {
		private String url;
		private String key;
		private Object obj;
		private ResultHandler handler;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		public ResultHandler getHandler() {
			return handler;
		}

		public void setHandler(ResultHandler handler) {
			this.handler = handler;
		}
	}


		/**
		 * Copies this handler's current url, key and obj into a new queue entry whose reply goes
		 * to owner.
		 */
		private void addreTryUrl(final ResultHandler owner) {
			UrlBean urlBean = new UrlBean();
			urlBean.setUrl(url);
			urlBean.setKey(key);
			urlBean.setObj(obj);
			urlBean.setHandler(owner);
			retryurls.add(urlBean);
		}

		/**
		 * Stamps a new login start, then runs init-session followed by /app/login. Login success
		 * reconnects MQTT and replays the queue in order; failure at either step sends the error
		 * code to each queued handler.
		 */
		private void retryLogin(final ResultHandler owner){// 重新初始化session并登录，成功后再调用队列中的api
			retryLoginStartTime = System.currentTimeMillis();
			// Built with the default constructor, so login replies also arrive on the main looper.
			ResultHandler loginHandler = new ResultHandler() {// 得初始化MQTT连接

				@Override
				public void onError(int code) {
					retryLoginEndTime = System.currentTimeMillis();
					for (UrlBean urlBean : retryurls) {

						ResultHandler handler = urlBean.getHandler();
						handler.onError(code);

					}
					retryurls.clear();
				}

				@Override
				public void processMessage(String msg) {
					retryLoginEndTime = System.currentTimeMillis();
					// The MQTT reconnect is started before any queued request is replayed.
					MqttUtil.startReconnect(false);

					for (UrlBean urlBean : retryurls) {
						if (urlBean.getUrl().equals("upload_any")) {
							UpLoadUtil.uploadFile((File) urlBean.getObj(), urlBean.getHandler());
						} else if (urlBean.getUrl().equals("upload_bmp")) {
							Utilities.uploadFile((Bitmap) urlBean.getObj(), urlBean.getHandler(), urlBean.getKey());
						} else {
							Utilities.doPost(urlBean.getUrl(), urlBean.getKey(), urlBean.getObj(), urlBean.getHandler());
						}

					}
					// Entries are removed only after the loop, so every request replayed above
					// leaves the queue at once.
					retryurls.clear();

				}
			};

			InitSessionBaseHandler initSession = new InitSessionBaseHandler() {// 首先初始化session,然后是登录
				@Override
				public void onError(int code) {
					// A session failure reaches every queued handler and the queue is emptied.
					retryLoginEndTime = System.currentTimeMillis();
					failQueued(code);
				}
				@Override
				protected void afterInitSession() {
					// The login starts as login type 2, with the stored identity as both serial
					// number and phone; the user type is chosen below.
					LoginInfo info = new LoginInfo(App.getInst().getVersionName(),
							App.getInst().getPluginVersionName());
					info.setLogin_type(2);
					info.setDevice_serial_num(SdkPreferenceUtil.getInstance().getIdentity());
					info.setUser_pwd(SdkPreferenceUtil.getInstance().getPassword());
					info.setUser_tel(SdkPreferenceUtil.getInstance().getIdentity());

					Object sdkuserobj=SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
					String isservice=SdkPreferenceUtil.getInstance().getString("IsService", "0");
					// A host map entry sdkUser equal to "1" takes priority: user type 5, with the
					// API key as the serial number.
					if(sdkuserobj!=null&&((String)sdkuserobj).equals("1")){//外部SDK
						info.setUser_type(5);
						info.setDevice_serial_num(QMCoreApi.getApi_key());
					}
					else{

						// Otherwise, an IsService preference of "1" picks type 7, or 6 when
						// ISOLDAPP is "1"; this branch does not store a type in preferences.
						if(isservice!=null&&isservice.equals("1")){
                            //设为客服的话
                            info.setUser_type(7);
							if(SdkPreferenceUtil.getInstance().getString("ISOLDAPP","0").equals("1")){
								info.setUser_type(6);

							}
						}
						else {
                            //设为设备的话
							if (PluginCommon.start_mode.equals("yjh.device")) {
								SdkPreferenceUtil.getInstance().setType(2);
								info.setDevice_serial_num(SdkPreferenceUtil.getInstance().getIdentity()+SdkPreferenceUtil.getInstance().getPassword());//用户名为sn+密码
								info.setUser_type(2);
							}
							else {
								//设为服务商app的登录模式
								SdkPreferenceUtil.getInstance().setType(7);
								info.setUser_type(7);
								if(SdkPreferenceUtil.getInstance().getString("ISOLDAPP","0").equals("1")){
									SdkPreferenceUtil.getInstance().setType(1);
									info.setUser_type(1);
								}
							}
						}
					}

					info.setDev_id(SdkPreferenceUtil.getInstance().getDevID());

					// The login reply goes to loginHandler, which replays or fails the queue.
					Utilities.doPost("/app/login",
							"logininfo", info,
							loginHandler);

				}
			};
			//账号或密码为空时不能登录
			if (SdkPreferenceUtil.getInstance().getIdentity().isEmpty()||SdkPreferenceUtil.getInstance().getPassword().isEmpty()) {
				// Stamping the end closes the window opened above, so later not-logged-in replies
				// are not queued behind a login that never runs.
				retryLoginEndTime = System.currentTimeMillis();
				SdkInterfaceManager.getHostApplicationItf().addlog("user info not exist!");
				// Every waiting request receives code 4, the same code used for a missing user.
				failQueued(4);
				return;
			}
			initSession.initSession();
		}

	/**
	 * Copies and then clears the queue before notifying, so an onError that queues or retries a
	 * request adds to the fresh queue instead of the list being walked.
	 */
	private static void failQueued(int code) {
		List<UrlBean> queued = new ArrayList<>(retryurls);
		retryurls.clear();
		for (UrlBean urlBean : queued) {
			urlBean.getHandler().onError(code);
		}
	}

	/**
	 * Resends the stored request with owner as the reply handler; no new login is made.
	 */
	private void reSendUrl(final ResultHandler owner) {
		Utilities.doPost(url, key, obj, owner);

	}

	private void processError(int result) {
		onError(result);
	}

	/**
	 * Receives 1000 for transport failures and for codes 6, 7 and 8; any other failing retCode
	 * arrives as the server sent it.
	 */
	public abstract void onError(int code);

	/**
	 * Receives the decrypted JSON text of a retCode 1 reply, on this handler's looper.
	 */
	public abstract void processMessage(String p);

}
