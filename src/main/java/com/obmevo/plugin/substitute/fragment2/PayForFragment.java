/*
 * Collects a payment password for an order handed over through the host application's global map
 * and submits it to the server. initView takes the order and an optional NFC card id out of that
 * map, makes a finished password entry call submitPayment, and opens the soft keyboard.
 * submitPayment builds a PayOrderInfo and sends it with c2s_cmd. On success the callback marks the
 * payment finished and pops back to a list page. On error it shows a toast and, for most codes,
 * leaves the page. A progress overlay is shown before the request and hidden in both callback
 * branches.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.PayPwdEditText;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 支付Fragment
 */
public class PayForFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private PayPwdEditText passwordEdit;
    /**
     * Order to pay, taken from the global map entry "OrdertoPay"; it stays null when that entry
     * was absent.
     */
    private OrderBasicInfoWeb orderInfo;
    /**
     * NFC card id sent with the payment; it stays empty when no "NFCID" entry was present.
     */
    private String nfcId = "";
    //1.创建视图
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pay_for,container,false);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        titleView.setText("支付");
        backView = (ImageView)view.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        // Each entry is removed once read, so a handed-over value is consumed by this page and a
        // later page does not find stale data in the map.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
        Object obj_id = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCID");
        if(obj_id != null){
            nfcId = (String)obj_id;
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCID");
        }
        if(obj!=null){
            orderInfo = (OrderBasicInfoWeb)obj;
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("OrdertoPay");
        }
        passwordEdit=(PayPwdEditText)view.findViewById(R.id.ppe_pwd);
        passwordEdit.configure(Color.WHITE, 6, 15.0F, R.color.title_bg_list, R.color.black87, 30, R.drawable.edit_tv_bg);
        // This listener is the only path to submitPayment; the text the field passes on becomes
        // the password sent to the server.
        passwordEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String str) {
                submitPayment(str);
            }
        });
        showKeyboard();
        return view;
    }

    private void showKeyboard() {	//控制键盘显示
        // Focus is requested before showSoftInput because the input method opens only for the view
        // that currently has focus.
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEdit, 0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                // Back just leaves this page; nothing is submitted.
                MainFragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    private void submitPayment(String payPassword){
        // Shows the overlay with empty text; both processMessage and onError hide it again.
        ChatFragmentNavigator.showChatAndToast("");

        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setOrderID(orderInfo.getId());
        payOrderInfo.setPayWay(3);
        payOrderInfo.setNfcInternalID(nfcId);
        payOrderInfo.setIsChanged(0);//是否修改，0表示未修改，1表示修改了
        payOrderInfo.setPassword(payPassword);
        payOrderInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());//订单修改后的附加的单位为秒的音频文件的播放时间
        payOrderInfo.setOrder_images_file(orderInfo.getOrder_images_file());//订单修改后的附加图片文件
        payOrderInfo.setOrder_text(orderInfo.getOrder_text());//订单修改后的附加文字
        // A non-empty change reason is what marks the order as modified. Only then are the changed
        // amount and note sent and isChanged raised from 0 to 1. For example, a reason of null or
        // "" leaves isChanged at 0 and the changed amount unset.
        if(orderInfo.getChange_amount_reason()==null || orderInfo.getChange_amount_reason().equals("")){
            //如果为空，不需要填写修改金额和修改原因
        }else{
            payOrderInfo.setChangedAmount(orderInfo.getChanged_amount());//订单修改后的金额
            payOrderInfo.setChangedNote(orderInfo.getChange_amount_reason());//订单修改描述文字
            payOrderInfo.setIsChanged(1);//是否修改，0表示未修改，1表示修改了
        }

        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payOrderInfo, new ResultCallback() {
            @Override
            public void processMessage(String data) {
                ChatFragmentNavigator.hideChat();

                //标记支付完成
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");

                // After success the "finishPay" flag is set. The stack is then popped to the staff
                // page when the ISOLDAPP preference is "1", or to the contact page otherwise. A
                // preference that was never written counts as "0".
                if(SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")){
                    ((MainFragmentController)MainFragmentController.getInstance()).popToTag(ServiceStaffFragment.class.getName());
                }else{
                    ((MainFragmentController)MainFragmentController.getInstance()).popToTag(ContactMainFragment.class.getName());
                }

                //刷新当前群聊列表
                if (MainFragmentController.getInstance().currentTag != null &&
                        MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {

                    // Runs only when the pop left the contact page on top, so the group list the
                    // user now sees is reloaded.
                    ContactMainFragment messageFragment = (ContactMainFragment) MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                    messageFragment.refreshGroupOnShow();
                }
                Toast.makeText(getOwner(), StringResolver.resolve(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorNo) {
                // Codes 16, 24 and any unlisted code show a failure toast and leave the page.
                // Codes 151 (wrong card password) and 141 keep it open, and 151 also clears the
                // field so the password can be typed again.
                if(errorNo == 16){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.pay_fail_1));
                    MainFragmentController.getInstance().chgFragment("back");
                }else if (errorNo == 24) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.pay_fail_3));
                    MainFragmentController.getInstance().chgFragment("back");
                }  else if (errorNo == 151) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.rsp_invalid_pwd));
                    passwordEdit.clear();
                } else if(errorNo ==141){
                    SdkInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
                }else{
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.pay_fail_2));
                    MainFragmentController.getInstance().chgFragment("back");
                }
                // Called after the branch so the overlay is gone whichever error code arrived.
                ChatFragmentNavigator.hideChat();
            }
        });


    }

    @Override
    public String getRealName() {
        return "PayFor";
    }
}
