/*
 * Drives the login screen: it fills the account field from saved preferences, enables the confirm
 * button only while that field has text, and on click checks the password and the network before
 * sending the credentials to QMCoreApi as either a service login or a user login. The shared
 * loginCallback gets the result. On success it stores the login state, clears the fragment stack
 * and picks the next screen from preferences and the user's category; on failure it maps the error
 * code to a toast. The loggingIn flag is set when a request starts and cleared on each early exit
 * and in both callback methods, so repeated taps cannot start a second request while one is
 * pending. A network-state receiver is registered while the view is built and unregistered in
 * onDestroy.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.receiver.NetworkStateReceiver;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class LoginFragment extends BaseFragment {

    EditText phoneInput; // 手机号
    EditText passwordInput;  // 密码

    private TextView networkLoginText;
    private LinearLayout registLayout;

    /**
     * Shared by both login calls in the click handler, so either login path ends in the same
     * success and error handling.
     */
    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            // The flag is cleared before the isFinished check, so it is reset even when the rest
            // of the success handling is skipped.
            loggingIn = false;
            if (isFinished()) {
                return;
            }
            SdkPreferenceUtil.getInstance().setType(4);
            SdkPreferenceUtil.getInstance().setIsLogin(true);

            // 跳转到主页面
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

            // Removes every fragment the controller holds before switching, so the next screen
            // starts from an empty stack.
            MainFragmentController.getInstance().removeAll();

            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");

            // Preference ISOLDAPP "1" picks between the staff and contact screens by the
            // serviceapp function. Any other value, including the default "0", opens
            // ContactMainFragment.
            if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP","0").equals("1")){
                // 客服账号登录时进入客服界面
                if (CommonUtils.judgeFunction("serviceapp")) {
                    MainFragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    MainFragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            } else {
                // A user of category 4 gets the serviceapp preference written as "1" before the
                // main contact screen opens.
                if ( SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                    SdkPreferenceUtil.getInstance().setString("serviceapp", "1");
                }
                MainFragmentController.getInstance().chgFragment(ContactMainFragment.class.getName());
            }
            // The push connection is only requested when a current user exists and the bgcall
            // function is on; the server string comes from resources.
            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null){
                if(QMCoreApi.judgeFunction("bgcall")){
                    SdkInterfaceManager.getHostApplicationItf().hostMethod(
                            "connectUpush",
                            MainFragmentController.getInstance().getOwner().getString(R.string.upush_server),null);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d("sub","code:"+errorCode);
            loggingIn = false;
            // Codes 4 and 12 share the account/password message, 1000 shows nothing, and any code
            // without its own case gets the generic retry message.
            switch (errorCode) {
                case 4:
                case 12:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_password_error));
                    break;
                case 25:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions_service_2));
                    break;
                case 1000:
                    break;
                case 21:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions));
                    break;
                case 22:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_service_only));
                    break;
                case 23:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions_service));
                    break;
                default:
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_error_repeat));
                    break;
            }
            // Closes the chat indicator opened by showChatAndToast("") in the click handler,
            // whatever the error code was.
            ChatFragmentNavigator.hideChat();
        }
    };

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_login, viewGroup, false);
        registLayout = (LinearLayout) V.f(view, R.id.regist_layout);
        // 确认登录
        final TextView loginButton = (TextView) V.f(view, R.id.tv_login_confirm);
        networkLoginText = (TextView) view.findViewById(R.id.tv_network_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a request is pending is ignored until a callback or an early exit
                // clears loggingIn.
                if (loggingIn) {
                    return;
                }
                loggingIn = true;
                CommonUtils.hideSoftInput();
                // 检测密码是否为空
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_null));
                    loggingIn = false;
                    return;
                }

                // With no network the flag is reset and nothing is sent, and no message is shown
                // from this method.
                if (CommonUtils.isNetworkAvailable()) {
                    ChatFragmentNavigator.showChatAndToast("");
                    // The serviceapp function picks loginService over loginUser; both send the
                    // same two field values and the same callback.
                    if (CommonUtils.judgeFunction("serviceapp")){
                        QMCoreApi.loginService(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                    } else{
                        QMCoreApi.loginUser(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                    }
                } else {
                    loggingIn = false;
                }
            }
        });

        // 输入账号
        phoneInput = (EditText) V.f(view, R.id.et_login_tel);
         // Prefills the saved identity, so the button state below must be set once by hand because
         // the watcher is not yet attached.
         phoneInput.setText(SdkPreferenceUtil.getInstance().getIdentity());
        if (phoneInput.getText().length() > 0) {
            loginButton.setTextColor(Color.parseColor("#ffffff"));
            loginButton.setClickable(true);
        } else {
            // #b3ffffff is white at about 70% opacity, giving a dimmed look that matches the
            // non-clickable state.
            loginButton.setTextColor(Color.parseColor("#b3ffffff"));
            loginButton.setClickable(false);
        }

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the initial setup: any text at all enables the button, and clearing
                // the field disables it again.
                if (phoneInput.getText().length() > 0) {
                    loginButton.setTextColor(Color.parseColor("#ffffff"));
                    loginButton.setClickable(true);
                } else {
                    loginButton.setTextColor(Color.parseColor("#b3ffffff"));
                    loginButton.setClickable(false);
                }
            }
        });

        // 输入密码
        passwordInput = (EditText) V.f(view, R.id.et_login_passwd);
        TextView registText = (TextView) view.findViewById(R.id.tv_login_regist);
        ImageView resetPwdView = (ImageView) view.findViewById(R.id.tv_login_resetpwd);
        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is destroyed before registration opens, while the
                // reset-password path below keeps it.
                MainFragmentController.getInstance().destroyCurrentTag();
                MainFragmentController.getInstance().chgFragment(RegistFragment.class.getName());
            }
        });
        resetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes whatever is typed in the account field, even an empty string, to the
                // reset screen under the key "userTel".
                bundle.putString("userTel", phoneInput.getText().toString());
                MainFragmentController.getInstance().chgFragment(ResetPasswordFragment.class.getName(), bundle);
            }
        });
        TextView cancel = (TextView)view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "back" is passed to the controller as a navigation command, not as a fragment
                // class name.
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Registered each time the view is built and paired with the unregister call in onDestroy.
        registerNetworkReceiver();
        return view;


    }
    @Override
    public String getRealName() {
        return "Login";
    }

    @Override
    public void onShow() {
        super.onShow();
        // Re-applies the saved orientation every time the fragment is shown.
        toggleOrientation();
    }

    private void toggleOrientation() {
        try {
            // Any value other than "landscape", including a missing key, is written back as
            // "portrait", so the preference holds only one of those two values afterward. Any
            // exception is only logged, and the current orientation is left unchanged.
            String orientation = SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait");
            if ("landscape".equals(orientation)) {
                SdkPreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                MainFragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                SdkPreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                MainFragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Log.e("sub", "forceVertical e  ===" + e.toString());
        }
    }

    /**
     * True from the moment a login tap passes the guard until the attempt ends on an early exit or
     * in either callback method.
     */
    private boolean loggingIn = false;

    /**
     * Passing true hides the network-login text with GONE, and passing false shows it.
     */
    public void hideNetworkLogin(boolean isVisible) {
        if (isVisible) {
            networkLoginText.setVisibility(View.GONE);
        } else {
            networkLoginText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * Held in a field so that onDestroy unregisters the same instance that was registered.
     */
    private NetworkStateReceiver networkReceiver;

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStateReceiver();
        getOwner().registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        getOwner().unregisterReceiver(networkReceiver);
    }

}
