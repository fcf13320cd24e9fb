/*
 * Drives the real-name verification screen, keeping its state in SdkPreferenceUtil keys and static
 * widget fields. getView must run first: it inflates the layout and binds the widgets that every
 * other method uses. initData turns WDSTATUS into one of three panels (2 waiting, 3 failure with
 * the RNMSG reason, anything else the entry form) and wires the buttons. A tap on the photo area
 * opens a RealNamePicture dialog, whose result comes back through onActivityResult, and isCommit
 * validates name, ID number and photo before uploading them. Both server replies are HTML whose
 * two meta tags decode into JSON. getStatus stores the returned state and reruns initData, and
 * setNameID prefills the form from "oldmenInfo".
 */
package com.obmevo.wdmj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.FullwayEncrypter;
import com.obmevo.wdmj.common.HtmlUtils;
import com.obmevo.wdmj.common.RealNamePicture;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This View is used as a holder rather than drawn. The screen's widgets live in static fields that
 * initView fills from an inflated layout. Only the instance for the latest context is kept in instances.
 */
public class RealNamePager extends View {
    /**
     * Set only when the image view has a drawable, so a later commit with no drawable reuses the
     * file saved by an earlier attempt.
     */
    File file = null;
    /**
     * Context from the latest getView call; used for inflation and toasts, and cast to Activity
     * for the photo dialog.
     */
    private static Context ctx;
    public static RealNamePager instances;
    public static RealNamePager getInstances() {
        return instances;
    }
    static TextView tv_real_name;
    static TextView tv_real_id_card;
    static TextView tv_real_hint;
    static RelativeLayout ll_picture;
    static ImageView real_picture;
    static TextView btn_commit;
    /**
     * Parsed from WDSTATUS; 0 when the key is empty or missing, which selects the entry form.
     */
    static int status=0;
    /**
     * Created anew on each tap of the photo area and null until the first tap.
     */
    static RealNamePicture picture;

    static TextView btn_recertification;

//    未实名认证布局
    static LinearLayout ll_real_no;
//    实名等待状态
    static LinearLayout ll_wait;
    static TextView btn_back;
//    实名失败状态
    static LinearLayout ll_failure;
    static TextView tv_reason;
    public RealNamePager(Context context) {
        super(context);
    }
    /**
     * A call with a new context creates a new instance. Every call sets ctx to that call's context
     * and inflates a fresh layout, rebinding every static widget to the new views.
     */
    public static View getView(Context ctx){
        // Contexts are compared by reference, so the holder is reused only for the exact same
        // context object.
        if(instances == null || instances.getContext() != ctx){
            instances = new RealNamePager(ctx);
        }
        RealNamePager.ctx = ctx;
        return initView();
    }
    public RealNamePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealNamePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static View initView(){
        // Inflated with a null parent, so layout_ attributes on the root element of the layout are
        // not applied.
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_unknown_real_name,null);

