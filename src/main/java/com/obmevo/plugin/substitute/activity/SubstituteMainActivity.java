/*
 * Main plugin activity that sets up the calling SDK, the window and the screen orientation, then
 * hands the screen to MainFragmentController to show whichever fragment fits the start mode, login
 * state and feature switches. onCreate and onNewIntent both funnel into initFragments.
 * initFragments registers this activity in the host's global map, picks the first fragment and
 * publishes a handler that other code uses to schedule black-screen changes. The fields
 * messageSeq, autoBrightness and savedBrightness are shared between that handler chain and
 * updateBlackScreen. Key presses during a call go to CallFragment, and a function code arriving in
 * a new intent is submitted to the server; its reply starts an outgoing call.
 */
package com.obmevo.plugin.substitute.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.BrightnessTools;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.entity.NBFunctionCodeInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment.FirstUseFragment;
import com.obmevo.plugin.substitute.fragment2.ServiceStaffFragment;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment3.BlackFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.message.MessageReceiver;
import com.obmevo.plugin.substitute.message.VideoListener;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.WakeLockMgr;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件包的activity
 */
public class SubstituteMainActivity extends DLBasePluginActivity {


    /**
     * 消息部分
     */
    public LinearLayout tipsLayout;
    public TextView netTipsView;
    public TextView secondaryTipView;
    public TextView thirdTipView;
    public TextView messageTipView;

    /**
     * Created lazily on the application's main looper; it receives the sequence-stamped messages
     * that blackFragmentHandler schedules and calls updateBlackScreen only for the newest one.
     */
    Handler brightScreenHandler;
    /**
     * Generation counter for black-screen requests. Each scheduled message carries the value
     * current when it was queued, and updateBlackScreen also increments it, so any delayed message
     * queued before a newer request or a direct screen change is ignored on delivery.
     */
    int messageSeq = 0;
    /**
     * True when system auto-brightness was on at the last sample, so restoring the screen
     * re-enables auto mode instead of writing savedBrightness.
     */
    boolean autoBrightness = false;
    /**
     * Manual brightness (0-255) captured before blacking out; restoring treats 0 as 255.
     */
    int savedBrightness = 0;
    int exitCounter = 0;

    /**
     * Any message delivered here sets exitCounter back to zero; returning false leaves the message
     * unconsumed.
     */
    Handler exitResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            exitCounter = 0;
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature below are applied after super.onCreate but before
        // setContentView, which Android requires for requestWindowFeature.
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SdkInterfaceManager.getHostApplicationItf().addlog("plugin on Create");

