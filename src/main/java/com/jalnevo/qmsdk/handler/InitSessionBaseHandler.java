/*
 * Opens an encrypted session with the server and then hands control to a subclass. initSession
 * reads the server public key and the client private key from SdkPreferenceUtil. If either is
 * missing, it falls back to the bundled qmkey.txt asset and stores both keys back. It then
 * RSA-wraps the App's AES iv and key into an InitSession request and posts it through Utilities,
 * with this object as the reply handler. When ResultHandler delivers a successful reply,
 * processMessage calls afterInitSession, and each subclass supplies that next step.
 */
package com.jalnevo.qmsdk.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.c2s.InitSession;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.CipherUtil;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.LocalFilePreference;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.net.Utilities;

import java.io.InputStream;

import org.json.JSONObject;

public abstract  class InitSessionBaseHandler extends ResultHandler {
	public InitSessionBaseHandler() {
		super();
	}

	@Override
	public void processMessage(String results) {
		// The reply payload is not read; a retCode 1 reply alone is enough to move on.
		afterInitSession();
	}
	public  void initSession(){
		String serverpublickey = SdkPreferenceUtil.getInstance().getString("server_public_key", "");
		String clientprivatekey = SdkPreferenceUtil.getInstance().getString("client_private_key", "");
		// An empty value for either key triggers the asset fallback; writing both back means later
		// calls skip the file.
		if(serverpublickey.equals("")||clientprivatekey.equals("")){

			try {
				InputStream is = QMCoreApi.ctx.getResources().getAssets().open("qmkey.txt");
				int size = is.available();

                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                // Convert the buffer into a string.
                String text = new String(buffer, "UTF-8").trim();
				 // The asset must hold a JSON object with both key names; a missing name throws
				 // into the catch and leaves the keys as they were read.
				 JSONObject keys = new JSONObject(text);

				 serverpublickey = keys.getString("server_public_key");
				 clientprivatekey = keys.getString("client_private_key");
				SdkPreferenceUtil.getInstance().setString("server_public_key", serverpublickey);
				SdkPreferenceUtil.getInstance().setString("client_private_key", clientprivatekey);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
				HostInterfaceManager.getHostApplicationItf().addlog("get qmkey fail");
			}
		}
		// With no usable keys, nothing is sent and neither afterInitSession nor onError is
		// reached, so the caller receives no callback at all.
		if(serverpublickey.equals("")||clientprivatekey.equals("")){
			HostInterfaceManager.getHostApplicationItf().addlog("server_public_key or client_private_key isnul");
			return;
		}
		InitSession initSession = new InitSession();
		initSession.setEncrypt_type(1);
		String iv = CipherUtil.makeRSABlock(
				App.getInst().getIv(), serverpublickey, clientprivatekey);
		// 加密失败时重新读取密钥再试一次
		if(iv == null) {
			// The retry calls LocalFilePreference.decrept, re-reads both stored keys and encrypts
			// once more; a second null is used as the iv unchanged.
			LocalFilePreference.decrept();
			serverpublickey = SdkPreferenceUtil.getInstance().getString("server_public_key", "");
			clientprivatekey = SdkPreferenceUtil.getInstance().getString("client_private_key", "");
			iv = CipherUtil.makeRSABlock(App.getInst().getIv(), serverpublickey, clientprivatekey);
		}
		initSession.setIv(iv);
		// The key block uses whichever key pair was in force after any retry and has no null check
		// of its own.
		initSession.setKey(CipherUtil.makeRSABlock(
				App.getInst().getKey(), serverpublickey, clientprivatekey));
		Utilities util = new Utilities();
		util.initSession(JsonUtils.objectToJson(initSession),this);
	}
 /**
  * Invoked from processMessage, on this handler's looper, after a retCode 1 reply to the
  * init-session request.
  */
 protected abstract void afterInitSession();
}
