/*
 * Lets a user reset a forgotten password by phone number, verification code and new password, then
 * logs in with the new password. The get-code button requests a code and stores the returned
 * VerifyCodeResult. It also starts a 120-step countdown, driven by a Timer that posts to a
 * Handler. Submit checks the inputs, compares the typed code with the stored one locally, and
 * sends the reset request. A successful reset calls login2 with the same fields, and a successful
 * login clears the fragment stack and opens a contact screen chosen from preferences and feature
 * flags.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2s.PwdInfo;
import com.obmevo.common.c2s.VerifyCodeResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the TextWatcher on all three input fields, so one afterTextChanged handles the
 * finish button state for every field.
 */
public class ResetPasswordFragment extends BaseFragment implements TextWatcher {
    TextView finishButton;
    TextView getCodeButton;

    // 忘记密码界面
    EditText telEdit;
    EditText pwdEdit;
    EditText codeEdit;
    private String newPassword;


    /**
     * Seconds left in the resend countdown; the handler lowers it on each tick and resets it to
     * 120 when it reaches zero.
     */
    private int countdownSeconds = 120;
    /**
     * Non-null only while a countdown runs; the handler ignores ticks while it is null, and
     * onDestroy cancels it.
     */
    private Timer countdownTimer;
    /**
     * Code result from the last successful request; submit refuses to go on until it is set, and
     * then compares the typed code against it.
     */
    private VerifyCodeResult verifyCodeResult;
    /**
     * Time in milliseconds of the last submit that reached the network, used to drop repeat
     * submits within one second.
     */
    private long lastSubmitTime = 0;

