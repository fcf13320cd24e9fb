/*
 * Shows the invite choices page and turns each tap into one action: going back, opening
 * Invite2Fragment to search by number, sharing a download link to WeChat as a chat message or a
 * timeline post, or handing prepared text to the device's SMS app. In initView, the "noshare" and
 * "nowxshare" functions decide which share controls show and whether the WeChat API is registered;
 * shareToWeChat uses the API object created there. The SMS share starts with request code 1002,
 * and onActivityResult maps the result for that code to a success or failure toast.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.ByteArrayOutputStream;

public class Invite1Fragment extends BaseFragment {

    // wxApi
    private IWXAPI wxApi;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_invite_1, container, false);

        ImageView back = (ImageView) rootView.findViewById(R.id.iv_close);
        //phone
        ImageView inviteByQRcode = (ImageView) rootView.findViewById(R.id.iv_master_inv1_byphone);
        //wx
        ImageView bywx = (ImageView) rootView.findViewById(R.id.iv_master_inv1_bywx);
        //wx soc
        ImageView inviteForLife = (ImageView) rootView.findViewById(R.id.iv_master_inv1_circle);
        //sms
        ImageView bysms = (ImageView) rootView.findViewById(R.id.iv_master_inv1_sms);

        LinearLayout llBywx = (LinearLayout) rootView.findViewById(R.id.ll_wx_friend);
        LinearLayout llForlife = (LinearLayout) rootView.findViewById(R.id.ll_wx_moments);
        LinearLayout ll_share = (LinearLayout) rootView.findViewById(R.id.ll_share);

        // "noshare" hides the whole share area and takes precedence over "nowxshare", which hides
        // only the two WeChat entries; the WeChat API is registered only when neither function is
        // on.
        if(CommonUtils.judgeFunction("noshare")){//是否去掉邀请
            ll_share.setVisibility(View.GONE);
        }else if(CommonUtils.judgeFunction("nowxshare")){
            llBywx.setVisibility(View.GONE);
            llForlife.setVisibility(View.GONE);
        }else {
            //注入wxapi
            registerWxApp();
        }

        // One shared listener serves all five images and tells them apart by view id.
        back.setOnClickListener(clickListener);
        inviteByQRcode.setOnClickListener(clickListener);
        bywx.setOnClickListener(clickListener);
        inviteForLife.setOnClickListener(clickListener);
        bysms.setOnClickListener(clickListener);

        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    MainFragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.iv_master_inv1_byphone:

                    MainFragmentController.getInstance().chgFragment(Invite2Fragment.class.getName());
                    break;
                case R.id.iv_master_inv1_bywx:
                    // Chat and timeline sharing build the same page message; only req.scene
                    // differs, WXSceneSession here and WXSceneTimeline below.
                    shareToWeChat(SendMessageToWX.Req.WXSceneSession);

                    break;
                case R.id.iv_master_inv1_circle:
                    shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case R.id.iv_master_inv1_sms:
                    // The SMS text carries the same download link that the WeChat page share uses.
                    shareBySms(StringResolver.getString(R.string.str_url_download));
                    break;
            }
        }
    };


    /**
     * 注册到微信服务器平台
     */
    private void registerWxApp() {
        // The API object is created and registered once per fragment instance; later initView
        // calls keep the existing one.
        if (wxApi == null) {
            String wxAppid = StringResolver.getString(R.string.wx_app_id);
            wxApi = WXAPIFactory.createWXAPI(MainFragmentController.getInstance().getOwner(),
                    wxAppid, true);
            wxApi.registerApp(wxAppid);
        }
    }

    private void shareToWeChat(int type) {
        // Without the WeChat app installed, the user gets a toast and no request is built.
        if (!wxApi.isWXAppInstalled()) {
            SdkInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.wx_is_not_install));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = StringResolver.getString(R.string.str_url_download);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String companyName = StringResolver.getString(R.string.COMPANY_NAME);
        // Title and description both put the company name between fixed string resources; the
        // description inserts it twice.
        msg.title = companyName + StringResolver.getString(R.string.share_web_title);
        msg.description = StringResolver.getString(R.string.share_web_context_first) + companyName + StringResolver.getString(R.string.share_web_context_second)
                + companyName + StringResolver.getString(R.string.share_web_context_third);
        // The thumbnail comes from the host application's launcher icon, is scaled to 120 by 120
        // and is written as PNG, whose quality argument of 100 makes no difference to the lossless
        // output; the unscaled bitmap is recycled after scaling.
        Bitmap thumb = BitmapFactory.decodeResource(SdkInterfaceManager.getHostApplicationItf().getApplication()
                .getResources(), SdkInterfaceManager.getHostApplicationItf().getApplication().getApplicationInfo().icon);
        Bitmap bmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        thumb.recycle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds is used as the transaction string to tag this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type;
        wxApi.sendReq(req);
    }

    //分享点击时间->分享activity
    public void shareBySms(String url) {
        String companyName = StringResolver.getString(R.string.COMPANY_NAME);
        String shareStr = StringResolver.getString(R.string.share_msg_home) + companyName + StringResolver.getString(R.string.share_msg_click) + url
                + StringResolver.getString(R.string.share_msg_end) + companyName + StringResolver.getString(R.string.share_msg_end_);

        // With "noshare" on, the SMS app is still opened but the message body is empty.
        if (CommonUtils.judgeFunction("noshare")) {
            shareStr = "";
        }

        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("smsto:"));
            data.putExtra("sms_body", shareStr);
            // Request code 1002 is the one onActivityResult checks; if starting fails, for
            // instance because no app handles "smsto:", the exception is caught and logged.
            getOwner().startActivityForResult(
                    data, 1002);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            Log.e("sub", "share sms error=" + e.toString());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // RESULT_OK shows the success toast; RESULT_FIRST_USER through RESULT_FIRST_USER + 2,
            // that is 1 to 3, show the failure toast; any other code, including RESULT_CANCELED,
            // shows nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.share_msg_success));
                    break;
                case Activity.RESULT_FIRST_USER:
                case Activity.RESULT_FIRST_USER + 1:
                case Activity.RESULT_FIRST_USER + 2:
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.share_msg_fail));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getRealName() {
        return "Invite1";
    }
}
