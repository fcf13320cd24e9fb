/*
 * Builds alert text messages from localized resource strings and the current user's name, then
 * asks the server to send that text as an SMS to each stored emergency contact. sendSmsToECP and
 * the four typed builders all end in sendSms, which reads the contact list as JSON from the SDK
 * preferences under ListEcp, parses it, and issues one /app/user/sendsms request per contact with
 * a single shared callback. When the stored value is empty, -1 or [] it sends nothing and only
 * logs, plus a toast unless CommonUtils.judgeFunction reports face2face.
 */
package com.obmevo.plugin.substitute.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.c2s.SMSInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.entity.EmergencyContactsInfo;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Iterator;
import java.util.List;

public class SendSmsUtils {
    /**
     * Resolved once when the class is initialized, so a locale change afterwards does not alter
     * the success toast text.
     */
    private static final String sucMsg = StringResolver.resolve(com.jh.R.string.msg_send_success);
    /**
     * sendSms reads the same key and default as literals rather than through these constants, so
     * the two must be kept in step by hand.
     */
    public static final String E_C_FILE_KEY = "ListEcp";
    public static final String E_C_FILE_DEFULT = "-1";
    private static MsgInfo msg = new MsgInfo();

    public SendSmsUtils() {
    }

    public static void sendSms(String message) {
        Log.e("sub", "msg==" + message);

        // One callback serves every contact, so with three contacts each request that reports a
        // result shows its own success toast, up to three in all; errors are only logged with
        // their code.
        ResultCallback c = new ResultCallback() {
            public void processMessage(String result) {
                SdkInterfaceManager.getHostApplicationItf().toast(SendSmsUtils.sucMsg);
                SdkInterfaceManager.getHostApplicationItf().addlog("send sms success ");
            }

            public void onError(int errcor) {
                SdkInterfaceManager.getHostApplicationItf().addlog("send sms error code:" + errcor);
            }
        };
        // Yields -1 when no list has ever been stored.
        String roms = SdkPreferenceUtil.getInstance().getString("ListEcp", "-1");
        // Treats an empty string, the -1 default and an empty JSON array alike as having no
        // contacts; any other text goes to the parser.
        if (!TextUtils.isEmpty(roms) && !roms.equals("-1") && !roms.equals("[]")) {
            try {
                // The TypeToken carries the generic element type past erasure so the parsed
                // elements come back as EmergencyContactsInfo for the cast in the loop.
                List<EmergencyContactsInfo> list = (List) JsonUtils.jsonToList(roms, new TypeToken<List<EmergencyContactsInfo>>() {
                }.getType());
                // A null or empty parse result skips sending without the no-contact log or toast
                // of the else branch.
                if (list != null && list.size() > 0) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("Send sms to Emergency Contact Person!");
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        EmergencyContactsInfo i = (EmergencyContactsInfo) iterator.next();
                        // Strips spaces only, so 12 34 56 becomes 123456; a null number throws,
                        // the catch turns that into a log line and the loop ends, so later
                        // contacts get no message.
                        String num = i.getECNumber().replaceAll(" ", "");
                        SMSInfo s = new SMSInfo();
                        s.setContent(message);
                        s.setPhonenum(num);
                        // Path and parameter name are literals here rather than constants from
                        // PlugInC2SApi.
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", s, c);
                    }
                }
            } catch (Exception e) {
                // The failure is only logged; the caller of sendSms is not told.
                SdkInterfaceManager.getHostApplicationItf().addlog("SendSmsToOK Method error:" + e.toString());
            }
        } else {
            // Suppresses the no-contact toast when CommonUtils.judgeFunction returns true for
            // face2face; the log line below is written either way.
            if (!CommonUtils.judgeFunction("face2face")) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(com.jh.R.string.nothing) + StringResolver.resolve(com.jh.R.string.ecp));
            }

            SdkInterfaceManager.getHostApplicationItf().addlog("No Emergency Contact Person!");
        }

    }

    public static void sendSmsToECP() {
        // A missing current user puts an empty name into the text, so the SOS message is still
        // sent.
        String msg = StringResolver.resolve(com.jh.R.string.pre_sos_sms) + (SdkInterfaceManager.getHostApplicationItf().get_me() == null ? "" : SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()) + StringResolver.resolve(com.jh.R.string.suffix_sos_sms);
        sendSms(msg);
    }

    public static void sendRQSms(String rqId) {
        // Text is the xjb_user prefix, the user name in parentheses, the de connector, the
        // w_d_type_4 label, a dash, rqId and the shared suffix; unlike sendSmsToECP, get_me() is
        // dereferenced unchecked, so a current user must exist.
        String msg = StringResolver.resolve(com.jh.R.string.xjb_user) + "(" + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ")" + StringResolver.resolve(com.jh.R.string.de) + StringResolver.resolve(com.jh.R.string.w_d_type_4) + "-" + rqId + StringResolver.resolve(com.jh.R.string.suffix_bj_sms);
        sendSms(msg);
    }

    public static void sendYWSms(String ywId) {
        // Same shape as sendRQSms, with the w_d_type_5 label and ywId.
        String msg = StringResolver.resolve(com.jh.R.string.xjb_user) + "(" + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ")" + StringResolver.resolve(com.jh.R.string.de) + StringResolver.resolve(com.jh.R.string.w_d_type_5) + "-" + ywId + StringResolver.resolve(com.jh.R.string.suffix_bj_sms);
        sendSms(msg);
    }

    public static void sendLMSms(String roomNum) {
        // Same shape again, with the w_d_type_6 label and roomNum.
        String msg = StringResolver.resolve(com.jh.R.string.xjb_user) + "(" + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ")" + StringResolver.resolve(com.jh.R.string.de) + StringResolver.resolve(com.jh.R.string.w_d_type_6) + "-" + roomNum + StringResolver.resolve(com.jh.R.string.suffix_bj_sms);
        sendSms(msg);
    }

    public static void sendHWSms(String name) {
        // Uses the your_yjh prefix and no label or id segment, so the text is prefix, user name in
        // parentheses, suffix; get_me() must be non-null here too.
        String msg = StringResolver.resolve(com.jh.R.string.your_yjh) + "(" + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ")" + StringResolver.resolve(com.jh.R.string.suffix_bj_sms);
        sendSms(msg);
    }
}
