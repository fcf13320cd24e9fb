/*
 * Builds a screen whose one action asks the host application to upload its logs, and it has two
 * back controls that both ask MainFragmentController to switch to "back". initView inflates the
 * layout, wires the listeners and returns the root view. The upload click goes through
 * SdkInterfaceManager's host interface in three steps: add a log entry, start the upload, then
 * show a toast.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 
 * 类说明： 上传日志界面
 */
public class UploadLogFragment extends BaseFragment {
	Button uploadButton;
	private View rootView;
	private Context appContext;
	
	private ImageView backButton;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_uploadlog, container, false);
		appContext = SdkInterfaceManager.getHostApplicationItf().getApplication();
		
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		// The shared navClickListener decides what to do from the clicked view's id, so one
		// instance can serve several views.
		backButton.setOnClickListener(navClickListener);
		
		//返回按钮
		TextView tvBackView = V.f(rootView, R.id.tv_back);
		tvBackView.setVisibility(View.VISIBLE);
		tvBackView.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		
		
		uploadButton = V.f(rootView, R.id.btn_upload_log);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters here: the entry is added first, then uploadLog is called, then the
				// user is told that the upload started.
				SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_logcat));
				SdkInterfaceManager.getHostApplicationItf().uploadLog();
				SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.upload_logcat_started));
			}
		});
		return rootView;
	}
	
	/**
	 * 点选事件监听
	 */
	View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any id not listed below matches no case, and the click does nothing.
			switch (view.getId()) {
				case R.id.iv_back:
					MainFragmentController.getInstance().chgFragment("back");
					break;
				case R.id.tv_aboutus_agree:
					// For tv_aboutus_agree, the agreement screen opens only when
					// CommonUtils.judgeFunction reports neither "nb" nor "txcx". If either is
					// reported, the click returns without navigating.
					if (CommonUtils.judgeFunction("nb")) {
						return;
					} else if(CommonUtils.judgeFunction("txcx")){
						return;
					} else {
						MainFragmentController.getInstance().chgFragment(AgreementFragment.class.getName());
						break;
					}
			}
		}
	};
	
	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public String getRealName() {
		// The base class receives this screen's name through getRealName.
		return "UploadLog";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
