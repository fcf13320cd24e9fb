/*
 * Acts as the plugin's main screen: onCreate sets window flags and orientation, copies first-run
 * settings from an init file and a resource string into preferences, then calls initMain to bind
 * views, choose the first fragment and publish shared handlers. The start mode ("yjh.phone" or
 * "yjh.device"), login state and feature switches from judgeFunction decide which fragment is
 * shown, both in initMain and, when no fragment is current, in onResume. Other code reaches this
 * activity through the host's global map, which holds "main_that", "blackfragmentHandler" and
 * "bluetoothHandler". A message sent to the black-screen handler, after a delay, dims the screen
 * into BlackFragment or restores it; a sequence counter drops requests that a newer one has
 * replaced. Key presses, permission results and activity results are routed to the current
 * fragment, and a function code in the start intent is submitted and answered with an outgoing
 * call.
 */
package com.obmevo.plugin.substitute.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.device.manager.AdjustAngleHandler;
import com.obmevo.plugin.substitute.common.BrightnessTools;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.entity.NBFunctionCodeInfo;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment.H5Fragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment2.SelServiceProjectFragment;
import com.obmevo.plugin.substitute.fragment2.ServiceStaffFragment;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment3.BlackFragment;
import com.obmevo.plugin.substitute.fragment3.FaceFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.receiver.FragmentSwitchReceiver;
import com.obmevo.plugin.substitute.receiver.UsbStateReceiver;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;
import com.obmevo.plugin.substitute.view.floating.FloatWindowManager;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.WakeLockMgr;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DLBasePluginActivity {
    /**
     * The tips views are found again on each initMain call; all but messageTipView are looked up
     * inside tipsLayout, so the layout must contain ll_message.
     */
    public LinearLayout tipsLayout;
    public TextView netTipsView;

    public TextView secondaryTipView;
    public TextView thirdTipView;
    public TextView messageTipView;
    private RelativeLayout masterLayout;

    /**
     * Created lazily on the application's main looper by blackFragmentHandler and reused after
     * that; it holds the delayed blackout and restore requests.
     */
    Handler brightnessHandler;
    /**
     * Created once per instance in initMain and put into the global map on each initMain call;
     * onDestroy removes the map entry only while it still points to this handler.
     */
    private Handler blackFragmentHandler;
    /**
     * Incremented by each black-screen request and by toggleBlackScreen itself; a delayed message
     * acts only when its what equals the current value, so the latest request wins. For example,
     * requests A then B set it to 1 and then 2, so A's message, carrying what 1, is ignored.
     */
    int messageSequence = 0;
    /**
     * Brightness state saved just before blacking out, so that restoring can return to auto mode
     * or to the saved manual level.
     */
    boolean autoBrightnessEnabled = false;
    int savedBrightness = 0;
    int clickCount = 0;//计数器
    /**
     * Any message sent to this handler sets clickCount back to 0 and leaves the message
     * unconsumed.
     */
    Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            clickCount = 0;
            return false;
        }
    });
    /**
     * Each receiver is non-null only while it is registered; unregisterReceivers sets it back to
     * null, which makes a second unregister call do nothing.
     */
    private FragmentSwitchReceiver changeFragmentReceiver;
    private UsbStateReceiver usbStateReceiver;
    private boolean backToLoginFragment = false;
    /**
     * Counts back presses while SubContactFragment is shown; the second press sends the task to
     * the background and resets it to 0.
     */
    private int backPressCount = 0;

    private static String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static int sharedIntG;
    public static int sharedIntF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged through the host so that device logs record the platform level the plugin started
        // on.
        SdkInterfaceManager.getHostApplicationItf().addlog("sdk:" + Build.VERSION.SDK_INT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        SdkInterfaceManager.getHostApplicationItf().addlog("plugin on Create");
        // Copied from resources on every create, so whatever is stored under OEMInfo always
        // follows the installed resources.
        SdkPreferenceUtil.getInstance().setString("OEMInfo", that.getString(R.string.OEMInfo));
        // Runs only when the host has a current user and "bgcall" is enabled. The stored value is
        // the upush_server resource followed by ":" and the user id; with id 42 it becomes
        // "<resource>:42". The same string goes into the global map and is passed to the host's
        // connectUpush.
        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && QMCoreApi.judgeFunction("bgcall")) {
            SdkPreferenceUtil.getInstance().setString("upush_server", that.getString(R.string.upush_server) + ":" + SdkInterfaceManager.getHostApplicationItf().get_me().getId());
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("upush_server", SdkPreferenceUtil.getInstance().getString("upush_server", ""));
            SdkInterfaceManager.getHostApplicationItf().hostMethod("connectUpush", SdkPreferenceUtil.getInstance().getString("upush_server", ""), null);
        }

        // Makes the hardware volume keys change the voice-call stream while this activity is in
        // front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        QMCoreApi.initActivityContext(that);
        // The core gets the activity context and both server addresses before any fragment is
        // created.
        QMCoreApi.initIPAddress(getResources().getString(R.string.MAIN_SERVER), getResources().getString(R.string.MASTSERVER_IP));
        // requestWindowFeature has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If no start mode is set, the activity closes before it reads any config or creates
        // views; onNewIntent makes the same check.
        if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty()) {
            finish();
            return;
        }
        loadInitConfig();
        // Device mode adds a second window flag and goes full screen; every other mode adds only
        // the first flag, which onResume adds again.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            getWindow().addFlags(0x00400000);
            getWindow().addFlags(0x01000000);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else getWindow().addFlags(0x00400000);

        // Any stored value other than "landscape", including a missing one, is treated as
        // portrait, and the normalized value is written back.
        if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            SdkPreferenceUtil.getInstance().setString("screenOrientation", "landscape");
            that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {

            SdkPreferenceUtil.getInstance().setString("screenOrientation", "portrait");
            that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Lets the window draw behind the system bars, which the translucent status bar set below
        // relies on.
        that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_substitute_main);
        // The translucent status flag exists only from API 19 on, so older platforms skip this
        // step.
        if (Build.VERSION.SDK_INT >= 19) {

            setTranslucentStatus(true);
        }

        SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:timezone:" + CommonUtils.getCurrentTimeZone());
        // initMain binds views, creates the fragment controller and chooses the first screen;
        // onNewIntent calls it again.
        initMain();
        // This runs after loadInitConfig on every create and writes the codec and audio keys
        // from the VideoParameter resource unless the init file has already set them.
        applyVideoParameters();
        // The MediaProjectionManager is put into the global map only when "screenrecording" is
        // enabled and the platform is Lollipop or newer.
        if (CommonUtils.judgeFunction("screenrecording") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager", mediaProjectionManager);
        }
        // Asks the host to check whether battery optimisation is ignored for the app; the result
        // is not used here.
        SdkInterfaceManager.getHostApplicationItf().hostMethod("isIgnoreBatteryOption", null, null);

    }

    // Applies each initial setting from xjbInitialize.txt only once
    private void loadInitConfig() {

        // The app's own folder is read first; only when that read returns an empty string is the
        // fixed fallback folder tried, and if both are empty the preferences are left untouched.
        String fileLineContent = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/ui/xjbInitialize.txt");
        if (fileLineContent.equals("")) {
            fileLineContent = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/qingmang/ui/xjbInitialize.txt");
        }
        if (fileLineContent.equals("")) {
            return;
        }

        // Each key has its own try block, so a key that is missing or of the wrong type skips only
        // that key. Text that is not valid JSON fails at the constructor and goes to the outer
        // catch, so no key is applied.
        try {
            JSONObject json = null;
            json = new JSONObject(fileLineContent);
            try {
                // For each string key an empty value is ignored. A value is written only while its
                // init flag is false, and the flag is then set true. So if the first run stores
                // "landscape" and the file later says "portrait", the stored orientation stays
                // "landscape".
                String ScreenOrientation = json.get("ScreenOrientation").toString();
                if (ScreenOrientation != null && !ScreenOrientation.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initOrientation", false)) {
                        SdkPreferenceUtil.getInstance().setString("screenOrientation", ScreenOrientation);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initOrientation", true);
                }


            } catch (JSONException e) {
            }
            try {
                // Boolean keys have no empty check; once one is present its flag is set, and later
                // edits to the file no longer change the stored preference.
                boolean SpeakerphoneOn = json.getBoolean("SpeakerphoneOn");
                if (!SdkPreferenceUtil.getInstance().getBoolean("initSpeakerphoneOn", false)) {
                    SdkPreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", SpeakerphoneOn);
                }
                SdkPreferenceUtil.getInstance().setBoolean("initSpeakerphoneOn", true);
            } catch (JSONException e) {
            }
            try {
                boolean NoPopUp = json.getBoolean("NoPopUp");
                if (!SdkPreferenceUtil.getInstance().getBoolean("initNoPopUp", false)) {
                    SdkPreferenceUtil.getInstance().setBoolean("NoPopUp", NoPopUp);
                }
                SdkPreferenceUtil.getInstance().setBoolean("initNoPopUp", true);
            } catch (JSONException e) {
            }
            try {
                // The init flags for this key and the five codec and audio keys after it are the
                // same ones applyVideoParameters checks, so a value set here is never replaced by
                // the resource defaults.
                String CODED_FORMAT = json.get("CODED_FORMAT").toString();
                if (CODED_FORMAT != null && !CODED_FORMAT.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initCODED_FORMAT", false)) {
                        SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", CODED_FORMAT);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initCODED_FORMAT", true);
                }

            } catch (JSONException e) {
            }
            try {
                String HARDWARE_ACCELERATION = json.get("HARDWARE_ACCELERATION").toString();
                if (HARDWARE_ACCELERATION != null && !HARDWARE_ACCELERATION.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initHARDWARE_ACCELERATION", false)) {
                        SdkPreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", HARDWARE_ACCELERATION);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initHARDWARE_ACCELERATION", true);
                }

            } catch (JSONException e) {
            }
            try {
                String ACOUSTIC_CODE = json.get("ACOUSTIC_CODE").toString();
                if (ACOUSTIC_CODE != null && !ACOUSTIC_CODE.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initACOUSTIC_CODE", false)) {
                        SdkPreferenceUtil.getInstance().setString("ACOUSTIC_CODE", ACOUSTIC_CODE);

                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initACOUSTIC_CODE", true);
                }
            } catch (JSONException e) {
            }
            try {
                String BUILT_IN_AEC = json.get("BUILT_IN_AEC").toString();
                if (BUILT_IN_AEC != null && !BUILT_IN_AEC.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_AEC", false)) {
                        SdkPreferenceUtil.getInstance().setString("BUILT_IN_AEC", BUILT_IN_AEC);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initBUILT_IN_AEC", true);
                }

            } catch (JSONException e) {
            }
            try {
                String BUILT_IN_AGC = json.get("BUILT_IN_AGC").toString();
                if (BUILT_IN_AGC != null && !BUILT_IN_AGC.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_AGC", false)) {
                        SdkPreferenceUtil.getInstance().setString("BUILT_IN_AGC", BUILT_IN_AGC);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initBUILT_IN_AGC", true);
                }

            } catch (JSONException e) {
            }
            try {
                String BUILT_IN_NS = json.get("BUILT_IN_NS").toString();
                if (BUILT_IN_NS != null && !BUILT_IN_NS.equals("")) {
                    if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_NS", false)) {
                        SdkPreferenceUtil.getInstance().setString("BUILT_IN_NS", BUILT_IN_NS);
                    }
                    SdkPreferenceUtil.getInstance().setBoolean("initBUILT_IN_NS", true);
                }

            } catch (JSONException e) {
            }

        } catch (Exception e) {
            // A parse failure of the whole file is only logged; onCreate continues with the
            // existing preferences.
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void applyVideoParameters() {

        // The resource is read through the controller's owner, which initMain sets by calling
        // getController; onCreate calls initMain just before this method.
        String VideoParameter = MainFragmentController.getInstance().getOwner().getString(R.string.VideoParameter);

        // The resource must hold at least nine comma-separated items. Items 0 to 5 fill the codec
        // and audio keys unless the init file has set them; items 6 to 8 are written on every
        // create; a tenth item, when present, sets OPENSLES. With "a,b,c,d,e,f,g,h,i" OPENSLES is
        // left as it was.
        String[] parameters = VideoParameter.split(",");
        if (!SdkPreferenceUtil.getInstance().getBoolean("initCODED_FORMAT", false))
            SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", parameters[0]);
        if (!SdkPreferenceUtil.getInstance().getBoolean("initHARDWARE_ACCELERATION", false))
            SdkPreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", parameters[1]);
        if (!SdkPreferenceUtil.getInstance().getBoolean("initACOUSTIC_CODE", false))
            SdkPreferenceUtil.getInstance().setString("ACOUSTIC_CODE", parameters[2]);
        if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_AEC", false))
            SdkPreferenceUtil.getInstance().setString("BUILT_IN_AEC", parameters[3]);
        if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_AGC", false))
            SdkPreferenceUtil.getInstance().setString("BUILT_IN_AGC", parameters[4]);
        if (!SdkPreferenceUtil.getInstance().getBoolean("initBUILT_IN_NS", false))
            SdkPreferenceUtil.getInstance().setString("BUILT_IN_NS", parameters[5]);
        // Auto-answer, bundle policy and RTCP mux policy are written every time with no init flag,
        // so the resource value always overrides a stored one.
        SdkPreferenceUtil.getInstance().setString("isASAutoAnswer", parameters[6]);
        SdkPreferenceUtil.getInstance().setString("BundlePolicy", parameters[7]);
        SdkPreferenceUtil.getInstance().setString("RtcpMuxPolicy", parameters[8]);
        if (parameters.length >= 10)
            SdkPreferenceUtil.getInstance().setString("OPENSLES", parameters[9]);

        // The no-disturb mode gets "1" only while it is unset; a stored value, including "0", is
        // kept.
        if (SdkPreferenceUtil.getInstance().getString("NoDisturbMode", "").equals(""))
            SdkPreferenceUtil.getInstance().setString("NoDisturbMode", "1");
        // A stored "1" is turned into "0" on every create; any other value is kept.
        if (SdkPreferenceUtil.getInstance().getString("BLEOPTION", "").equals("1"))
            SdkPreferenceUtil.getInstance().setString("BLEOPTION", "0");
        // The video model gets "2" only when "sd" is enabled and no model is stored yet.
        if (QMCoreApi.judgeFunction("sd") && SdkPreferenceUtil.getInstance().getString("vedioModel", "").equals(""))
            SdkPreferenceUtil.getInstance().setString("vedioModel", "2");

        // "2" differs from "1", the only value under which toggleBlackScreen dims the screen, so
        // the always-bright feature without the infrared one turns that path off.
        if (QMCoreApi.judgeFunction("alwaysbrightscreen") && !QMCoreApi.judgeFunction("infraredbrightscreen")) {
            SdkPreferenceUtil.getInstance().setString("BrightscreenWay", "2");
        }
    }

    /**
     * Returns 0 when storage is mounted but the file does not exist, or when reading throws
     * IOException. Otherwise the whole content must be a plain integer such as "1"; text with a
     * trailing newline, or the empty content left when storage is not mounted, makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    public int readIntFromFile(String filename) {
        try {
            StringBuilder sbfFileContent = new StringBuilder("");
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(filename);
                if (file.exists() == false) {
                    return 0;
                }
                // The file is read in 1024-byte chunks, and each chunk is decoded on its own with
                // the default charset before it is appended.
                byte[] buffer = new byte[1024];
                FileInputStream fileInputStream = new FileInputStream(file);
                int length = -1;
                while ((length = fileInputStream.read(buffer)) > 0) {
                    String currentString = new String(buffer, 0, length);
                    sbfFileContent.append(currentString);
                }
                fileInputStream.close();
            }

            Log.e("sub", "ismovie=" + sbfFileContent.toString());
            int needWriteInt = Integer.valueOf(sbfFileContent.toString());
            return needWriteInt;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }


    /**
     * Called only from brightnessHandler once a request's sequence number still matches. Its own
     * increment of messageSequence makes any request still queued stale.
     */
    private void toggleBlackScreen(boolean showBlackScreen) {
        messageSequence++;
        try {
            String ismoviepath = "";
            // An ismovie file that holds 1 stops any change to the screen. A failure while
            // building the path or reading the file is logged, and the method goes on as if the
            // value were not 1.
            ismoviepath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + QMCoreApi.getParentFileName() + "/ui/ismovie.txt";
            int ismovie = readIntFromFile(ismoviepath);
            if (ismovie == 1) {
                return;
            }
        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
        // TV devices (the "tvdev" feature) never black out or restore.
        if (CommonUtils.judgeFunction("tvdev")) {
            return;
        }
        // Only the "1" screen mode acts; applyVideoParameters may set "2", and the default is "0".
        if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
            SdkInterfaceManager.getHostApplicationItf().addlog("addorRemoveBlackFragment=" + showBlackScreen + "," + SdkPreferenceUtil.getInstance().getBoolean("isGoBackground", false));
            if (showBlackScreen) {
                // If onStop last marked the activity as in the background, the host is told so and
                // brings the app to the front first; otherwise, unless BlackFragment is already
                // shown, "isBackground" is set to false.
                if (SdkPreferenceUtil.getInstance().getBoolean("isGoBackground", false)) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", true);
                    SdkInterfaceManager.getHostApplicationItf().toForegrand();
                } else if (MainFragmentController.getInstance().currentTag != null && !MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", false);
                }
                // Blacking out is skipped when no fragment is current, when a call screen
                // ("call_in" or "call_out") is shown, or when BlackFragment is already shown, so
                // saved brightness is never overwritten by 0.
                if (MainFragmentController.getInstance().currentTag != null &&
                        !MainFragmentController.getInstance().currentTag.equals("call_in") &&
                        !MainFragmentController.getInstance().currentTag.equals("call_out") &&
                        !MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("close screen");
                    // new Handler() binds to the calling thread's looper; here that is the
                    // application's main looper through brightnessHandler, so the floating window
                    // is hidden and removed on the UI thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (FloatWindowManager.isWindowShowing()) {
                                FloatWindowManager.hideWindow(getApplicationContext());
                                FloatWindowManager.removeWindow(getApplicationContext());
                            }

                        }
                    });
                    // The background thread polls every 100 ms until the controller has an owner
                    // activity, then does the UI work on that owner's thread. It saves auto mode
                    // or the manual level before setting brightness 0, and only then switches to
                    // BlackFragment.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (MainFragmentController.getInstance().getOwner() == null) {

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }

                            }
                            MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (BrightnessTools.isAutoBrightness(MainFragmentController.getInstance().getOwner().getContentResolver()) == true) {
                                        autoBrightnessEnabled = true;
                                        BrightnessTools.stopAutoBrightness(MainFragmentController.getInstance().getOwner());
                                    } else {
                                        autoBrightnessEnabled = false;
                                        savedBrightness = BrightnessTools.getScreenBrightness(MainFragmentController.getInstance().getOwner());
                                    }
                                    BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), 0);


                                    MainFragmentController.getInstance().chgFragment(BlackFragment.class.getName());
                                }
                            });
                        }
                    }).start();

                }
            } else {
                // Restoring acts only on BlackFragment or a call screen. Auto mode is turned back
                // on with level 255; otherwise the saved level is used, and a saved 0 becomes 255
                // so the screen is not left dark. The controller then goes "back" to the previous
                // fragment.
                SdkInterfaceManager.getHostApplicationItf().addlog("open screen");

                if (MainFragmentController.getInstance().currentTag != null &&
                        (MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()) ||
                                MainFragmentController.getInstance().currentTag.equals("call_in") ||
                                MainFragmentController.getInstance().currentTag.equals("call_out"))) {
                    if (autoBrightnessEnabled) {
                        BrightnessTools.startAutoBrightness(MainFragmentController.getInstance().getOwner());
                        BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), 255);
                    } else {
                        if (savedBrightness == 0) savedBrightness = 255;
                        BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), savedBrightness);
                    }
                    MainFragmentController.getInstance().chgFragment("back");
                }
            }
        }
    }

    /*公共销毁方法*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "mainactivity:onDestroy");
        SdkInterfaceManager.getHostApplicationItf().addlog("main onDestroy");
        // Only device mode started the wake-up feature in onResume, so only device mode asks the
        // host to release it.
        if ("yjh.device".equals(PluginCommon.start_mode)) {
            SdkInterfaceManager.getHostApplicationItf().hostMethod("releaseWakeUp", "", null);
        }
        // The activity and both global map entries are removed whether or not they still point to
        // this instance.
        SdkInterfaceManager.getHostApplicationItf().removeActivity(that);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_that");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_activity");
        // The check is by identity, so a handler published by a newer instance stays in the global
        // map.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackfragmentHandler") == blackFragmentHandler) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("blackfragmentHandler");
        }
        ((MainFragmentController) MainFragmentController.getInstance()).clearOwner();
        // Receivers were registered on the application context, so they would outlive the activity
        // if they were not unregistered here.
        unregisterReceivers();
    }

    /**
     * In device mode, reads the current brightness state into the fields and then applies it again
     * right away: auto mode is stopped and restarted at level 255, and a manual level is written
     * back, with 0 replaced by 255. This leaves autoBrightnessEnabled and savedBrightness set for
     * a later restore.
     */
    private void initBrightness() {
        if (PluginCommon.start_mode.equals("yjh.device")) {
            SdkInterfaceManager.getHostApplicationItf().addlog("initBrightScreen");

            if (BrightnessTools.isAutoBrightness(MainFragmentController.getInstance().getOwner().getContentResolver()) == true) {
                autoBrightnessEnabled = true;
                BrightnessTools.stopAutoBrightness(MainFragmentController.getInstance().getOwner());
            } else {
                autoBrightnessEnabled = false;
                savedBrightness = BrightnessTools.getScreenBrightness(MainFragmentController.getInstance().getOwner());
            }
            if (autoBrightnessEnabled) {
                BrightnessTools.startAutoBrightness(MainFragmentController.getInstance().getOwner());
                BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), 255);
            } else {
                if (savedBrightness == 0) savedBrightness = 255;
                BrightnessTools.setBrightness(MainFragmentController.getInstance().getOwner(), savedBrightness);
            }
        }
    }


    /*公共恢复方法*/
    @Override
    public void onResume() {
        super.onResume();
        SdkInterfaceManager.getHostApplicationItf().addlog("fg");
        // Clears the background marker set by onStop; toggleBlackScreen reads it to decide whether
        // to bring the app to the front.
        SdkPreferenceUtil.getInstance().setBoolean("isGoBackground", false);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", false);
        getWindow().addFlags(0x00400000);
        // In device mode the host's wake-up handler is set up again on each resume; a message with
        // what 11111 switches to FaceFragment, and its text is only logged.
        if (PluginCommon.start_mode.equals("yjh.device")) {


            Log.e("sub", "initKDXFWakeUp");
            SdkInterfaceManager.getHostApplicationItf().hostMethod("initKDXFWakeUp", "", new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 11111) {

                        Log.e("sub", "wakeUp=" + (String) msg.obj);
                        MainFragmentController.getInstance().chgFragment(FaceFragment.class.getName());

                    }
                    return false;
                }
            }));
        }

        // Picks a start fragment only when the controller has none current, using the same rules
        // as initMain with one difference: on first start without "face2face" the guide page is
        // always shown, even with "serviceapp".
        if (MainFragmentController.getInstance().currentTag == null) {
            MainFragmentController.getInstance().removeAll();
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                if (CommonUtils.judgeFunction("face2face")) {
                    if (SdkPreferenceUtil.getInstance().getIsLogin() && SdkInterfaceManager.getHostApplicationItf().get_me() != null) {

                        if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                            if (CommonUtils.judgeFunction("serviceapp"))
                                MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            else
                                MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        } else
                            MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                } else {
                    if (SdkPreferenceUtil.getInstance().getIsFirstStart()) {
                        // The guide URL carries the app server address and, when the user has an
                        // image server, an imgServerUrl parameter; it is stored under "h5url"
                        // before switching, and the first-start flag is cleared afterwards.
                        String urlzh_cn = "file://" + AudioUtils.getRootPath() + "/qingmang/substitute/pages/guide/yindao123.html?" + "appServerUrl=" + getResources().getString(R.string.MASTSERVER_IP);

                        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() != null)
                            urlzh_cn += "&imgServerUrl=" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip();

                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", urlzh_cn);
                        MainFragmentController.getInstance().chgFragment(H5Fragment.class.getName());
                        SdkPreferenceUtil.getInstance().setFirstStart(false);
                    } else if (SdkPreferenceUtil.getInstance().getIsLogin() && SdkInterfaceManager.getHostApplicationItf().get_me() != null) {

                        if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {

                            if (CommonUtils.judgeFunction("serviceapp"))
                                MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            else
                                MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        } else {
                            MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
                        }
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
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
        // Leaving while BlackFragment is shown passes 0 to the wake-lock manager's showScreen.
        if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
            WakeLockMgr.getInst(that).showScreen(0);
        }
        SdkInterfaceManager.getHostApplicationItf().addlog("bg");
        // Marks the app as in the background, both in preferences and in the global map; onResume
        // clears both.
        SdkPreferenceUtil.getInstance().setBoolean("isGoBackground", true);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", true);

    }

    //透明状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent status bit and leaves every other window flag as it
        // was.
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
        Log.e("sub", "keyCode=" + keyCode);
        // On TV devices every key goes to the current fragment's onKeyDown, which must be a
        // BaseFragment; no current fragment, or any exception, gives false.
        if (PluginCommon.start_mode.equals("yjh.device") && CommonUtils.judgeFunction("tvdev")) {
            try {
                if (MainFragmentController.getInstance().currentTag != null) {
                    BaseFragment fr = (BaseFragment) MainFragmentController.getInstance().getFragmentByTag(MainFragmentController.getInstance().currentTag);
                    return fr.onKeyDown(keyCode, event);
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        // On call screens, back and the volume keys go to the WDMJ call fragment when
        // "wdmjcallfragment" is in the global map, and to CallFragment otherwise; the activity
        // itself returns false for them.
        if (MainFragmentController.getInstance().currentTag != null && (MainFragmentController.getInstance().currentTag.equals("call_in") || MainFragmentController.getInstance().currentTag.equals("call_out"))) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                        if (WDMJCallFragment.getInstance() != null) {
                            WDMJCallFragment.getInstance().onKeyDown(keyCode, event);
                        }
                    } else if (CallFragment.getInstance() != null) {
                        CallFragment.getInstance().onKeyDown(keyCode, event);
                    }
                    return false;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w("sub", "KEYCODE_BACK");

            // Back with no current fragment exits through the host; on either contact list it
            // sends the task to the background instead of closing.
            if (MainFragmentController.getInstance().currentTag == null)
                SdkInterfaceManager.getHostApplicationItf().exit();
            else if (MainFragmentController.getInstance().currentTag.equalsIgnoreCase(ContactFragment.class.getName())) {
                that.moveTaskToBack(true);
            } else if (MainFragmentController.getInstance().currentTag.equalsIgnoreCase(ContactMainFragment.class.getName())) {
                that.moveTaskToBack(true);
            } else if (MainFragmentController.getInstance().currentTag.equalsIgnoreCase(SubContactFragment.class.getName())) {
                // The count is never reset by time, so a first press shows the toast and any later
                // second press on this fragment, even much later, sends the task to the
                // background.
                backPressCount++;
                if (backPressCount == 1) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit));
                    SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit));
                } else if (backPressCount == 2) {
                    backPressCount = 0;
                    moveToBackground();
                }

            } else {
                if (MainFragmentController.getInstance().currentTag != null) {

                    // Leaving the service project picker clears "selmap" from the global map
                    // before the controller goes back.
                    if (MainFragmentController.getInstance().currentTag.equals(SelServiceProjectFragment.class.getName())) {

                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                    }
                }
                MainFragmentController.getInstance().chgFragment("back");
            }

            return false;
        } else return super.onKeyDown(keyCode, event);
    }

    public void moveToBackground() {
        // Sends the whole task to the background without finishing the activity.
        that.moveTaskToBack(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 10 are dropped. All others go to the current fragment, so a
        // fragment must be current and registered under its tag when one arrives.
        if (requestCode == 10) {
            return;
        }
        MainFragmentController.getInstance().getFragmentByTag(MainFragmentController.getInstance().currentTag)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the code below, however,
        // reads "startIntent" from the global map.
        setIntent(intent);
        SdkInterfaceManager.getHostApplicationItf().addlog("onNewIntent");
        if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty()) {
            finish();
            return;
        }

        // The registration block inside initMain runs only when "main_that" is not this activity,
        // so for the instance already registered this refreshes views, handlers and brightness but
        // keeps the current fragment.
        initMain();

        // With "qmcall", a "code" query parameter in the start intent's data is submitted as a
        // type 1 function code with option "2"; an empty or missing code does nothing. The chat
        // overlay is shown with empty text until the callback hides it.
        if (CommonUtils.judgeFunction("qmcall")) {
            Intent startIntent = (Intent) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
            if (startIntent != null && startIntent.getData() != null) {
                String funcode = startIntent.getData().getQueryParameter("code");
                Log.e("sub", "funcode=" + funcode);
                if (funcode == null || funcode.equals("")) {
                    return;
                }
                NBFunctionCodeInfo info = new NBFunctionCodeInfo();
                info.setFunctionCode(funcode);
                info.setCodeType(1);
                info.setOption("2");

                ChatFragmentNavigator.showChatAndToast("");
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", info, functionCodeCallback);

            }
        }

    }

    ResultCallback functionCodeCallback = new ResultCallback() {
        @Override
        public void processMessage(String s) {

            // Both callback paths hide the overlay first, so it never stays up after the request
            // ends.
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog("success=" + s);
            // The response must contain a slash followed by a numeric id. The id is taken after
            // quotes are stripped, so for "room/1024" the friend id is 1024 and the topic is
            // "room/1024".
            s = s.trim().replace("\"", "");
            String ID = s.split("/")[1];
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.setUser_name(StringResolver.getString(R.string.shop));
            friendInfo.setFriend_id(Long.valueOf(ID));
            friendInfo.setTopic_tome(s);
            UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
            // The call is cancelled with a network toast when a current user exists and its online
            // status is not 2; with no current user the call still goes ahead.
            if (me != null && me.getUser_online() != 2) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
                return;
            }
            // The friend is stored with the host before CallFragment is created; if creation gives
            // null nothing else changes, otherwise the call is marked outgoing and "call_out" is
            // shown.
            SdkInterfaceManager.getHostApplicationItf().set_selFriend(friendInfo);
            CallFragment fr = CallFragment.createInstance(friendInfo);
            if (fr == null) {
                SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                return;
            }
            CallUtils.getInst().setIsCallOut(true);
            MainFragmentController.getInstance().chgFragment("call_out");

        }

        @Override
        public void onError(int i) {
            // On failure the error code is logged and a calling-failed toast is shown; nothing is
            // stored.
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog("error=" + i);
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };

    public void hideSystemUi() {
        // Device mode only. API 12 to 18 set flag value 8 on the decor view; API 19 and later use
        // sticky immersive full screen with a hidden navigation bar; API 11 and lower do nothing.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View decorView = that.getWindow().getDecorView();
                int uiOptions = 8;
                decorView.setSystemUiVisibility(uiOptions);
            } else if (Build.VERSION.SDK_INT >= 19) {
                View decorView = that.getWindow().getDecorView();
                int uiOptions =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    private void initMain() {
        hideSystemUi();

        SdkInterfaceManager.getHostApplicationItf().addlog("enter init");
        // These lookups assume setContentView has already run with the main layout; a missing
        // ll_message makes the child lookups throw.
        tipsLayout = (LinearLayout) findViewById(R.id.ll_message);
        masterLayout = (RelativeLayout) findViewById(R.id.rl_substitute_mastermain);
        netTipsView = (TextView) tipsLayout.findViewById(R.id.tv_network);
        secondaryTipView = (TextView) tipsLayout.findViewById(R.id.tv_battery);
        thirdTipView = (TextView) tipsLayout.findViewById(R.id.tv_lowbattery);
        messageTipView = (TextView) that.findViewById(R.id.tv_showmsg);
        // The Bluetooth handler is created once and kept in the global map. A message with what
        // 11101 passes strDx, strDy and the "cmd" byte to AdjustAngleHandler; an empty coordinate
        // drops it, and any exception is only logged.
        if (PluginCommon.start_mode.equals("yjh.device") && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHandler") == null) {
            Handler bluetoothHandler = (new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 11101) {
                        try {
                            Bundle bundle = msg.getData();
                            String strDx = bundle.getString("strDx", "");
                            String strDy = bundle.getString("strDy", "");
                            byte bil = bundle.getByte("cmd");
                            if (strDx.equals("") || strDy.equals("")) return false;

                            AdjustAngleHandler.adjustAngle(strDx, strDy, bil);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    return false;
                }
            }));
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHandler", bluetoothHandler);
        }

        // Runs only while another activity, or none, is registered as "main_that". It registers
        // this activity, binds the fragment controller to it, removes all fragments and writes
        // ISOLDAPP from the "oldapp" feature.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") == null || !SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that").equals(that)) {
            SdkInterfaceManager.getHostApplicationItf().addActivity(that);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", that);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_activity", this);
            MainFragmentController.getController(that);
            MainFragmentController.getInstance().removeAll();
            if (CommonUtils.judgeFunction("oldapp")) {
                SdkPreferenceUtil.getInstance().setString("ISOLDAPP", "1");
            } else {
                SdkPreferenceUtil.getInstance().setString("ISOLDAPP", "0");
            }
            // In phone mode with "face2face", a logged-in user goes to the contact screen: on an
            // old app, ServiceStaffFragment with "serviceapp" or ContactFragment without it, and
            // ContactMainFragment otherwise. Without a logged-in user, LoginFragment is shown.
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                if (CommonUtils.judgeFunction("face2face")) {
                    if (SdkPreferenceUtil.getInstance().getIsLogin() && SdkInterfaceManager.getHostApplicationItf().get_me() != null) {

                        if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                            if (CommonUtils.judgeFunction("serviceapp"))
                                MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            else
                                MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        } else
                            MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                } else {
                    // On first start without "face2face", a "serviceapp" build goes to
                    // LoginFragment and any other build to the H5 guide; both clear the
                    // first-start flag so this branch runs once.
                    if (SdkPreferenceUtil.getInstance().getIsFirstStart()) {
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            SdkPreferenceUtil.getInstance().setFirstStart(false);
                            MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                        } else {

                            String urlzh_cn = "file://" + AudioUtils.getRootPath() + "/qingmang/substitute/pages/guide/yindao123.html?" + "appServerUrl=" + getResources().getString(R.string.MASTSERVER_IP);
                            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() != null)
                                urlzh_cn += "&imgServerUrl=" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip();
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", urlzh_cn);
                            MainFragmentController.getInstance().chgFragment(H5Fragment.class.getName());
                            SdkPreferenceUtil.getInstance().setFirstStart(false);
                        }
                    } else if (SdkPreferenceUtil.getInstance().getIsLogin() && SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
                        if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {

                            if (CommonUtils.judgeFunction("serviceapp"))
                                MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                            else
                                MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                        } else {
                            MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
                        }
                    } else {
                        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    }
                }
            } else if (PluginCommon.start_mode.equals("yjh.device")) {
                /*注册广播*/
                registerReceivers();
                // Device mode registers its receivers before showing SubContactFragment; phone
                // mode registers none.
                MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
            } else {
                Log.d("sub", "start_mode:" + PluginCommon.start_mode);
            }
            Intent startIntent = (Intent) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
            // A "change_tag" extra in the start intent replaces the fragment just chosen and
            // passes "change_tag_bundle" along. An incoming call from a landscape CallFragment
            // switches the orientation to landscape first.
            if (startIntent != null && startIntent.getStringExtra("change_tag") != null) {
                if (startIntent.getStringExtra("change_tag").equals("call_in") && CallFragment.getInstance() != null && CallFragment.getInstance().isLandscape()) {
                    that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                MainFragmentController.getInstance().chgFragment(startIntent.getStringExtra("change_tag"), startIntent.getBundleExtra("change_tag_bundle"));
            }

        }
        SdkInterfaceManager.getHostApplicationItf().addlog("init finished");
        if (CommonUtils.isEnLanguage()) {
            // The font file is applied to the whole view tree only for English; other languages
            // keep the default typeface.
            applyTypeface((ViewGroup) this.getWindow().getDecorView());
        }

        if (blackFragmentHandler == null) {
            blackFragmentHandler = (new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A message with what 111 is a request with the delay in arg1, in
                    // milliseconds. arg1 0 means restore now; any other value means black out
                    // after that delay. For example, arg1 30000 blacks out after 30 s unless a
                    // later request arrives first, since each one increments messageSequence and
                    // stamps it into what.
                    if (msg.what == 111) {
                        messageSequence++;
                        Message message = new Message();
                        if (msg.arg1 == 0)
                            message.arg1 = 0;
                        else
                            message.arg1 = 1;
                        message.what = messageSequence;
                        if (brightnessHandler == null)
                            brightnessHandler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    SdkInterfaceManager.getHostApplicationItf().addlog("blackfragmentHandler");
                                    Log.e("sub", "msg.what=" + msg.what + "," + messageSequence + "--" + msg.arg1);
                                    // The screen mode is checked again when the message fires, so
                                    // a mode changed during the delay cancels the request.
                                    if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1") && msg.what == messageSequence) {
                                        if (msg.arg1 == 1) {
                                            toggleBlackScreen(true);
                                        } else {
                                            toggleBlackScreen(false);
                                        }
                                    }
                                    return false;
                                }
                            });
                        brightnessHandler.sendMessageDelayed(message, msg.arg1);

                    }
                    return false;
                }
            }));
        }

        // Published again on every initMain call, so the map always points at the handler of the
        // most recently initialised instance.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackfragmentHandler", blackFragmentHandler);

        initBrightness();

        // Calls the empty attachActivity hook as the last step of initMain.
        attachActivity(that);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkInterfaceManager.getHostApplicationItf().addlog("onRequestPermissionsResult:" + requestCode);
        // Only request code 5000 is forwarded, and only while H5Fragment is current on API 23 or
        // newer; it assumes a current fragment, because currentTag is compared without a null
        // check.
        switch (requestCode) {
            case 1:
                break;
            case 200:
                break;
            case 5000:
                if (MainFragmentController.getInstance().currentTag.equals(H5Fragment.class.getName()) && Build.VERSION.SDK_INT >= 23) {

                    MainFragmentController.getInstance().getFragmentByTag(H5Fragment.class.getName())
                            .onRequestPermissionsResult(requestCode, permissions, grantResults);

                }
                break;
            default:
                break;

        }


    }

    protected void applyTypeface(ViewGroup parent) {
        // The typeface is loaded from the owner's assets on every call, including each recursive
        // call for a nested group. Buttons are tested first because Button extends TextView; a
        // group's children are reached only through recursion.
        Typeface typeface = Typeface.createFromAsset(MainFragmentController.getInstance().getOwner().getAssets(), "fonts/SegoeUI-Regular.ttf");
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof Button)
                ((Button) child).setTypeface(typeface);
            else if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
            else if (child instanceof EditText)
                ((EditText) child).setTypeface(typeface);
            else if (child instanceof ViewGroup)
                applyTypeface((ViewGroup) child);
        }
    }

    /**
     * Empty here; it receives the activity at the end of every initMain call.
     */
    public void attachActivity(Activity activity) {
    }

    /*注册广播(主要针对于usb)*/
    private void registerReceivers() {
        // Unregistering first means a repeated call never registers the same receivers twice.
        unregisterReceivers();
        // USB handling is registered only when "usbdev" is on, and the serial port is opened right
        // after. Both receivers are on the application context until this activity is destroyed
        // or registers them again (initMain on a new intent).
        if (CommonUtils.judgeFunction("usbdev")) {
            // 注册USB动态广播
            IntentFilter usbFilter = new IntentFilter();
            // 插入USB
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            // 拔出USB
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // 注册广播
            usbStateReceiver = new UsbStateReceiver();
            SdkInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(usbStateReceiver, usbFilter);
            UsbSerialPort.getInstance().openSerial();
        }
        IntentFilter changeFragmentFilter = new IntentFilter();
        // The fragment switch receiver holds this activity and listens for
        // "com.obmevo.change.fragment" on every device-mode registration, whether or not "usbdev"
        // is on.
        changeFragmentReceiver = new FragmentSwitchReceiver(that);
        changeFragmentFilter.addAction("com.obmevo.change.fragment");
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from the
        // app itself reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            SdkInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(changeFragmentReceiver, changeFragmentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            SdkInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(changeFragmentReceiver, changeFragmentFilter);
        }
    }

    private void unregisterReceivers() {
        // Each receiver is unregistered only if it was registered, and its field is then cleared,
        // so this method works whether or not registerReceivers ever ran.
        if (usbStateReceiver != null) {
            SdkInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(usbStateReceiver);
            usbStateReceiver = null;
        }
        if (changeFragmentReceiver != null) {
            SdkInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(changeFragmentReceiver);
            changeFragmentReceiver = null;
        }
    }
}