        ll_real_no = (LinearLayout) rootView.findViewById(R.id.ll_real_no);
        tv_real_name = (TextView) rootView.findViewById(R.id.tv_real_name);
        tv_real_id_card = (TextView) rootView.findViewById(R.id.tv_real_id_card);
        tv_real_hint = (TextView) rootView.findViewById(R.id.tv_real_hint);
        ll_picture = (RelativeLayout) rootView.findViewById(R.id.ll_picture);
        real_picture = (ImageView) rootView.findViewById(R.id.real_picture);
        btn_commit = (TextView) rootView.findViewById(R.id.btn_commit);
        ll_wait = (LinearLayout) rootView.findViewById(R.id.ll_wait);
        btn_back = (TextView) rootView.findViewById(R.id.btn_back);
        ll_failure = (LinearLayout) rootView.findViewById(R.id.ll_failure);
        tv_reason = (TextView) rootView.findViewById(R.id.tv_reason);
        btn_recertification = (TextView) rootView.findViewById(R.id.btn_recertification);
        return rootView;
    }

    public  void initData(){
        // Resetting first means an empty WDSTATUS falls to the entry form; a non-numeric value
        // makes parseInt throw NumberFormatException out of this method.
        status = 0;
        String WDSTATUS = SdkPreferenceUtil.getInstance().getString("WDSTATUS", "");
        if(WDSTATUS !=null && !WDSTATUS.equals("")){
            status = Integer.parseInt(WDSTATUS);
        }
        SpannableStringBuilder style=new SpannableStringBuilder("* 上传照片应无反光和水印，确保身份证文字清晰可见。");
        // The span covers only index 0, the leading asterisk, which is drawn in red.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)),0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_real_hint.setText(style);
        // Example: WDSTATUS "3" shows the failure panel with RNMSG as the reason; "1" or "" shows
        // the entry form.
        if(status == 2){
            ll_real_no.setVisibility(View.GONE);
            ll_wait.setVisibility(View.VISIBLE);
            ll_failure.setVisibility(View.GONE);
        }else if(status == 3){
            ll_real_no.setVisibility(View.GONE);
            ll_wait.setVisibility(View.GONE);
            ll_failure.setVisibility(View.VISIBLE);
            String RNMSG = SdkPreferenceUtil.getInstance().getString("RNMSG", "");
            tv_reason.setText(RNMSG);
        }else{
            ll_real_no.setVisibility(View.VISIBLE);
            ll_wait.setVisibility(View.GONE);
            ll_failure.setVisibility(View.GONE);
        }
        // setOnClickListener replaces any earlier listener, so repeated initData calls do not
        // stack handlers.
        ll_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picture = new RealNamePicture((Activity)ctx,real_picture);
                picture.showDialog();

            }
        });
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommit();
            }
        });
        // Switches the panels only; WDSTATUS in preferences is left as it was.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_real_no.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                ll_failure.setVisibility(View.VISIBLE);
            }
        });
        // Shows the entry form again without changing the stored WDSTATUS, so the next initData
        // restores the stored panel.
        btn_recertification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_real_no.setVisibility(View.VISIBLE);
                ll_wait.setVisibility(View.GONE);
                ll_failure.setVisibility(View.GONE);
            }
        });
    }
    /** 
    * @param requestCode 标记当前是哪个请求
    * @param resultCode 结果
    * @param data
    */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
    		 // Any exception is ignored, including the NullPointerException raised when picture is
    		 // still null because the photo area was never tapped.
    		 picture.onActivityResult(requestCode,resultCode, data);
		} catch (Exception e) {
		}
    }
    public void isCommit(){
        String name = tv_real_name.getText().toString();
        String id_cart = tv_real_id_card.getText().toString();
        if(real_picture.getDrawable() !=null){
            // Assumes the picture dialog put a BitmapDrawable in the view; saveBitmapFile writes
            // that bitmap to the file that gets uploaded.
            BitmapDrawable bd= (BitmapDrawable) real_picture.getDrawable();
            Bitmap bitmap = bd.getBitmap();
            file = picture.saveBitmapFile(bitmap);
        }
        Log.d("filepicture",""+file);
        // Checks run in order name, ID number, photo; the first missing value gets a toast and
        // nothing is sent.
        if(name==null||name.equals("")){
            Toast.makeText(ctx, "请输入姓名",Toast.LENGTH_SHORT).show();
        }else if(id_cart==null||id_cart.equals("")){
            Toast.makeText(ctx, "请输入身份证号",Toast.LENGTH_SHORT).show();
        }else if(file==null){
            Toast.makeText(ctx, "请选择照片",Toast.LENGTH_SHORT).show();
        }else{
            InterfaceMethodManager.certificate(name, id_cart, file, new NetCallBack() {

                @Override
                public void processMessage(int arg1, String arg3) {
                    String keywords = "fullway:keywords";
                    String token = "fullway:token";
                    // The reply is HTML: the two meta values are passed together to the decoder,
                    // which yields the JSON text.
                    String identName = HtmlUtils.getMetaFromHtmlByName(arg3, keywords);
                    String content = HtmlUtils.getMetaFromHtmlByName(arg3, token);

                    FullwayEncrypter fe = new FullwayEncrypter();
                    String info = fe.decode(identName, content);
                    Log.e("sub", "info=" + info);
                    // Replies with any status other than 200 are dropped without a message to the
                    // user.
                    if (arg1 == 200) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(info);
                            // Code "223" switches to the waiting panel and keeps that state
                            // as WDSTATUS 2. Any other code shows "msg" as a toast. A missing key
                            // throws JSONException, which is caught below.
                            if(jsonObject.get("code").toString().equals("223")){
                                SdkPreferenceUtil.getInstance().setString("WDSTATUS", "2");
                                ll_real_no.setVisibility(View.GONE);
                                ll_wait.setVisibility(View.VISIBLE);
                                ll_failure.setVisibility(View.GONE);
                            }else{
                                SdkInterfaceManager.getHostApplicationItf().toast(jsonObject.get("msg").toString());
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends here with a toast saying the
                            // result is unknown, and no panel changes.
                            ThrowableExtension.printStackTrace(e);
                            Toast.makeText(ctx, "提交结果未知，请稍后查看认证状态",Toast.LENGTH_SHORT).show();
                        }
                    }


                }

                @Override
                public void onError(int arg2) {

                }
            });
        }
    }
    /**
     * Asks the partner for the real-name state, keeps it as WDSTATUS (with the reason as RNMSG)
     * and shows its panel again.
     */
    public void getStatus(){
        InterfaceMethodManager.certificateStatus(new NetCallBack() {
            @Override
            public void processMessage(int what, String html) {
                try {
                    JSONObject jsonObject = new JSONObject(FullwayEncrypter.decode(HtmlUtils.getMetaFromHtmlByName(html, "fullway:keywords"),
                            HtmlUtils.getMetaFromHtmlByName(html, "fullway:token")));
                    // A missing "status" throws before anything is saved; a missing "msg" leaves
                    // the new status saved, RNMSG unchanged and initData not run.
                    SdkPreferenceUtil.getInstance().setString("WDSTATUS", jsonObject.get("status").toString());
                    SdkPreferenceUtil.getInstance().setString("RNMSG", jsonObject.get("msg").toString());
                    initData();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(int what) {
            }
        });
    }
    public  void setNameID(){
        String oldmenInfo = SdkPreferenceUtil.getInstance().getString("oldmenInfo", "");
        // The literal text "null" is treated as absent as well.
        if(oldmenInfo == null ||oldmenInfo.equals("")||oldmenInfo.equals("null")){
            return;
        }
        PeopleBase people = JsonUtils.jsonToBean(oldmenInfo, PeopleBase.class);
        // String concatenation turns a null name or ID number into the visible text "null".
        tv_real_name.setText(people.getPpl_name()+"");
        tv_real_id_card.setText(people.getPpl_IDnumber()+"");
    }
}
