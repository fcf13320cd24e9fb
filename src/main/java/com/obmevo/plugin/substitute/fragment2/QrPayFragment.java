package com.obmevo.plugin.substitute.fragment2;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.common.PlugInC2SApi;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;

/**
 * Pays an order (argument "orderID", details as JSON under "OrdertoPay" in the host map) by
 * scanning the payer's payment code: pay way 4 with the scanned text. On success the stack goes
 * back to the staff home page, as with the other payment ways; a rejected code lets the user scan
 * again.
 */
public class QrPayFragment extends QrScanFragment {
    private static final int PAY_WAY_QR = 4;
    private String orderId;
    private OrderBasicInfoWeb orderInfo;
    private boolean paying = false;

    @Override
    public String getRealName() {
        return "QrPay";
    }

    @Override
    protected int titleRes() {
        return R.string.qr_pay_title;
    }

    @Override
    protected int hintRes() {
        return R.string.qr_pay_hint;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            orderId = getArguments().getString("orderID");
        }
        Object json = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
        if (json instanceof String) {
            orderInfo = JsonUtils.jsonToBean((String) json, OrderBasicInfoWeb.class);
        }
    }

    @Override
    protected void onScanned(String text) {
        if (paying || orderId == null) {
            return;
        }
        paying = true;
        PayOrderInfo pay = new PayOrderInfo();
        pay.setOrderID(Long.valueOf(orderId));
        pay.setPayWay(PAY_WAY_QR);
        pay.setQRCodeContent(text);
        if (orderInfo != null) {
            pay.setOrder_audio_file(orderInfo.getOrder_audio_file());
            pay.setOrder_images_file(orderInfo.getOrder_images_file());
            pay.setOrder_text(orderInfo.getOrder_text());
            // A changed amount goes with its reason, as in the other payment ways.
            if (orderInfo.getChange_amount_reason() != null && !orderInfo.getChange_amount_reason().equals("")) {
                pay.setChangedAmount(orderInfo.getChanged_amount());
                pay.setChangedNote(orderInfo.getChange_amount_reason());
                pay.setIsChanged(1);
            }
        }
        ChatFragmentNavigator.showChatAndToast("");
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.PAY_ORDER_URL, PlugInC2SApi.PAY_ORDER_URL_PARAMETER, pay,
                new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        ChatFragmentNavigator.hideChat();
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
                        MainFragmentController controller = (MainFragmentController) MainFragmentController.getInstance();
                        if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                            controller.popToTag(ServiceStaffFragment.class.getName());
                        } else {
                            controller.popToTag(ContactMainFragment.class.getName());
                        }
                        if (controller.currentTag != null && controller.currentTag.equals(ContactMainFragment.class.getName())) {
                            ((ContactMainFragment) controller.getFragmentByTag(ContactMainFragment.class.getName())).refreshGroupOnShow();
                        }
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.nfc_tip4));
                    }

                    @Override
                    public void onError(int code) {
                        ChatFragmentNavigator.hideChat();
                        paying = false;
                        int msg = code == PlugInC2SApi.RESPONSE_QRCODE_INVALID ? R.string.qr_pay_invalid
                                : code == PlugInC2SApi.RESPONSE_QRCODE_NOT_MATCH ? R.string.qr_pay_not_match
                                : R.string.qr_pay_fail;
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(msg));
                        restartScan();
                    }
                });
    }
}
