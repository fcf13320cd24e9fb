/*
 * Shows the video consultation screen and lets the call's camera be switched from outside this
 * fragment. initView registers this fragment in the host's global map under
 * "iSwitchLensProcessItf"; holders of that entry call switchlens through SwitchLensProcessItf,
 * which flips the camera through CallUtils. The public initView binds the chat list, both video
 * renderers and the call widgets, and clicks on the two arrow icons open or collapse the chat
 * panel. onDestroyView removes the map entry only while it still points at this instance.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.webrtc.PercentFrameLayout;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import org.webrtc.SurfaceViewRenderer;

public class OnlineConsultationFragment extends BaseFragment implements View.OnClickListener, com.jalnevo.qmsdk.notification.impl.FlashlightOpenNotificationProc.SwitchLensProcessItf {
    private ImageView img_close;
    private ImageView img_open;
    private ListView chatList;
    private RelativeLayout ll_chat;
    private SurfaceViewRenderer localRender,remoteRender;
    private PercentFrameLayout localRenderLayout;
    private RelativeLayout remoteRenderLayout;
    LinearLayout ll_call_in,ll_call_in2;
    ImageView iv_call_out_hangup,iv_call_in_accept;
    TextView tv_call_out_hungup;
    private int TimeNum = 40;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the finished check below, so a fragment that returns early
        // is still reachable through the map.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        // Resets the counter on every view creation, so a recreated view starts again at 40.
        TimeNum = 40;
        View view = inflater.inflate(R.layout.fragment_online_consultation, container, false);
        // When this early return is taken, none of the fields below are bound and they stay null.
        if(isFinished()){//在初始化View之前检测当前fragment是否已经结束，如果结束直接返回view，以防空指针
            return view;
        }

        initView(view);

        return view;
    }

    public void initView(View view){
        chatList = (ListView) V.f(view, R.id.chatList);
        img_close = (ImageView) V.f(view, R.id.img_close);
        img_open = (ImageView) V.f(view, R.id.img_open);
        ll_chat = (RelativeLayout) V.f(view, R.id.ll_chat);
        localRender = (SurfaceViewRenderer) V.f(view, R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) V.f(view,R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) V.f(view, R.id.local_video_layout);
        remoteRenderLayout = (RelativeLayout) V.f(view,R.id.remote_video_layout);
        ll_call_in = (LinearLayout) V.f(view,R.id.ll_call_in);
        iv_call_out_hangup = (ImageView) V.f(view,R.id.iv_call_out_hungup);
        iv_call_in_accept = (ImageView) V.f(view,R.id.iv_call_in_accept);
        ll_call_in2 = (LinearLayout) V.f(view,R.id.ll_call_in2);
        tv_call_out_hungup = (TextView) V.f(view,R.id.tv_call_out_hungup);
        // Only the two chat toggles get listeners here; the call widgets are bound but not wired
        // in this method.
        img_close.setOnClickListener(this);
        img_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two cases mirror each other: exactly one of img_open and img_close is visible at a
        // time, and img_close shows while the chat panel is open.
        switch (view.getId()){
            case R.id.img_close:
                ll_chat.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.GONE);
                break;
                case R.id.img_open:
                    ll_chat.setVisibility(View.VISIBLE);
                    img_open.setVisibility(View.GONE);
                    img_close.setVisibility(View.VISIBLE);
                    break;
        }
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps a newer instance's entry, registered before this view is
        // destroyed, from being removed by the older fragment.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("iSwitchLensProcessItf") == this) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iSwitchLensProcessItf");
        }
        super.onDestroyView();
    }

    @Override
    public String getRealName() {
        return "OnlineConsultation";
    }

    /**
     * Called through SwitchLensProcessItf by whoever reads the "iSwitchLensProcessItf" map entry,
     * not from this fragment's own views.
     */
    public void switchlens() {
        com.jalnevo.qmsdk.apprtc.CallUtils.getInst().cameraSwitch();
    }
}
