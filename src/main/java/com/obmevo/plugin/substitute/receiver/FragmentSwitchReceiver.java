/*
 * Turns navigation broadcasts into page changes on the plugin's main fragment controller, and also
 * sends some messages to the desk and an angle adjustment. onReceive reads fragmentName and the
 * optional extras. It answers the call-ring query with a delayed task before anything else. Then,
 * only while the controller singleton exists, it checks in order: a bind-view override, the
 * customer-service request, a bind-type report for every remaining broadcast, a repeat message
 * when the page already shown is requested, and finally one branch chosen by the name. The helpers
 * bring the host app forward only when it is in the background.
 */
package com.obmevo.plugin.substitute.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.device.manager.AdjustAngleHandler;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.MultiMediaFragment;
import com.obmevo.plugin.substitute.fragment.MyInfoFragment;
import com.obmevo.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.obmevo.plugin.substitute.fragment3.LocalTimerFragment;
import com.obmevo.plugin.substitute.fragment3.MedicationFragment;
import com.obmevo.plugin.substitute.fragment3.SettingFragment;
import com.obmevo.plugin.substitute.fragment3.ShopFragment;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.fragment3.SubLedFragment;
import com.obmevo.plugin.substitute.fragment3.SubstituteSettingFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class FragmentSwitchReceiver extends BroadcastReceiver {
    Activity activity;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the receiver, and the delayed call-ring task runs on that thread.
     */
    private Handler handler=new Handler();

    public FragmentSwitchReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // fragmentName selects the action. Most checks below use contains, so one name can match
        // several substrings, and the first matching branch of the else-if chain wins.
        String type = intent.getStringExtra("fragmentName");
        String name = "";
        String phonenum = "";
        String productId = "";
        // Each optional extra is read in its own try, so a failure on one still leaves the others
        // read. A missing extra gives null rather than the empty default, which is why the later
        // checks test both.
        try {
            name = intent.getStringExtra("name");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        try {
            phonenum = intent.getStringExtra("phonenum");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        try {
            productId = intent.getStringExtra("ProductID");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        String orientation = "";
        try {
            orientation = intent.getStringExtra("orientation");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

        String angle = "";
        try {
            angle = intent.getStringExtra("angle");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

        SdkInterfaceManager.getHostApplicationItf().addlog("rev broadcast:" + type);
        // This is handled before the controller check, so it works even when there is no
        // controller. The reply is delayed by 3000 ms, and the preference is read only when the
        // task runs.
        if (type.equals("request.call.type")) {
            handler.postDelayed(callRingTask, 3000);
            return;
        }

        if (MainFragmentController.getInstance() != null) {
            try {
                // When the host's global map holds isBindViewShow as true, every broadcast that
                // reaches here is redirected to SubContactFragment and nothing else runs. A
                // missing key or a failed cast falls through to normal handling.
                Boolean isBindViewShow = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if (isBindViewShow != null && isBindViewShow) {
                    bringToForeground();
                    MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                    return;
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);

            }

            if (type.equals("callService")) {
                // productId is stored only when it is non-null and non-empty, so a previously
                // stored value stays when the extra is absent.
                if (productId != null && !productId.equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", productId);
                }

                SdkInterfaceManager.getHostApplicationItf().addlog("ProductID=" + productId);

                // Customer service goes on only for a user whose bind type is 1. This check also
                // ensures get_me() is non-null inside callCustomerService.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() == null || SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() != 1)
                    return;

                callCustomerService();
                return;
            }


            // Every broadcast that reaches this point reports the bind type to the desk: 1 when
            // the bind type is 1, and 0 otherwise, including when there is no user.
            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1)
                CommonUtils.sendBdcastToDesk(1, "com.jalnevo.home.operator", "bindOperatorType");
            else
                CommonUtils.sendBdcastToDesk(0, "com.jalnevo.home.operator", "bindOperatorType");

            try {
                // If the requested name contains the real name of the fragment already showing,
                // LED and album requests resend their desk message and bring the app forward. The
                // branch chain below still runs afterwards. A null current fragment throws inside
                // the try and is only printed.
                BaseFragment fragment = (BaseFragment) MainFragmentController.getInstance().getFragmentByTag(MainFragmentController.getInstance().currentTag);
                if (type.contains(fragment.getRealName())) {
                    if (type.contains("SubLedFragment")) {
                        CommonUtils.sendBdcastToDesk(6, "com.jalnevo.home.receive.msg", "msgType");
                        bringToForeground();
                    } else if (type.contains("SubAlbumFragment")) {
                        CommonUtils.sendBdcastToDesk(3, "com.jalnevo.home.receive.msg", "msgType");
                        bringToForeground();
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);

            }


            // This check uses equals and sits outside the else-if chain below, so it runs
            // independently of it.
            if (type.equals("HealthSignPager")) {
                bringToForeground();
                // Pops to home unless a call page (call_in or call_out) is current. A null tag
                // also pops.
                if (MainFragmentController.getInstance().currentTag == null || (!MainFragmentController.getInstance().currentTag.equals("call_in") && !MainFragmentController.getInstance().currentTag.equals("call_out")))
                    ((MainFragmentController) MainFragmentController.getInstance()).popToHome();
                // The health page is shown only with the wdmj function on, and only if
                // SubContactFragment is the current tag after the pop.
                if (CommonUtils.judgeFunction("wdmj") && MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName()))
                    ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).showHealthPage();
            }
            if (type.contains("SubtituteSettingFragment")) {
                bringToForeground();
                try {
                    // The tvdev function picks the substitute settings page; otherwise the general
                    // settings page opens.
                    if (CommonUtils.judgeFunction("tvdev"))
                        MainFragmentController.getInstance().chgFragment(SubstituteSettingFragment.class.getName());
                    else
                        MainFragmentController.getInstance().chgFragment(SettingFragment.class.getName());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);

                    //出现异常时进入设置界面
                    MainFragmentController.getInstance().chgFragment(SettingFragment.class.getName());
                }
            } else if (type.contains("AddEmergencyToolFragment")) {
                int msgVersionNum = SdkPreferenceUtil.getInstance().getVersionNum1();
                int versionNum2 = SdkPreferenceUtil.getInstance().getVersionNum2();
                // The minor number is padded to two digits before the join. For example, 4 and 6
                // give 406, which is below the threshold, while 4 and 60 give 460, which passes.
                // The page also opens whenever usbDeviceTypeFlag is present, whatever its value.
                String versionStr = versionNum2 < 10 ? "0" + String.valueOf(versionNum2) : String.valueOf(versionNum2);
                Integer clientVersionNum = Integer.valueOf(String.valueOf(msgVersionNum) + versionStr); //版本号组合而成的数（例如821）
                Object isUsbDevice = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                if (clientVersionNum >= 460 || isUsbDevice != null) {
                    bringToForeground();
                    MainFragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
                }
            } else if (type.contains("SubContactFragment")) {
                bringToForeground();
                // Same pop rule as the health branch: the app stays on a call page, and otherwise
                // returns to home.
                if (MainFragmentController.getInstance().currentTag == null || (!MainFragmentController.getInstance().currentTag.equals("call_in") && !MainFragmentController.getInstance().currentTag.equals("call_out")))
                    ((MainFragmentController) MainFragmentController.getInstance()).popToHome();
                if (CommonUtils.judgeFunction("wdmj") && MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName()))
                    ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).showContactPage();
                // The phone number and name are applied only when non-empty, and only if
                // SubContactFragment ended up as the current tag.
                if (phonenum != null && !phonenum.equals("") && MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName()))
                    ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).setPhoneNumber(phonenum);
                if (name != null && !name.equals("") && MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName()))
                    ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).setContactName(name);
            } else if (type.equals("Turn")) {
                // Each offset is a sign plus three zero-padded digits. angle defaults to 10 when
                // absent or empty and must parse as an integer. Example: orientation right with
                // angle 5 gives x -005 and y +000, while left gives x +005.
                String y = "+000";
                String x = "+000";
                if (angle == null || angle.equals("")) {
                    angle = "10";
                }
                if (orientation != null && !orientation.equals("")) {
                    if (orientation.equals("right")) {
                        x = "-" + String.format("%03d", Integer.valueOf(angle));
                    } else if (orientation.equals("left")) {
                        x = "+" + String.format("%03d", Integer.valueOf(angle));
                    } else if (orientation.equals("up")) {
                        y = "-" + String.format("%03d", Integer.valueOf(angle));
                    } else if (orientation.equals("down")) {
                        y = "+" + String.format("%03d", Integer.valueOf(angle));
                    }
                    // An unrecognised orientation leaves both values at +000, so no adjustment is
                    // sent. A missing or empty orientation skips the whole block.
                    if (!x.equals("+000") || !y.equals("+000")) {
                        AdjustAngleHandler.adjustAngle(x, y, (byte) 61);
                    }
                }
            } else if (type.contains("SubShop")) {
                // The shop opens only for bind type 1 and with the noshop function off; otherwise
                // this broadcast does nothing more.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1 && !CommonUtils.judgeFunction("noshop")) {
                    bringToForeground();
                    MainFragmentController.getInstance().chgFragment(ShopFragment.class.getName());
                }

            } else if (type.contains("SubAlbumFragment")) {
                // The album opens with isNewPhoto false passed in its bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewPhoto", false);

                bringToForeground();
                CommonUtils.sendBdcastToDesk(3, "com.jalnevo.home.receive.msg", "msgType");
                MainFragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), bundle);
            } else if (type.contains("MyinfoFragment")) {
                bringToForeground();
                MainFragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            } else if (type.contains("SubLedFragment")) {
                bringToForeground();
                CommonUtils.sendBdcastToDesk(6, "com.jalnevo.home.receive.msg", "msgType");
                // With amhg on, only the foreground call and the desk message above happen.
                // Otherwise the ScreenSaver preference, which defaults to 1, decides: 0 opens the
                // LED page, and any other value sets needSlide and needBg in the global map and
                // opens the album instead.
                if (!CommonUtils.judgeFunction("amhg")) {
                    if (SdkPreferenceUtil.getInstance().getString("ScreenSaver", "1").equals("0"))
                        MainFragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
                    else {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSlide", "1");
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBg", true);
                        MainFragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName());
                    }

                }
            } else if (type.contains("MultiMediaFragment")) {
                bringToForeground();
                MainFragmentController.getInstance().chgFragment(MultiMediaFragment.class.getName());
            } else if (type.contains("LocalTimerFragment")) {
                bringToForeground();
                // With the medication function on, the medication page opens instead of the local
                // timer page.
                if (CommonUtils.judgeFunction("medication"))
                    MainFragmentController.getInstance().chgFragment(MedicationFragment.class.getName());
                else
                    MainFragmentController.getInstance().chgFragment(LocalTimerFragment.class.getName());
            } else if (type.equals("request.isbind.operator")) {


            } else if (type.equals("back.home")) {

            }
        } else {
            // Without a controller, nothing but this log happens, and the call-ring query above is
            // the only request served.
            Log.e("sub", "MasterFragmentController.getInstance() == null");
        }

    }

    /**
     * Called only after the bind-type check in onReceive, which ensures get_me() is non-null. Bit
     * 0 of the user's option decides: when set, the desk gets message 7; when clear, the app comes
     * forward and the service call is placed directly. For example, option 3 has bit 0 set and
     * option 2 does not.
     */
    private void callCustomerService() {
        if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption() & 1) == 1) {
            CommonUtils.sendBdcastToDesk(7, "com.jalnevo.home.receive.msg", "msgType");
        } else {
            bringToForeground();
            CommonUtils.callKefu();
        }
    }

    /**
     * Asks the host to come forward only when it reports being in the background, so calls made
     * while it is visible do nothing.
     */
    private void bringToForeground() {
        if (SdkInterfaceManager.getHostApplicationItf().isBackground())
            SdkInterfaceManager.getHostApplicationItf().toForegrand();
    }


    /**
     * Runs on the handler 3 s after request.call.type and replies on the call-ring action with 1
     * or 0, taken from the stored call-ring preference at that moment.
     */
    private Runnable callRingTask=new Runnable() {
        @Override
        public void run() {
                if (SdkPreferenceUtil.getInstance().getCallringring())
                    CommonUtils.sendBdcastToDesk(1, "com.jalnevo.home.call.ring", "callring");
                else
                    CommonUtils.sendBdcastToDesk(0, "com.jalnevo.home.call.ring", "callring");

        }
    };
}