    @Override
    protected View initView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_passwd, container, false);
        // 账户输入框
        telEdit = (EditText) V.f(view, R.id.et_resetpwd_tel);
        telEdit.addTextChangedListener(this);

        // 密码输入框
        pwdEdit = (EditText) V.f(view, R.id.et_resetpwd_setpwd);
        pwdEdit.addTextChangedListener(this);

        // 验证码输入框
        codeEdit = (EditText) V.f(view, R.id.et_resetpwd_verifycode);
        codeEdit.addTextChangedListener(this);

        // 完成按钮
        finishButton = (TextView) view.findViewById(R.id.tv_resetpwd_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResetPassword();
            }
        });

        // 获取验证码
        getCodeButton = (TextView) V.f(view, R.id.tv_resetpwd_getverifycode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot send several code requests;
                // every early return and the error path turn it back on.
                getCodeButton.setClickable(false);
                requestVerifyCode();
            }
        });

        // 传入的手机号码
        String userTel = getArguments().getString("userTel");
        // Pre-fills the phone field from the "userTel" argument; setText also fires
        // afterTextChanged on the watcher already attached.
        telEdit.setText(userTel);

        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0); //强制隐藏键盘
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        isInputComplete();
        return view;
    }

    /**
     * 提交重置密码
     */
    private void submitResetPassword() {
        // Checks run in this order and stop at the first failure, each with its own toast: phone
        // empty, no code requested yet, code empty, code mismatch, password empty, password
        // containing a space.
        if (TextUtils.isEmpty(telEdit.getText().toString())) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            return;
        }

        String verifyCode = codeEdit.getText().toString();
        if (null == verifyCodeResult) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_code_));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_cannot_null));
            return;
        }
        // The typed code is compared with the code returned by the server, so a wrong code never
        // reaches the reset request.
        if (!verifyCode.equals(verifyCodeResult.getCode())) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_error));
            return;
        }

        newPassword = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_null));
            return;
        }

        if (containsSpace(newPassword)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_constrain_space));
            return;
        }

        PwdInfo pwdInfo = new PwdInfo();
        pwdInfo.setNewUserPwd(newPassword);
        pwdInfo.setVericode(verifyCode);
        // User type is "1" when start_mode equals "yjh.phone" and "4" in every other mode.
        if (PluginCommon.start_mode.equals("yjh.phone")) {
            pwdInfo.setUserType("1");
        } else {
            pwdInfo.setUserType("4");
        }

        ChatFragmentNavigator.showChatAndToast("");
        long currentTime = System.currentTimeMillis();
        // A submit within 1000 ms of the last one sent returns early, e.g. a last submit at 5000
        // and now 5600 gives 600, so no request goes out; lastSubmitTime changes only when a
        // request is sent.
        if (currentTime - lastSubmitTime < 1000) {
            return;
        }
        lastSubmitTime = System.currentTimeMillis();
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/resetpwdsubmit", "resetpwdinfo", pwdInfo, resetCallback);
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        String userTel = telEdit.getText().toString();
        if (TextUtils.isEmpty(userTel)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            getCodeButton.setClickable(true);
            return;
        }

        // The phone format check is skipped when the "novalidphone" feature is on; otherwise an
        // invalid number stops the request here.
        if (!CommonUtils.isCellPhone(telEdit.getText().toString()) && !CommonUtils.judgeFunction("novalidphone")) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_useful_telephone_number));
            getCodeButton.setClickable(true);
            return;
        }

        ChatFragmentNavigator.showChatAndToast("");
        SdkInterfaceManager.getHostNetItf().reset_pwd(userTel, getCodeCallback);
    }

    ResultCallback getCodeCallback = new ResultCallback() {
        @Override
        public void processMessage(String response) {
            ChatFragmentNavigator.hideChat();
            if (isFinished()) {
                return;
            }

            // Stores the code result that submitResetPassword later checks against the typed code.
            verifyCodeResult = JsonUtils.jsonToBean(response, VerifyCodeResult.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_success));
            getCodeButton.setClickable(false);
            getCodeButton.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
            getCodeButton.setTextColor(Color.parseColor("#6631b153"));
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);

            // The timer's ticks go through this Handler, so the button text is changed on the
            // handler's thread rather than on the timer thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    // Ticks that arrive after the timer was cancelled and set to null are ignored.
                    // Each tick lowers the count by one, e.g. 120 becomes 119 one second after the
                    // code arrives. On the tick that reaches 0, the count resets to 120, the timer
                    // stops and the button is enabled again.
                    if (message.what == 1 && countdownTimer != null) {
                        countdownSeconds = countdownSeconds - 1;
                        getCodeButton.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
                        if (countdownSeconds == 0) {
                            countdownSeconds = 120;
                            countdownTimer.cancel();
                            countdownTimer = null;
                            getCodeButton.setClickable(true);
                            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
                            getCodeButton.setText(StringResolver.getString(R.string.get_again));
                            getCodeButton.setTextColor(Color.parseColor("#31b153"));
                        }
                    }
                }
            };

            countdownTimer = new Timer();
            // The first tick comes after 1000 ms and then one every 1000 ms, so the 120 ticks
            // cover about two minutes.
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            ChatFragmentNavigator.hideChat();
            // Codes 2, 14 and 4 each pick their own toast, and any other code shows the generic
            // retry message; in every case the button is re-enabled and restyled.
            if (code == 2) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.number_has_register));
            } else if (code == 14) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.message_use_max_today));
            } else if (code == 4) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.user_not_exist));
            } else {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_fail_again));
            }
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_fail));
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeButton.setText(StringResolver.getString(R.string.get_again));
            getCodeButton.setTextColor(Color.parseColor("#31b153"));
        }
    };

    /**
     * Logs in with the phone number and the newly set password that are still in the fields; it is
     * called only after a successful reset.
     */
    private void login2() {
        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.login));
        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.wait_for_login));
        SdkInterfaceManager.getHostNetItf().login(telEdit.getText().toString(), pwdEdit.getText().toString(), loginCallback);
    }

    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void processMessage(String response) {
            ChatFragmentNavigator.hideChat();
            if (isFinished()) {
                return;
            }

            // 登录成功之后，切换到主界面
            SdkPreferenceUtil.getInstance().setType(4);
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0); //强制隐藏键盘
            // Clears the fragment stack and drops the cached "contactview" entry from the global
            // map before the next screen is opened.
            MainFragmentController.getInstance().removeAll();
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
            // 判断服务前台标志
            if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                if (CommonUtils.judgeFunction("serviceapp")) {
                    // 显示服务前台的会话界面
                    MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    // 显示联系人列表界面(普通版)
                    MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            } else {
                MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
            }
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            ChatFragmentNavigator.hideChat();
            // Only codes 4 and 12 show a toast, and every error then navigates back.
            if (code == 4 || code == 12) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_password_error));
            }
            MainFragmentController.getInstance().chgFragment("back");
        }
    };

    ResultCallback resetCallback = new ResultCallback() {
        @Override
        public void processMessage(String response) {
            ChatFragmentNavigator.hideChat();
            if (isFinished()) {
                return;
            }

            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.reset_password_success));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.reset_password_success));
            // 登录
            login2();
        }

        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            // Each code picks a toast; code 10 and any unlisted code share the same retry message,
            // and the code is appended to the log line.
            switch (code) {
                case 2:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.user_exist));
                    break;
                case 10:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_fail_again));
                    break;
                case 11:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.illegitimacy));
                    break;
                default:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_fail_again));
                    break;
            }
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_fail) + code);

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Finish is clickable only when all three fields are non-empty; the disabled color is the
        // enabled one with an alpha byte added in front.
        if (isInputComplete()) {
            finishButton.setTextColor(Color.parseColor("#31b153"));
            finishButton.setClickable(true);
        } else {
            finishButton.setTextColor(Color.parseColor("#6631b153"));
            finishButton.setClickable(false);
        }
    }

    private boolean isInputComplete() {
        // 非空判断
        if (telEdit.getText().length() <= 0) {
            return false;
        }
        if (pwdEdit.getText().length() <= 0) {
            return false;
        }
        if (codeEdit.getText().length() <= 0) {
            return false;
        }
        return true;
    }

    private boolean containsSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Only the plain space character counts, e.g. "ab c" returns true at index 2, while a
            // tab would not.
            if (" ".equals(s.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no more ticks are posted to the handler after the fragment is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "Resetpwd";
    }
}
