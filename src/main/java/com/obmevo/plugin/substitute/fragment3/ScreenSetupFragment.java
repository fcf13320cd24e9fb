/*
 * Lets the user choose how the screen lights up: infrared "0", manual "1" or always on "2", kept
 * in the "BrightscreenWay" preference. The always-on and infrared rows, each with its paired line
 * view, appear only when QMCoreApi.judgeFunction reports that feature. The selection is held only
 * in which check icon is visible. Row clicks move the check, and the OK handler maps the visible
 * icon back to its code and navigates back.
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
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

/**
 * 亮屏方式设置
 *
 */
public class ScreenSetupFragment extends BaseFragment {

	@Override
	public String getRealName() {
		return "ScreenSetup";
	}
	private View rootView;
	private ImageView backIcon;
	private ImageView manualIcon;
	private ImageView infraredIcon;
	private ImageView alwaysIcon;
	private RelativeLayout infraredLayout;
	private RelativeLayout manualLayout;
	private RelativeLayout alwaysLayout;
	private TextView okText;
	private View line1;
	private View line2;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_srceen_set, container,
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
		alwaysIcon=(ImageView)V.f(rootView,R.id.iv_always);
		alwaysLayout=(RelativeLayout)	V.f(rootView,R.id.rl_always);
		line1 = V.f(rootView, R.id.line1);
		line2 = V.f(rootView, R.id.line2);
		okText=(TextView) V.f(rootView,R.id.tv_ok);

		// line1 changes visibility together with the always-on row, and line2 together with the
		// infrared row.
		if (QMCoreApi.judgeFunction("alwaysbrightscreen")) {
			alwaysLayout.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		} else {
			alwaysLayout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}
		if (QMCoreApi.judgeFunction("infraredbrightscreen")) {
			infraredLayout.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		} else {
			infraredLayout.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		String srceenTime;
		// The default applies only when no value is stored. It is "1" (manual) when "noble" is "1"
		// and "usbconneted" is not "1"; otherwise "2" when always-on exists but infrared does not;
		// otherwise "0". For example, noble "0" with only always-on available gives "2".
		if(SdkPreferenceUtil.getInstance().getString("noble","0").equals("1")&&
				!SdkPreferenceUtil.getInstance().getString("usbconneted","0").equals("1")){
			srceenTime = SdkPreferenceUtil.getInstance().getString("BrightscreenWay","1");
		}else if (QMCoreApi.judgeFunction("alwaysbrightscreen")
				&& !QMCoreApi.judgeFunction("infraredbrightscreen")) {
			srceenTime = SdkPreferenceUtil.getInstance().getString("BrightscreenWay",	"2");
		}else {
			srceenTime = SdkPreferenceUtil.getInstance().getString("BrightscreenWay","0");
		}

		// Exactly one icon is made visible here. Any value other than "0" or "1" checks always-on.
		if(srceenTime.equals("0")){
			manualIcon.setVisibility(View.GONE);
			infraredIcon.setVisibility(View.VISIBLE);
			alwaysIcon.setVisibility(View.GONE);
		}else if(srceenTime.equals("1")){
			manualIcon.setVisibility(View.VISIBLE);
			infraredIcon.setVisibility(View.GONE);
			alwaysIcon.setVisibility(View.GONE);
		} else {
			manualIcon.setVisibility(View.GONE);
			infraredIcon.setVisibility(View.GONE);
			alwaysIcon.setVisibility(View.VISIBLE);
		}

		// Each row shows its own icon and hides the other two, so exactly one icon stays visible
		// for the OK handler.
		infraredLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualIcon.setVisibility(View.GONE);
				infraredIcon.setVisibility(View.VISIBLE);
				alwaysIcon.setVisibility(View.GONE);
			}
		});

		manualLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualIcon.setVisibility(View.VISIBLE);
				infraredIcon.setVisibility(View.GONE);
				alwaysIcon.setVisibility(View.GONE);
			}
		});

		alwaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualIcon.setVisibility(View.GONE);
				infraredIcon.setVisibility(View.GONE);
				alwaysIcon.setVisibility(View.VISIBLE);
			}
		});

		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icons are checked in a fixed order. With exactly one visible, exactly one
				// code is written before leaving.
				if(infraredIcon.getVisibility()==View.VISIBLE){
					SdkPreferenceUtil.getInstance().setString("BrightscreenWay","0");
				}else if(manualIcon.getVisibility()==View.VISIBLE){
					SdkPreferenceUtil.getInstance().setString("BrightscreenWay","1");
				}else if(alwaysIcon.getVisibility()==View.VISIBLE){
					SdkPreferenceUtil.getInstance().setString("BrightscreenWay","2");
				}
				MainFragmentController.getInstance().chgFragment("back");

			}
		});
		return rootView;
	}

}
