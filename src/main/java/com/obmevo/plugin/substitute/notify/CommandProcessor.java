/*
 * Handles command notifications: the JSON message becomes a TianMaoNotification, and its msg_type
 * string picks one action. SOS and OK commands send text built from a resource prefix, the current
 * user's name and a resource suffix. A video call posts message 5 to the Bluetooth handler. A
 * rotate command turns horizontal or vertical gaps into signed three-digit angle strings for
 * AdjustAngleHandler. A call command brings the host app forward, goes back to home unless a call
 * screen is showing, and dials through the contact fragment; any other msg_type does nothing.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.bluetooth.BluetoothMsgHandler;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.SendSmsUtils;
import com.obmevo.plugin.substitute.entity.TianMaoNotification;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.device.manager.AdjustAngleHandler;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import org.json.JSONObject;

public class CommandProcessor implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        // Every incoming command is logged before parsing, so a message that fails later still
        // leaves a log line.
        SdkInterfaceManager.getHostApplicationItf().addlog("收到命令:"+msg);
        TianMaoNotification mTianMaoNotification =
                JsonUtils.jsonToBean(msg,TianMaoNotification.class);

        // Matching is exact and case-sensitive; a msg_type with no case falls through the switch
        // with no action.
        switch (mTianMaoNotification.getMsg_type()) {
            case "SOSHelp":
                // SOS first texts through SendSmsUtils.sendSmsToECP and then also sends the
                // composed text through sendSmsAndMsgToAnim, while the OK case below only uses
                // sendMsgToAnim.
                SendSmsUtils.sendSmsToECP();
                CommonUtils.sendSmsAndMsgToAnim(StringResolver.resolve(R.string.pre_sos_sms) +
                        SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.resolve(R.string.suffix_sos_sms));
                break;
            case "Sayok":
                CommonUtils.sendMsgToAnim(StringResolver.resolve(R.string.pre_ok_sms) +
                        SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.resolve(R.string.suffix_ok));
                break;
            case "VideoCall":
                BluetoothMsgHandler.getHandler()
                        .sendEmptyMessage(5);
                break;
            case "Rotate":
                // Rotation runs only when msg_data is non-empty and start_mode is "yjh.device"; in
                // any other case the command is dropped silently.
                if (mTianMaoNotification.getMsg_data() != null && !mTianMaoNotification.getMsg_data().equals("") && PluginCommon.start_mode.equals("yjh.device")) {
                    try {
                        JSONObject data = new JSONObject(mTianMaoNotification.getMsg_data());
                        // get(...).toString() accepts either a JSON number or a JSON string, and
                        // Float.parseFloat then reads both; a missing key throws JSONException,
                        // which is caught below.
                        String strGapX = data.get("strGapX").toString();
                        String strGapY = data.get("strGapY").toString();

                        float l_x = Float.parseFloat(strGapX); //左右水平方向
                        float l_y = Float.parseFloat(strGapY); //上下垂直方向

                        // "+000" is the neutral value; each axis keeps it unless its gap reaches
                        // 100 in either direction.
                        String h = "+000";
                        String v = "+000";
                        // The horizontal gap wins: the vertical gap is only looked at when l_x is
                        // exactly 0, so one command moves at most one axis.
                        if (l_x != 0) {
                            if (l_x >= 100) {
                                // Each 100 of gap gives 20, truncated by the int cast and capped
                                // at 90: l_x = 250 gives 2.5 * 20 = 50, so "+050", and l_x = 600
                                // gives 120, capped to "+090". Gaps between -100 and 100 leave
                                // "+000".
                                int new_h = (int) ((l_x / 100) * 20);
                                h = "+" + String.format("%03d", new_h > 90 ? 90 : new_h);
                            } else if (l_x <= -100) {
                                // The sign is taken off before scaling and put back as a prefix:
                                // l_x = -150 gives 30, so "-030".
                                int new_h = (int) (-1 * l_x / 100 * 20);
                                h = "-" + String.format("%03d", new_h > 90 ? 90 : new_h);
                            }
                        } else if (l_y != 0) {
                            if (l_y >= 100) {
                                // The vertical axis uses 10 per 100 instead of 20: l_y = 350 gives
                                // 35, so "+035", and the 90 cap is only reached at a gap of 900.
                                int new_v = (int) ((l_y / 100) * 10);
                                v = "+" + String.format("%03d", new_v > 90 ? 90 : new_v);
                            } else if (l_y <= -100) {
                                int new_v = (int) (-1 * l_y / 100 * 10);
                                v = "-" + String.format("%03d", new_v > 90 ? 90 : new_v);
                            }
                        }

                        // adjustAngle is called only if at least one string left "+000", so gaps
                        // under 100 send nothing to the device.
                        if (!h.equals("+000") || !v.equals("+000")) {
                            AdjustAngleHandler.adjustAngle(h, v,(byte)0x3D);
                        }
                    } catch (Exception e) {
                        // Any parse or adjustment error is printed, and the rotate command is
                        // abandoned.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

                    }
                }
                break;
            case "Call":
                // A call needs msg_data holding both "contact" and "contactUserId"; getLong throws
                // if the id is missing or not numeric, which ends the command in the catch below.
                if (mTianMaoNotification.getMsg_data() != null && !mTianMaoNotification.getMsg_data().equals("")) {
                    try {
                        JSONObject data = new JSONObject(mTianMaoNotification.getMsg_data());
                        String contact = data.get("contact").toString();
                        long contactUserId = data.getLong("contactUserId");

                        if(SdkInterfaceManager.getHostApplicationItf().isBackground()){
                            SdkInterfaceManager.getHostApplicationItf().toForegrand();
                        }

                        // With no current tag, or a tag other than "call_in" or "call_out", the
                        // fragment stack is popped to home; a call screen that is already open
                        // stays untouched.
                        if (MainFragmentController.getInstance().currentTag == null ||
                                (!MainFragmentController.getInstance().currentTag.equals("call_in") &&
                                !MainFragmentController.getInstance().currentTag.equals("call_out"))) {
                            ((MainFragmentController) MainFragmentController.getInstance())
                                    .popToHome();
                        }

                        // Dialing happens only if, after that step, the current tag equals
                        // SubContactFragment's class name and the contact name is non-empty;
                        // otherwise the command ends with no call.
                        if (contact != null && !contact.equals("") && MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            SubContactFragment contactFragment = (SubContactFragment) MainFragmentController.getInstance()
                                    .getFragmentByTag(SubContactFragment.class.getName());
                            contactFragment.callContact(contactUserId, contact);
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
        }
    }
}
