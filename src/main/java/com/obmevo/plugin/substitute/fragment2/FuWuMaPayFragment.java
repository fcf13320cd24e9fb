/*
 * Lets the user pay for an order with a service code sent by SMS. The phone number and order ID
 * come from the fragment arguments. requestVerifyCode posts both to the server, and a successful
 * reply stores verifyCodeResult and starts a 120-second countdown that keeps the code button
 * disabled. submit checks that a code was requested and typed, then submitPayment builds a
 * PayOrderInfo from the order ID, the typed code and the order details read from the host's global
 * map. A successful payment pops the navigation stack back to the contact or service staff screen.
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
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.c2s.VerifyCodeResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.FWMVerifyCode;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The TextWatcher is attached only to the verification code field, so the submit button's colour
 * and clickability change on edits to the code, not to the phone number.
 */
public class FuWuMaPayFragment extends BaseFragment implements TextWatcher {
    TextView phoneInput; // 手机号码
    EditText verifyCodeInput; // 验证码
    TextView submitButton; // 提交按钮
    TextView getCodeButton; // 获取验证码按钮
    /**
     * Seconds left before another code may be requested. The countdown handler lowers it and sets
     * it back to 120 when it reaches zero or the fragment is finished, so the next countdown
     * starts from 120 again.
     */
    private int countdownSeconds = 120;
    /**
     * Fires once a second while a countdown runs and is null otherwise. The handler cancels and
     * clears it.
     */
    private Timer countdownTimer;
    private String orderId;
    /**
     * Reply from a successful code request. submit only checks it for null, so a payment cannot
     * start until a code request has succeeded at least once.
     */
    private VerifyCodeResult verifyCodeResult;
    /**
     * Order details parsed from the host global map entry OrdertoPay. It stays null when that
     * entry is absent.
     */
    private OrderBasicInfoWeb orderInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_fwmpay, container, false);
        phoneInput = (TextView) V.f(ret, R.id.et_resetpwd_tel);
        verifyCodeInput = (EditText) V.f(ret, R.id.et_resetpwd_verifycode);
        verifyCodeInput.addTextChangedListener(this);
        submitButton = (TextView) ret.findViewById(R.id.tv_resetpwd_finish);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        getCodeButton = (TextView) V.f(ret, R.id.tv_resetpwd_getverifycode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot send several requests. It is enabled
                // again when validation fails, when the request errors, or when the countdown
                // ends.
                getCodeButton.setClickable(false);
                requestVerifyCode();
            }
        });

        // The arguments must hold userTel and orderID. orderID must parse as a long, because
        // requestVerifyCode and submitPayment pass it to Long.valueOf, which throws
        // NumberFormatException on null or non-numeric text.
        String userTel = getArguments().getString("userTel");
        orderId = getArguments().getString("orderID");
        phoneInput.setText(userTel);

        ImageView leftButton = (ImageView) ret.findViewById(R.id.iv_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before navigating back.
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        TextView tv = (TextView)V.f(ret,R.id.tv_back);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        isInputComplete();
        // OrdertoPay holds the order as a JSON string, and the cast expects a String value.
        Object object = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("OrdertoPay");
        if (object != null) {
            orderInfo = JsonUtils.jsonToBean((String) object, OrderBasicInfoWeb.class);
        }
        return ret;
    }

    @Override
    public String getRealName() {
        return "FuWuMaPay";
    }

    /**
     * Checks run in this order: phone present, a code request succeeded, code typed. The first
     * failing check shows its toast and stops. The typed code is not compared with anything here;
     * the server receives it inside the payment request.
     */
    private void submit() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            return;
        }
        String code = verifyCodeInput.getText().toString();
        if (verifyCodeResult == null) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_code_));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_cannot_null));
            return;
        }
        submitPayment();
    }

    private void requestVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            getCodeButton.setClickable(true);
            return;
        }
        // A number that CommonUtils.isCellPhone rejects still passes when
        // CommonUtils.judgeFunction("novalidphone") returns true.
        if (!CommonUtils.isCellPhone(phoneInput.getText().toString())
                && !CommonUtils.judgeFunction("novalidphone")) {
            SdkInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.input_useful_telephone_number));
            getCodeButton.setClickable(true);
            return;
        }

        // The request carries the order ID and phone under the encodeInfo key, and the reply
        // arrives in verifyCodeCallback.
        FWMVerifyCode verifyCode = new FWMVerifyCode();
        verifyCode.setOrderId(Long.valueOf(orderId));
        verifyCode.setPhoneNum(phone);
        SdkInterfaceManager
                .getHostNetItf()
                .c2s_cmd(
                        "/app/user/paymentvericoderequest",
                        "encodeInfo",
                        verifyCode,
                        verifyCodeCallback);
    }

    /**
     * Handles the reply to the code request. On success it starts the countdown; on error it shows
     * a message chosen by code and restores the button so the user can try again.
     */
    ResultCallback verifyCodeCallback = new ResultCallback() {

        @Override
        public void processMessage(String result) {
            // Drops the reply if the fragment has already finished, so the views of a closed
            // screen are not touched.
            if (isFinished()) { return; }
            verifyCodeResult = JsonUtils.jsonToBean(
                    result, VerifyCodeResult.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    StringResolver.getString(R.string.get_auth_code_success));
            // 发送成功，开始倒计时
            getCodeButton.setClickable(false);
            getCodeButton.setText(countdownSeconds
                    + StringResolver.getString(R.string.seconds_end_get));
            getCodeButton.setTextColor(Color.parseColor("#6631b153"));
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);
            // The Handler binds to the looper of the thread running processMessage. The Timer
            // thread only posts what=1 messages, and all label changes happen in handleMessage on
            // that looper.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // If the fragment finished during a countdown, the timer is stopped and the
                    // counter reset, so nothing keeps ticking.
                    if (isFinished()) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdownSeconds = 120;
                        return;
                    }
                    if (msg.what == 1) {
                        // Example: the label shows 120 at the start and 119 after the first tick
                        // at one second. After 120 ticks the count reaches 0, and the button is
                        // enabled again with the get-again text and the green colour.
                        countdownSeconds--;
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
            // The first tick comes after 1000 ms, then one every 1000 ms at a fixed rate.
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
            // Code 2 shows the number_has_register message. Any code not listed falls back to the
            // generic retry message.
            if (code == 2) {
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.number_has_register));
            } else if (code == 14) { // 验证码限制
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.message_use_max_today));
            } else if (code == 4) { // 用户不存在
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.user_not_exist));
            } else {
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.get_auth_fail_again));
            }
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    StringResolver.getString(R.string.get_auth_code_fail));
            // Restores the enabled style so another request can be made. No countdown runs after
            // an error.
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeButton.setText(StringResolver.getString(R.string.get_again));
            getCodeButton.setTextColor(Color.parseColor("#31b153"));
        }
    };

    /**
     * True only when both the phone field and the code field hold at least one character.
     */
    private boolean isInputComplete() {
        int len1 = phoneInput.getText().length();
        if (len1 <= 0) {
            return false;
        } else {
            int len2 = verifyCodeInput.getText().length();
            return len2 > 0;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after each edit of the code field. The button turns green and clickable when both
     * fields are filled, and grey and not clickable otherwise. For example, deleting the last
     * digit of the code greys the button again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isInputComplete()) {
            submitButton.setBackgroundColor(Color.parseColor("#31b153"));
            submitButton.setClickable(true);
        } else {
            submitButton.setBackgroundColor(Color.parseColor("#cccccc"));
            submitButton.setClickable(false);
        }
    }

    /**
     * Builds the payment request with the order ID, a fixed PayWay of 5, the order's attachments
     * and text, and the typed code.
     */
    private void submitPayment() {
        PayOrderInfo pay = new PayOrderInfo();
        pay.setOrderID(Long.valueOf(orderId));
        pay.setPayWay(5);
        // If orderInfo is null or a getter throws, the exception is printed and the audio, image
        // and text fields stay unset; the payment request is still sent.
        try {
            pay.setOrder_audio_file(orderInfo.getOrder_audio_file());
            pay.setOrder_images_file(orderInfo.getOrder_images_file());
            pay.setOrder_text(orderInfo.getOrder_text());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The changed amount and note, with IsChanged set to 1, are added only when the order has
        // a non-null, non-empty change reason.
        if (orderInfo != null &&
                orderInfo.getChange_amount_reason() != null &&
                !orderInfo.getChange_amount_reason().equals("")) {
            pay.setChangedAmount(orderInfo.getChanged_amount());
            pay.setChangedNote(orderInfo.getChange_amount_reason());
            pay.setIsChanged(1);
        }
        pay.setPaymentVeriCode(verifyCodeInput.getText().toString());

        Log.e("sub", "orderID="+orderId);

		SdkInterfaceManager
		.getHostNetItf()
		.c2s_cmd("/app/user/payorder",
				"payInfo", pay,
				new ResultCallback() {

					@Override
					public void processMessage(String result) {
                        // On success the chat is hidden and finishPay is set to 1 in the global
                        // map. The stack then pops to ServiceStaffFragment when the ISOLDAPP
                        // preference is 1, and to ContactMainFragment otherwise.
                        ChatFragmentNavigator.hideChat();
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .put("finishPay", "1");

                        if(SdkPreferenceUtil.getInstance().getString("ISOLDAPP",
                                "0").equals("1")){
                            ((MainFragmentController) MainFragmentController.getInstance()).
                                    popToTag(ServiceStaffFragment.class.getName());
                        }else{
                            ((MainFragmentController) MainFragmentController.getInstance()).
                                    popToTag(ContactMainFragment.class.getName()  );
                        }


                        // After the pop, if ContactMainFragment is the current tag, its
                        // refreshGroupOnShow is called.
                        if (MainFragmentController.getInstance().currentTag != null
                                && MainFragmentController.getInstance().
                                        currentTag.equals(ContactMainFragment.class.getName())) {
                            ContactMainFragment mainFragment =
                                    (ContactMainFragment) MainFragmentController.getInstance()
                                            .getFragmentByTag(ContactMainFragment.class.getName());
                            mainFragment.refreshGroupOnShow();
                        }
                        Toast.makeText(getOwner(),
                                StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int code) {
                        ChatFragmentNavigator.hideChat();
						// Codes 16 and 24 get their own failure messages, and any other code gets
						// the generic one. The chat is hidden in every case.
						if (code == 16) {
							SdkInterfaceManager.getHostApplicationItf().toast(
									StringResolver.getString(R.string.pay_fail_1));
						} else if (code == 24) {
							SdkInterfaceManager.getHostApplicationItf().toast(
									StringResolver.getString(R.string.pay_fail_3));
						} else {
							SdkInterfaceManager.getHostApplicationItf().toast(
									StringResolver.getString(R.string.pay_fail_2));
						}

					}
				});
    }
}
