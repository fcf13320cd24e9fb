/*
 * Runs phone-number registration: the user requests an SMS code, fills in phone, password,
 * confirmation and code, and the form is checked locally before QMCoreApi.registUser is called.
 * Every text change re-evaluates whether the finish button is enabled. A successful code request
 * stores the returned VerifyCodeResult and starts a 120-second countdown that blocks new requests.
 * Registration success chains straight into QMCoreApi.loginUser with the same phone and password,
 * and login success clears the fragment stack and opens a contact screen chosen from stored
 * preferences, while login failure sends the user to LoginFragment.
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
import com.obmevo.common.c2s.VerifyCodeResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the TextWatcher of all four inputs, so every edit runs afterTextChanged.
 */
public class RegistFragment extends BaseFragment implements TextWatcher {

    EditText phoneInput;
    EditText passwordInput;
    EditText codeInput;
    EditText confirmInput;
    TextView finishButton;
    TextView getCodeButton;

    /**
     * Seconds left before a new code may be requested; reset to 120 when it reaches 0.
     */
    private int countdown = 120;
    /**
     * Server reply to the last code request; submitRegist compares the typed code with its code
     * and refuses to register while it is null.
     */
    private VerifyCodeResult verifyResult;
    /**
     * Background timer that posts one tick per second during the countdown; null when no countdown
     * runs.
     */
    private Timer countdownTimer;

