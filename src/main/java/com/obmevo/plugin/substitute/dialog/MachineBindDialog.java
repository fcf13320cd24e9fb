/*
 * Shows a dialog that binds the device in one of two ways, chosen by the constructor's mode: mode
 * 0 takes a 12-character serial and mode 1 takes an old-man code. The serial path works locally.
 * It closes the dialog and turns the serial into a Bluetooth MAC through formatMac. It then stores
 * login credentials split from the serial, resets the device state manager, and either logs in,
 * relogs in or only refreshes the contact screen. The old-man code path submits the code to the
 * server, and bindCallback then updates the current user and sends a logout. onStart and onStop
 * keep the global isMachineBind flag true only while the dialog is started.
 */
package com.obmevo.plugin.substitute.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.QRBindResult;
import com.obmevo.plugin.substitute.entity.QRSubmitInfo;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class MachineBindDialog extends Dialog implements View.OnClickListener{

    private EditText snInput;
    private Button confirmButton;
    private Context context;
    private float widthRatio;
    private float heightRatio;
    private EditText oldManIdInput;
    private TextView titleView;
    private int mode=0; // 0输入sn，1 输入老人码

    /**
     * mode is kept as given; onCreate and onClick treat 0 as serial entry and any other value as
     * old-man code entry.
     */
    public MachineBindDialog(Context context, int mode) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.mode = mode;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);
        View view = getLayoutInflater().inflate(R.layout.no_bluetooth_login, null);
        // Must run before the width is computed, since resultWidth reads widthRatio.
        initScreenRatio();
        CommonUtils.hideAppBackBtn();
        // 580 is a width on a 720-pixel-wide design, so on a 1080-pixel-wide screen widthRatio is
        // 1.5 and the dialog is 870 pixels wide, with its height left to the content.
        int resultWidth = (int) (580 * widthRatio);
        setContentView(view, new LinearLayout.LayoutParams(resultWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        snInput = (EditText) V.f(view, R.id.xjb_s_n);
        oldManIdInput = (EditText) V.f(view, R.id.old_man_id);
        confirmButton = (Button) V.f(view, R.id.btn_confrim);
        titleView = (TextView) V.f(view, R.id.dialog_title);
        // Only one of the two inputs is visible, and onClick reads the same mode to decide which
        // one to validate.
        if (mode==0){
            titleView.setText(StringResolver.getString(R.string.input_machine_s_n));
            snInput.setVisibility(View.VISIBLE);
            oldManIdInput.setVisibility(View.GONE);
        }else {
            titleView.setText(StringResolver.getString(R.string.bind_old_man_code));
            snInput.setVisibility(View.GONE);
            oldManIdInput.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(this);
        snInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing turns the hint back to light gray after onClick or checkSnAndLogin turned
                // it blue to flag an empty or wrong serial.
                snInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        oldManIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same hint reset for the old-man code field after onClick flagged it empty.
                oldManIdInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Places the cursor after any existing serial text.
        Editable text = snInput.getText();

        Selection.setSelection(text,text.length());

    }
    /**
     * Scales against a 720 x 1280 design; if reading the metrics throws, the ratios keep their
     * previous values, which are zero on first use.
     */
    public void initScreenRatio() {

        try {
            int screenWidth;
            int screenHeight;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            widthRatio = screenWidth / 720f;
            heightRatio = screenHeight / 1280f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void processMessage(String msg) {
            ChatFragmentNavigator.hideChat();
            try {
                // On success the reply is parsed and its service code is stored on the current
                // user as both the provider flag and the phone field, bind_type becomes 1, and a
                // logout command is sent; if any of these steps throws, the rest are skipped but
                // the dialog still closes.
                QRBindResult result = JsonUtils.jsonToBean(msg, QRBindResult.class);
                SdkInterfaceManager.getHostApplicationItf().get_me().setBind_type(1);
                SdkInterfaceManager.getHostApplicationItf().get_me().setService_provider_flag(result.getService_code());
                SdkInterfaceManager.getHostApplicationItf().get_me().setUser_tel(""+result.getService_code());
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null,null,null);
            } catch (Exception e) {
            }
            dismiss();
        }

        @Override
        public void onError(int errMsg) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_fail));
            dismiss();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Set true here and false in onStop, so the global map shows whether this dialog is
        // currently started.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isMachineBind", true);
    }

    /*
    3ED293D4XXXX
    ->
    97:13:39:D2:93:D4
     */

    public String formatMac(String mac){
        // Uses only the first 8 characters, so the input needs at least 8; the serial path always
        // passes 12. Colons go in at 2, 5 and 8 to split the characters into pairs, then the
        // second character is overwritten with 9 and the fixed head is prefixed: 3ED293D4 becomes
        // 3E:D2:93:D4, then 39:D2:93:D4, then 97:13:39:D2:93:D4.
        String head = "97:13:";
        mac = mac.substring(0, 8);
        StringBuilder sb = new StringBuilder(mac);
        sb.insert(2,":");
        sb.insert(5,":");
        sb.insert(8,":");
        sb.replace(1,2,"9");
        return head +""+(sb.toString());
    }

    @Override
    public void onClick(View v) {
        // Emptiness is checked on the untrimmed text, while the trimmed value is what gets passed
        // on.
        if (v.getId() == R.id.btn_confrim) {
            if (mode == 0) {
                // An empty field only turns the hint blue and keeps the dialog open.
                if (snInput.getText().toString().equals("")) {
                    snInput.setHint(StringResolver.getString(R.string.input_machine_s_n));
                    snInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));

                    return;
                }

                checkSnAndLogin(snInput.getText().toString().trim());
            } else {
                // 绑定老人
                if (oldManIdInput.getText().toString().equals("")) {
                    oldManIdInput.setHint(StringResolver.getString(R.string.input_old_man_code));
                    oldManIdInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));

                    return;
                }

                bindByOldManCode(oldManIdInput.getText().toString().trim());
            }
        }
    }

    @Override
    public void show() {

        super.show();
    }

    /**
     * Submits the code as info type 2 to /app/user/QRcodesubmit; the outcome arrives later in
     * bindCallback, while the waiting toast appears at once without waiting for it.
     */
    private void bindByOldManCode(String oldManCode) {

        String wait = StringResolver.getString(R.string.wait_for_config);
        QRSubmitInfo qrSubmitInfo = new QRSubmitInfo();
        qrSubmitInfo.setInfoType(2);
        qrSubmitInfo.setQRCodeContent(oldManCode);
        ChatFragmentNavigator.showChatAndToast("");
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/QRcodesubmit", "submitinfo", qrSubmitInfo, bindCallback);
        Toast.makeText(MainFragmentController.getInstance().getOwner(), wait, Toast.LENGTH_SHORT).show();
    }

    /**
     * A serial that is not exactly 12 characters clears the field and shows an error hint;
     * otherwise the dialog closes first and the remaining steps run directly.
     */
    private void checkSnAndLogin(String sn) {
        if (sn.length() != 12) {
            snInput.setText("");
            snInput.setHint(StringResolver.getString(R.string.input_s_n_incorrect));
            snInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));

            return;
        } else {
            dismiss();
            // formatMac relies on the length check above.
            SdkPreferenceUtil.getInstance().setBluetoothMac(formatMac(sn));//设置蓝牙的mac地址
            SdkPreferenceUtil.getInstance().setString("noble", "1");


            SdkPreferenceUtil.getInstance().setString("BrightscreenWay", "1");

            // Marks the device manager uninitialized and resets its state and mode before any
            // login is triggered below.
            DeviceStateManager.getInstance().initialized = false;
            DeviceStateManager.getInstance().setState(0);
            DeviceStateManager.getInstance().manager.setMode(3);
            UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me(); //获取用户信息
            boolean isOnLine = false; //设置用户信息是在线还是离线
            // A bind_type of 1, as set by bindCallback, is preserved; any other value becomes 0
            // when a user exists.
            if (userInfo!=null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() !=1 ){
                SdkInterfaceManager.getHostApplicationItf().get_me().setBind_type(0);
            }
            // Only an online value of 2 counts as logged in for the same-credentials check below.
            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 2) {
                isOnLine =true;
            }
            // sn -》 id 和 pasword
            String id = sn.substring(0,sn.length()-4);
            // The first 8 characters become the identity and the last 4 the password, e.g.
            // ABCDEFGH1234 gives ABCDEFGH and 1234.
            String pw = sn.substring(sn.length()-4);
            String tempId = SdkPreferenceUtil.getInstance().getIdentity();
            String tempPas = SdkPreferenceUtil.getInstance().getPassword();

            // The raw serial is kept in the global map under tempsn.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("tempsn",sn);
            // With no stored identity, the credentials are saved and a first login is requested
            // from the contact view registered as contactview, if one exists.
            if (tempId.isEmpty()){ //未登录过
                SdkPreferenceUtil.getInstance().setIdentify(id);
                SdkPreferenceUtil.getInstance().setPassword(pw);
                SubContactFragment sc = (SubContactFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                if (sc != null) {
                    sc.login();
                }
            }else{ // 登录过
                // With the same credentials and an online user there is no new login; the contact
                // fragment is refreshed on the UI thread, and only when it is the current
                // fragment.
                if (id.equals(tempId)&&pw.equals(tempPas)&&isOnLine){// 登录账号密码一样 且 已经登录 进行联系人界面的监听器回调修改
                    if (MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
                        MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                SubContactFragment fg = (SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                                fg.onShow();
                            }
                        });
                    }
                }else{// 登录账号密码不一样 或者 未登录 进行登录操作
                    // With different credentials or an offline user, the new pair overwrites the
                    // stored one before relogin is called.
                    SdkPreferenceUtil.getInstance().setIdentify(id);
                    SdkPreferenceUtil.getInstance().setPassword(pw);
                    SubContactFragment sc = (SubContactFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                    if (sc != null) {
                        sc.relogin();
                    }

                }

            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag set in onStart and restores the back button hidden in onCreate.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isMachineBind", false);
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }
}
