/*
 * Lets the user pick one of two options, manual or infrared, and saves the choice under the
 * "ScreenSaver" preference as "1" or "0". The choice is held only in which of the two check icons
 * is visible. The row click handlers swap the icons, and the OK handler reads them back before
 * navigating back.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

public class ScreenSaverFragment extends BaseFragment {

	@Override
	public String getRealName() {
		return "ScreenSetup";
	}
	private View rootView;
	private ImageView backIcon;
	private ImageView manualIcon;
	private ImageView infraredIcon;
	private RelativeLayout infraredLayout;
	private RelativeLayout manualLayout;
	private TextView okText;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_screen_saver, container,
				false);
		backIcon = (ImageView) V.f(rootView, R.id.iv_back);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		TextView tv_back=(TextView) V.f(rootView, R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		manualIcon=(ImageView) V.f(rootView,R.id.iv_manual);
		infraredIcon=(ImageView) V.f(rootView,R.id.iv_infrared);
		infraredLayout=(RelativeLayout) V.f(rootView,R.id.rl_infrared);
		manualLayout=(RelativeLayout) V.f(rootView,R.id.rl_manual);
		okText=(TextView) V.f(rootView,R.id.tv_ok);

		// An absent value reads as "1", so manual is checked by default. Any stored value other
		// than "0" also checks manual.
		if(SdkPreferenceUtil.getInstance().getString("ScreenSaver","1").equals("0")){
			manualIcon.setVisibility(View.GONE);
			infraredIcon.setVisibility(View.VISIBLE);
		}else{
			manualIcon.setVisibility(View.VISIBLE);
			infraredIcon.setVisibility(View.GONE);
		}

		// Each row shows its own icon and hides the other one. Exactly one icon therefore stays
		// visible, and the OK handler relies on that.
		infraredLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualIcon.setVisibility(View.GONE);
				infraredIcon.setVisibility(View.VISIBLE);
			}
		});

		manualLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualIcon.setVisibility(View.VISIBLE);
				infraredIcon.setVisibility(View.GONE);
			}
		});

		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Icon visibility is the only record of the selection. The visible icon decides
				// which code is stored.
				if(infraredIcon.getVisibility()==View.VISIBLE){
					SdkPreferenceUtil.getInstance().setString("ScreenSaver","0");
				}else if(manualIcon.getVisibility()==View.VISIBLE){
					SdkPreferenceUtil.getInstance().setString("ScreenSaver","1");
				}
				MainFragmentController.getInstance().chgFragment("back");

			}
		});

		return rootView;
	}

}