    @Override
    public void onDestroy() {
        // Stops the ticks so no further messages arrive after the fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "NewRegist";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_regist, container, false);

        TextView registerTextView = (TextView) rootView.findViewById(R.id.tv_newregist_login);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the switch, then drops this screen's tag and opens
                // LoginFragment.
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                MainFragmentController.getInstance().destroyCurrentTag();
                MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
            }
        });

        phoneInput = (EditText) V.f(rootView, R.id.et_newregit_tel);
        phoneInput.addTextChangedListener(this);

        passwordInput = (EditText) V.f(rootView, R.id.et_newregit_setpwd);
        passwordInput.addTextChangedListener(this);

        confirmInput = (EditText) V.f(rootView, R.id.et_newregit_confirmpwd);
        confirmInput.addTextChangedListener(this);

        codeInput = (EditText) V.f(rootView, R.id.et_newregit_verifycode);
        codeInput.addTextChangedListener(this);

        finishButton = (TextView) V.f(rootView, R.id.tv_newregist_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInput();
                submitRegist();
            }
        });

        getCodeButton = (TextView) V.f(rootView, R.id.tv_newregist_getverifycode);
        getCodeButton.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                CommonUtils.hideSoftInput();
                String phone = phoneInput.getText().toString();
                // The phone format check is skipped when the novalidphone function flag is on;
                // otherwise an invalid number only shows a toast.
                if (!CommonUtils.isCellPhone(phone) && !CommonUtils.judgeFunction("novalidphone")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_useful_telephone_number));
                } else {
                    // Stays unclickable until the request fails or the countdown ends, so a second
                    // request cannot start in between.
                    getCodeButton.setClickable(false);
                    SdkInterfaceManager.getHostNetItf().get_verifycode(phoneInput.getText().toString(), sendCodeCallback);
                }
            }
        });

        ImageView backImageView = (ImageView) rootView.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        isInputFilled();
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Enabled state and colour follow the three required fields; disabled shows the same green
        // at 0x66 alpha.
        if (isInputFilled()) {
            finishButton.setTextColor(Color.parseColor("#31b153"));
            finishButton.setClickable(true);
        } else {
            finishButton.setTextColor(Color.parseColor("#6631b153"));
            finishButton.setClickable(false);
        }
    }

    /**
     * Checks only phone, password and code; the confirmation is validated later in submitRegist.
     */
    private boolean isInputFilled() {
        if (phoneInput.getText().length() <= 0) {
            return false;
        }
        if (passwordInput.getText().length() <= 0) {
            return false;
        }
        if (codeInput.getText().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Looks only for the ASCII space, one character at a time; "ab c" returns true at index 2,
     * while a tab is not counted.
     */
    private boolean hasSpace(String tmp) {
        for (int i = 0; i < tmp.length(); i++) {
            if (" ".equals(tmp.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }

    ResultCallback sendCodeCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            // Ignores replies that arrive after the fragment has finished.
            if (isFinished()) {
                return;
            }
            verifyResult = JsonUtils.jsonToBean(result, VerifyCodeResult.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_success));
            //开始计时
            getCodeButton.setText(countdown + StringResolver.getString(R.string.seconds_end_get));
            getCodeButton.setTextColor(Color.parseColor("#6631b153"));
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);

            // Handler() binds to the looper of the thread running this callback, so tick messages
            // sent from the Timer thread are handled there and can update the button.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Stops handling ticks once the fragment has no owner.
                    if (getOwner() == null) {
                        return;
                    }

                    if (msg.what == 1) {
                        // One tick per second: starting at 120 the label counts 119, 118 and so
                        // on, and at 0 the counter resets to 120, the timer is cancelled and the
                        // button is re-enabled with the get_again text.
                        countdown--;
                        getCodeButton.setText(countdown + StringResolver.getString(R.string.seconds_end_get));
                        if (countdown == 0) {
                            countdown = 120;
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            getCodeButton.setClickable(true);
                            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
                            getCodeButton.setText(StringResolver.getString(R.string.get_again));
                            getCodeButton.setTextColor(Color.parseColor("#31b153"));
                        }
                    }
                }
            };

            countdownTimer = new Timer();
            // First tick after 1000 ms and then every 1000 ms; fixed-rate scheduling runs delayed
            // ticks in quick succession to catch up instead of drifting.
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
        public void onError(int errorCode) {
            Log.d("sub", "code:" + errorCode);
            if (errorCode == 2) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.number_has_register));
            } else if (errorCode == 14) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.message_use_max_today));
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
     * Password as last read by submitRegist.
     */
    private String password;

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops: phone, a received
     * code reply, code present and equal to the reply's code, password present and free of spaces,
     * confirmation present and equal to the password.
     */
    private void submitRegist() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            return;
        }
        String code = codeInput.getText().toString();
        // Null means no code reply has arrived yet, so the typed code cannot be compared.
        if (verifyResult == null) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_code_));
            return;
        } else if (TextUtils.isEmpty(code)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_cannot_null));
            return;
        } else if (!code.equals(verifyResult.getCode())) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_error));
            return;
        }
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_null));
            return;
        } else if (hasSpace(password)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_constrain_space));
            return;
        }
        String confirm = confirmInput.getText().toString();
        if (TextUtils.isEmpty(confirm)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_password_cannot_null));
            return;
        } else if (!confirm.equals(password)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.twice_input_password_diff));
            return;
        }
        // Sends phone, password and code; the outcome arrives in registCallback.
        QMCoreApi.registUser(phone, password, code, registCallback);
    }

    ResultCallback registCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            if (isFinished()) {
                return;
            }
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.register_success));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.register_success));
            // On success, logs the user straight in with the same credentials.
            login();
        }

        @Override
        public void onError(int i) {
            // Codes 2, 10 and 11 map to their own messages and all others to a generic one; the
            // failure log appends the raw code.
            switch (i) {
                case 2:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.user_exist));
                    break;
                case 10:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_old_get_again));
                    break;
                case 11:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.illegitimacy));
                    break;
                default:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.register_fail_get_again));
                    break;
            }
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.register_fail) + i);
        }
    };

    /**
     * Shows the chat screen with a waiting toast before the login request; the credentials are
     * read again from the input fields.
     */
    private void login() {
        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.login));
        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.wait_for_login));
        QMCoreApi.loginUser(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
    }
    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            if (isFinished()) {
                return;
            }

            // Stores login type 4 in preferences before leaving the form.
            SdkPreferenceUtil.getInstance().setType(4);
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            // Clears every fragment and drops the cached "contactview" entry from the host's
            // global map before opening the start screen.
            MainFragmentController.getInstance().removeAll();

            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");

            // ISOLDAPP defaults to "0"; only "1" picks ServiceStaffFragment or ContactFragment by
            // the serviceapp flag, and any other value opens ContactMainFragment.
            if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                if (CommonUtils.judgeFunction("serviceapp")) {
                    MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            } else {
                MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
            }
        }

        @Override
        public void onError(int i) {
            Log.d("sub", "code:" + i);
            // Codes 4 and 12 share the wrong-account-or-password toast, which falls through to the
            // empty default; other codes show no toast.
            switch (i) {
                case 4:
                case 12:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_password_error));
                default:
                    break;
            }
            // Every login failure drops this screen and opens LoginFragment.
            MainFragmentController.getInstance().destroyCurrentTag();
            MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
        }
    };

}
