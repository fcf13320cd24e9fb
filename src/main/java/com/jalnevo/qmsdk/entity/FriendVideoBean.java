/*
 * Groups one friend's FriendInfo with a TextView and a WebRTC SurfaceViewRenderer, so the data and
 * the two views for that friend can be passed around as one unit. The constructor sets all three
 * fields, and each field has a plain getter and setter. Nothing here checks, copies or releases
 * the views; their lifecycle stays with whoever created them.
 */
package com.jalnevo.qmsdk.entity;

import android.widget.TextView;

import com.obmevo.common.bean.FriendInfo;

import org.webrtc.SurfaceViewRenderer;

/**
 * 描述:好友的视频信息
 */
public class FriendVideoBean {
    private FriendInfo friendInfo;
    private TextView textView;
    private SurfaceViewRenderer renderer;

    /**
     *
     * @param friendInfo 好友信息
     * @param textView 好友姓名
     * @param renderer 渲染view
     */
    public FriendVideoBean(FriendInfo friendInfo, TextView textView, SurfaceViewRenderer renderer) {
        this.friendInfo = friendInfo;
        this.textView = textView;
        this.renderer = renderer;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }
}
