/*
 * Ties a friend record to the TextView and WebRTC SurfaceViewRenderer that show that friend's name
 * and video. It has only the three-argument constructor, so all three are supplied at creation,
 * though any may be null, and the setters can swap them later.
 */
package com.obmevo.plugin.substitute.entity;

import android.widget.TextView;

import com.obmevo.common.bean.FriendInfo;

import org.webrtc.SurfaceViewRenderer;

public class FriendVideoBean {

    /**
     * Keeps the passed view and renderer references, so this object stays linked to those live
     * views for as long as it is held.
     */
    public FriendVideoBean(FriendInfo friendInfo, TextView textView, SurfaceViewRenderer renderer) {
        this.friendInfo = friendInfo;
        this.textView = textView;
        this.renderer = renderer;
    }

    private TextView textView;
    private FriendInfo friendInfo;
    private SurfaceViewRenderer renderer;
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
	/**
	 * Swaps the renderer reference only; the old renderer is left as it was.
	 */
	public void setRenderer(SurfaceViewRenderer renderer) {
		this.renderer = renderer;
	}
}