        // SDK addresses, context and listeners are registered before the start-mode check, so they
        // are set even when the activity finishes immediately.
        QMCoreApi.initIPAddress(getResources().getString(R.string.MAIN_SERVER),
                getResources().getString(R.string.MASTSERVER_IP));
        QMCoreApi.initActivityContext(this);
        QMCoreApi.registMessageListener(new MessageReceiver());
        QMCoreApi.registVideoListener(new VideoListener());


        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // No start mode means there is nothing to show: the activity finishes without a layout,
        // and initFragments never runs.
        if ((PluginCommon.start_mode == null)||(PluginCommon.start_mode.isEmpty())) {
            finish();
        } else {
            // Device mode also goes full screen and may seed preferences from a JSON file on
            // external storage; phone mode only dismisses the keyguard and applies the saved
            // orientation.
            if (PluginCommon.start_mode.equals("yjh.device")) {
                // 设置解除锁屏标志位
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                // 全屏，消除状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);



                // 读取初始化配置文件
                String jsonStr = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/"+CommonUtils.getAppParentFileName()+"/ui/xjbInitialize.txt");
                // readFileData's result is compared with equals, so it must return a non-null
                // string; an empty string skips the seeding.
                if (!jsonStr.equals("")) {
                    try{
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Each key has its own try so a missing or mistyped key only skips that
                        // key. get and getBoolean throw JSONException when the key is absent or
                        // not convertible.
                        try {
                            String temp = jsonObject.get("ScreenOrientation").toString();
                            if ((temp != null)&&!temp.equals("")) {
                                // The file value is copied into preferences only while the
                                // matching init flag is false, and the flag is then set. So the
                                // file seeds each setting once, and later changes stored in
                                // preferences win on following starts.
                                if (!SdkPreferenceUtil.getInstance().getBoolean("initOrientation", false))
                                    SdkPreferenceUtil.getInstance().setString("screenOrientation", temp);
                                SdkPreferenceUtil.getInstance().setBoolean("initOrientation", true);
                            }
                        } catch (JSONException ex) {}
                        try {
                            boolean temp = jsonObject.getBoolean("SpeakerphoneOn");
                            if (!SdkPreferenceUtil.getInstance().getBoolean("initSpeakerphoneOn", false))
                                SdkPreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", temp);
                            SdkPreferenceUtil.getInstance().setBoolean("initSpeakerphoneOn", true);
                        } catch (JSONException ex) {}
                        try {
                            boolean temp = jsonObject.getBoolean("NoPopUp");
                            if (!SdkPreferenceUtil.getInstance().getBoolean("initNoPopUp", false))
                                SdkPreferenceUtil.getInstance().setBoolean("NoPopUp", temp);
                            SdkPreferenceUtil.getInstance().setBoolean("initNoPopUp", true);
                        } catch (JSONException ex) {}
                        
                    } catch (Exception ex) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                    }
                }

                // 设置横竖屏模式
                if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }


            // 设置布局
            setContentView(R.layout.activity_substitute_main);


            // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), matching the @TargetApi on
            // setTranslucentStatus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }

            WakeLockMgr.getInst(this).showScreen(5000);
            SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:timezone:" + CommonUtils.getCurrentTimeZone());
            initFragments();
        }
    }


    /**
     * Runs off the UI thread because it sleeps. It calls openSerial three times, five seconds
     * apart (about 15 s in all), whatever each call does, and pauses on the last pass before the
     * thread ends.
     */
    private void initDeviceMode() {
        // 多次尝试打开串口
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    UsbSerialPort.getInstance().openSerial();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                    }
                }
            }
        }).start();
    }

    /**
     * Binds the tip views on every call, but routing and global registration run only when
     * "main_that" is not already this instance. A repeat call from onNewIntent on the same
     * activity therefore skips straight to the typeface, handler and brightness steps.
     */
    private void initFragments() {
        SdkInterfaceManager.getHostApplicationItf().addlog("enter init");
        tipsLayout = (LinearLayout) findViewById(R.id.ll_message);
        netTipsView = (TextView) tipsLayout.findViewById(R.id.tv_network);
        secondaryTipView = (TextView) tipsLayout.findViewById(R.id.tv_battery);
        thirdTipView = (TextView) tipsLayout.findViewById(R.id.tv_lowbattery);
        messageTipView = (TextView) findViewById(R.id.tv_showmsg);


        if (((SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") == null)
               || (!SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that").equals(this)))) {
            // 在全局console中保存this
            SdkInterfaceManager.getHostApplicationItf().addActivity(this);
            // "main_that" and "main_activity" both point at this instance, and onDestroy removes
            // both.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", this);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_activity", this);

            // 初始化工作
            MainFragmentController.getController(this);
            MainFragmentController.getInstance().removeAll();

            // Phone mode: with face2face, a logged-in user with a loaded profile goes to
            // ServiceStaffFragment if "serviceapp" is enabled, else ContactFragment, and anyone
            // else goes to LoginFragment. Without face2face the same choice applies except on
            // first start, which shows LoginFragment (serviceapp) or FirstUseFragment and clears
            // the first-start flag either way.
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                if (CommonUtils.judgeFunction("face2face")) {
                    if (SdkPreferenceUtil.getInstance().getIsLogin() && (SdkInterfaceManager.getHostApplicationItf().get_me() != null)) {
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                        } else {
                            MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        }
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                } else {
                    if (SdkPreferenceUtil.getInstance().getIsFirstStart()) {
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            SdkPreferenceUtil.getInstance().setFirstStart(false);
                            MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                        } else {
                            MainFragmentController.getInstance().chgFragment(FirstUseFragment.class.getName());
                            SdkPreferenceUtil.getInstance().setFirstStart(false);
                        }
                    } else {
                        if (SdkPreferenceUtil.getInstance().getIsLogin() && (SdkInterfaceManager.getHostApplicationItf().get_me() != null)) {
                            if (CommonUtils.judgeFunction("serviceapp")) {
                                MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            } else {
                                MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                            }
                        } else {
                            MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                        }
                    }
                }
           } else if (PluginCommon.start_mode.equals("yjh.device")) {
                // Device mode starts the serial-port retries in the background and shows
                // SubContactFragment at once.
                initDeviceMode();
                MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
            } else {
                Log.d("sub", "start_mode:" + PluginCommon.start_mode);
            }
            // 检查从通知栏是否启动了通话
            Intent inIntent = (Intent)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
            // A "change_tag" extra on the stored start intent names a fragment tag to switch to,
            // with "change_tag_bundle" as its arguments. This runs after the default fragment is
            // chosen, so it overrides it.
            if ((inIntent != null) && (inIntent.getStringExtra("change_tag") != null)) {
                if (inIntent.getStringExtra("change_tag").equals("call_in")) {
                    // For an incoming call, landscape is requested before the switch when the
                    // existing CallFragment reports landscape, so the call screen opens in the
                    // right orientation.
                    if ((CallFragment.getInstance() != null) && (CallFragment.getInstance().isLandscape())) {
                        SubstituteMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                MainFragmentController.getInstance().chgFragment(inIntent.getStringExtra("change_tag"),
                                inIntent.getBundleExtra("change_tag_bundle"));
            }
        }

        SdkInterfaceManager.getHostApplicationItf().addlog("init finished");

        if (CommonUtils.isEnLanguage()) {
            applyTypeface((ViewGroup) getWindow().getDecorView());
        }

        // Created once per activity instance and reused on later initFragments calls, but
        // re-published to the global map each time.
        if (blackFragmentHandler == null) {
            blackFragmentHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Protocol for message 111: arg1 is the delay in milliseconds. arg1 == 0 means
                    // restore the screen immediately; any other value means black out after that
                    // delay. Example: arg1 = 30000 stamps seq n and blacks out 30 s later, unless
                    // another request arrives first; arg1 = 0 at 10 s stamps n+1, restores at
                    // once, and the 30 s message is then ignored.
                    if (message.what == 111) {
                        messageSeq++;
                        Message msg = new Message();
                        if (message.arg1 == 0) msg.arg1 = 0;
                        else msg.arg1 = 1;
                        msg.what = messageSeq;

                        if (brightScreenHandler == null)
                            brightScreenHandler = new Handler((SdkInterfaceManager.getHostApplicationItf()
                                    .getApplication().getMainLooper()), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    SdkInterfaceManager.getHostApplicationItf().addlog("blackfragmentHandler");
                                    Log.e("sub", "msg.what=" + msg.what + "," + messageSeq + "--" + msg.arg1);
                                    // The handler acts only when the BrightscreenWay preference is
                                    // "1" and the message's seq still equals messageSeq; otherwise
                                    // the delivery is dropped.
                                    if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay", "0")
                                            .equals("1")) {
                                        if (msg.what == messageSeq) {
                                            if (msg.arg1 == 1) updateBlackScreen(true);
                                            else updateBlackScreen(false);
                                        }
                                    }
                                    return false;
                                }
                            });

                        brightScreenHandler.sendMessageDelayed(msg, message.arg1);
                    }
                    return false;
                }

            });
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackfragmentHandler", blackFragmentHandler);

        // Records the starting brightness mode. In manual mode the current level is saved and
        // written back through setBrightness, so a later restore has a non-stale value.
        if (BrightnessTools.isAutoBrightness(MainFragmentController.getInstance().getOwner().getContentResolver())) {
            autoBrightness = true;
        } else {
            autoBrightness = false;
            savedBrightness = BrightnessTools.getScreenBrightness(MainFragmentController.getInstance().getOwner());
            Log.e("sub","curBright="+savedBrightness);
            BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), savedBrightness);
        }
    }

    private Handler blackFragmentHandler = null;
    /**
     * Shared entry for blacking out (true) and restoring (false). The first increment of
     * messageSeq invalidates every delayed request already queued, and nothing happens unless
     * BrightscreenWay is "1".
     */
    private void updateBlackScreen(boolean enabled) {
        messageSeq++;

        if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
            Log.e("sub","addorRemoveBlackFragment="+enabled+","+SdkPreferenceUtil.getInstance().getBoolean("isGoBackground", false));

            if (enabled == true) {
                // isGoBackground is set by onStop and cleared by onResume. If the app is in the
                // background it is brought forward and "isBackground" records that, presumably so
                // the black screen can be dismissed back to the background; the code here only
                // stores the flag.
                if (SdkPreferenceUtil.getInstance().getBoolean("isGoBackground", false)) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", true);
                    SdkInterfaceManager.getHostApplicationItf().toForegrand();
                } else if ((MainFragmentController.getInstance().currentTag != null)
                  && (!MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()))) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", false);
                }

                // Blacking out never interrupts an incoming or outgoing call, never repeats while
                // already black, and is skipped when no fragment is current.
                if ((MainFragmentController.getInstance().currentTag != null)
                   && (!MainFragmentController.getInstance().currentTag.equals("call_in"))
                   && (!MainFragmentController.getInstance().currentTag.equals("call_out"))
                   && (!MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()))) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("close screen");

                    // 记录状态，如果是auto亮度那么记录auto亮度标志，如果不是记录当前亮度
                    if (BrightnessTools.isAutoBrightness(MainFragmentController.getInstance().getOwner().getContentResolver())) {
                        autoBrightness = true;
                        BrightnessTools.stopAutoBrightness(MainFragmentController.getInstance().getOwner());
                    } else {
                        autoBrightness = false;
                        savedBrightness = BrightnessTools.getScreenBrightness(MainFragmentController.getInstance().getOwner());
                    }
                    BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), 0);

                    // 切换到黑屏
                    MainFragmentController.getInstance().chgFragment(BlackFragment.class.getName());
                }
            } else {
                SdkInterfaceManager.getHostApplicationItf().addlog("open screen");

                // 根据原有亮度设置
                if (autoBrightness) {
                    // auto亮度恢复auto
                    BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), 255);
                    BrightnessTools.startAutoBrightness(MainFragmentController.getInstance().getOwner());
                } else {
                    if (savedBrightness == 0) savedBrightness = 255; // 防止黑屏
                    BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), savedBrightness);
                }

                // Leaves the black screen by navigating "back" to the previous fragment; other
                // fragments are left as they are.
                if ((MainFragmentController.getInstance().currentTag != null)
                    &&MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    MainFragmentController.getInstance().chgFragment("back");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "mainactivity:onDestroy");
        SdkInterfaceManager.getHostApplicationItf().addlog("main onDestroy");
        // Unregisters everything initFragments put into the host's global state, so later lookups
        // do not reach a destroyed activity.
        SdkInterfaceManager.getHostApplicationItf().removeActivity(this);
        //释放资源
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_that");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_activity");
        // The handler entry is removed only if it is still this instance's handler, so a newer
        // activity that already published its own is not unregistered.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackfragmentHandler") == blackFragmentHandler) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("blackfragmentHandler");
        }
        ((MainFragmentController)MainFragmentController.getInstance()).clearOwner();
    }


    @Override
    public void onResume() {
        super.onResume();

        SdkInterfaceManager.getHostApplicationItf().addlog("fg");
        // Clears the background flags set in onStop; updateBlackScreen reads isGoBackground to
        // decide whether to bring the app forward.
        SdkPreferenceUtil.getInstance().setBoolean("isGoBackground", false);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // When the controller has no current fragment (for example after clearOwner), the start
        // screen is rebuilt. In this path a logged-in phone user always gets ContactFragment, and
        // first start always shows FirstUseFragment, without the serviceapp check made in
        // initFragments.
        if (MainFragmentController.getInstance().currentTag == null) {
            MainFragmentController.getInstance().removeAll();
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                if (CommonUtils.judgeFunction("face2face")) {
                    if (SdkPreferenceUtil.getInstance().getIsLogin() && (SdkInterfaceManager.getHostApplicationItf().get_me() != null)) {
                        MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                } else {
                    if (SdkPreferenceUtil.getInstance().getIsFirstStart()) {
                        MainFragmentController.getInstance().chgFragment(FirstUseFragment.class.getName());
                        SdkPreferenceUtil.getInstance().setFirstStart(false);
                    } else {
                        if (SdkPreferenceUtil.getInstance().getIsLogin() && (SdkInterfaceManager.getHostApplicationItf().get_me() != null)) {
                            MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        } else {
                            MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                        }
                    }
                }
            } else if (PluginCommon.start_mode.equals("yjh.device")) {
                MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
            } else {
                Log.d("sub", "start_mode:" + PluginCommon.start_mode);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When stopping on the black screen, showScreen is called with 0 via WakeLockMgr.
        if (MainFragmentController.getInstance().currentTag != null) {
            if (MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                WakeLockMgr.getInst(this).showScreen(0);
            }
        }

        SdkInterfaceManager.getHostApplicationItf().addlog("bg");
        SdkPreferenceUtil.getInstance().setBoolean("isGoBackground", true);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", true);
    }


    private boolean startupFlag = false;
    /**
     * Counts back presses on SubContactFragment for the press-twice-to-leave behaviour; it is only
     * reset by the second press, with no time limit between presses.
     */
    private int backPressCount = 0;

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During "call_in" or "call_out", volume and back keys are passed to CallFragment (if it
        // exists), and false is returned without reaching the back-navigation logic below.
        if(MainFragmentController.getInstance().currentTag !=null){
            if(MainFragmentController.getInstance().currentTag.equals("call_in")||
                    MainFragmentController.getInstance().currentTag.equals("call_out")) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_BACK:
                        if (CallFragment.getInstance() != null)
                        CallFragment.getInstance().onKeyDown(keyCode, event);
                        return false;
                    default:
                        break;
                }
            }
        }


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w("sub", "KEYCODE_BACK");

            // Back handling depends on the current fragment. With none, the host app exits.
            // ContactFragment finishes the activity instead of returning to login.
            // SubContactFragment needs two presses, the first toasting and the second moving the
            // task to the background. Any other fragment navigates "back".
            if (MainFragmentController.getInstance().currentTag == null) {
                SdkInterfaceManager.getHostApplicationItf().exit();
            } else if (MainFragmentController.getInstance().currentTag
                    .equalsIgnoreCase(ContactFragment.class.getName())) { //禁止返回到登录页面
                finish();
            } else if (MainFragmentController.getInstance().currentTag.equalsIgnoreCase(SubContactFragment.class.getName())) { //禁止返回到登录页面
                backPressCount++;
                switch (backPressCount) {
                    case 1:
                        SdkInterfaceManager.getHostApplicationItf().toast(
                                   StringResolver.getString(R.string.again_pressing_to_exit));
                        SdkInterfaceManager.getHostApplicationItf().addlog(
                                   StringResolver.getString(R.string.again_pressing_to_exit));
                        break;
                    case 2:
                        backPressCount = 0;
                        moveToBackground();
                        break;
                    default:
                        break;
                }
            } else {
                MainFragmentController.getInstance().chgFragment("back");
            }
            // Back is always reported as unhandled here, after the custom action has run, and
            // never reaches super.onKeyDown.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退到后台
    public void moveToBackground(){
        // Passing true moves the task back even if this activity is not its root; the activity
        // stays alive rather than finishing.
        this.moveTaskToBack(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
         return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go only to the fragment registered under currentTag, so a fragment must be
        // current when a result arrives; super is not called.
        MainFragmentController.getInstance()
                .getFragmentByTag(MainFragmentController.getInstance().currentTag)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that created the
        // activity.
        setIntent(intent);
        SdkInterfaceManager.getHostApplicationItf().addlog("onNewIntent");
        if ((PluginCommon.start_mode == null)||(PluginCommon.start_mode.isEmpty())) {
           finish();
        } else {
            // initFragments runs first so the views, handler and brightness state are current
            // before a function code is processed.
            initFragments();

            if (CommonUtils.judgeFunction("qmcall")) {
                Intent inIntent = (Intent) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
                // The function code comes from the "code" query parameter of the stored start
                // intent's data URI, not from the intent passed to this method; an empty or absent
                // code does nothing.
                if ((inIntent != null) && (inIntent.getData() != null)) {
                    String funcode = inIntent.getData().getQueryParameter("code");
                    Log.e("sub", "funcode=" + funcode);

                    if ((funcode != null) && (!funcode.equals(""))) {
                        // Submitted as code type 1 with option "2"; the chat/toast view shown here
                        // is hidden by callOutCallback on either success or error.
                        NBFunctionCodeInfo fcinfo = new NBFunctionCodeInfo();
                        fcinfo.setFunctionCode(funcode);
                        fcinfo.setCodeType(1);
                        fcinfo.setOption("2");
                        ChatFragmentNavigator.showChatAndToast("");
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", fcinfo, callOutCallback);
                    }
                }
            }
        }
    }

    /**
     * 为所有子控件设置字体
     */
    protected void applyTypeface(ViewGroup group) {
        // Walks the view tree depth-first, setting the asset font on each TextView-derived child
        // and recursing into nested ViewGroups. Only the English locale triggers it.
        Typeface typeface = Typeface.createFromAsset(MainFragmentController.getInstance().getOwner().getAssets(),
                "fonts/SegoeUI-Regular.ttf");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                ((Button) child).setTypeface(typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    /**
     * Handles the function-code reply by placing a call. The part after the first '/' must be a
     * numeric id; for example "x/42" calls friend id 42.
     */
    ResultCallback callOutCallback = new ResultCallback() {
        @Override
        public void processMessage(String msg) {
            ChatFragmentNavigator.hideChat();

            SdkInterfaceManager.getHostApplicationItf().addlog("success=" + msg);

            String target = msg.split("/")[1];
            FriendInfo friend = new FriendInfo();
            friend.setUser_name(StringResolver.getString(R.string.shop));
            friend.setFriend_id(Long.valueOf(target));
            // The whole reply, with double quotes removed, is stored as the friend's topic.
            friend.setTopic_tome(msg.trim().replace("\"", ""));

            UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
            // An online status other than 2 blocks the call with a disconnected toast. If no user
            // profile is loaded, this check is skipped and the call continues.
            if ((me != null) && (me.getUser_online() != 2)) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
                return;
            }

            SdkInterfaceManager.getHostApplicationItf().set_selFriend(friend);
            // CallFragment must be created for this friend before switching; when creation returns
            // null the switch is skipped, and only a log line records it.
            if (CallFragment.createInstance(friend) == null) {
                SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                return;
            }
            // The SDK is marked as placing an outgoing call before the "call_out" fragment is
            // shown.
            CallUtils.getInst().setIsCallOut(true);
            MainFragmentController.getInstance().chgFragment("call_out");
        }
        @Override
        public void onError(int errCode) {
            // Any error code gives the same calling-failed toast; the code itself is only logged.
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog("error=" + errCode);
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };


}
