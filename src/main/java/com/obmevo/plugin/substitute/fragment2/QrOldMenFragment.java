package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.PlugInC2SApi;
import com.obmevo.plugin.substitute.entity.QRSubmitInfo;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.net.InterfaceMethodManager;

/**
 * Service staff scan an elderly person's QR code; the server answers with that person's
 * information, which ShowOldMenFragment shows (argument "oldmenInfo", the JSON as received).
 */
public class QrOldMenFragment extends QrScanFragment {
    private boolean querying = false;

    @Override
    public String getRealName() {
        return "QrOldMen";
    }

    @Override
    protected int titleRes() {
        return R.string.qr_old_men_title;
    }

    @Override
    protected int hintRes() {
        return R.string.qr_old_men_title;
    }

    @Override
    protected void onScanned(String text) {
        if (querying) {
            return;
        }
        querying = true;
        QRSubmitInfo info = new QRSubmitInfo();
        info.setInfoType(1);
        info.setQRCodeContent(text);
        ChatFragmentNavigator.showChatAndToast("");
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.GET_PEOPLE_INFO_BY_QR_URL,
                PlugInC2SApi.GET_PEOPLE_INFO_BY_QR_PARAMETER, info, new ResultCallback() {
                    @Override
                    public void processMessage(String data) {
                        ChatFragmentNavigator.hideChat();
                        // the person the health pages are about, and their health platform id
                        SdkPreferenceUtil.getInstance().setString("oldmenInfo", data);
                        InterfaceMethodManager.getUserInfo(JsonUtils.jsonToBean(data, PeopleBase.class).getPpl_IDnumber());
                        Bundle args = new Bundle();
                        args.putString("oldmenInfo", data);
                        MainFragmentController.getInstance().chgFragment("back");
                        MainFragmentController.getInstance().chgFragment(ShowOldMenFragment.class.getName(), args);
                    }

                    @Override
                    public void onError(int code) {
                        ChatFragmentNavigator.hideChat();
                        querying = false;
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.qr_old_men_fail));
                        restartScan();
                    }
                });
    }
}
