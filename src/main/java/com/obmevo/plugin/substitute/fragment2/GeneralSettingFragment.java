/*
 * Builds a settings screen whose rows all navigate through MainFragmentController. The two back
 * controls send the literal "back", and the screen, save-flow and advanced-setup rows send the
 * target fragment's class name. The screen row also shows the orientation stored in
 * SdkPreferenceUtil. The ActionSheetDialog field is closed, if showing, by dismissDialog and again
 * when the view is destroyed.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.SaveFlowFragment;
import com.obmevo.plugin.substitute.fragment.ScreenSetFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

public class GeneralSettingFragment extends BaseFragment {

	private ImageView backButton;
	private TextView backText;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_master_setting3, container, false);

		// The icon and the text beside it share the same back action, so either one returns from
		// this screen.
		backButton = (ImageView) V.f(ret,R.id.iv_back);
		backText = (TextView) V.f(ret,R.id.tv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});

		RelativeLayout portaitLayout = (RelativeLayout) ret.findViewById(R.id.rl_subsetting_screen);
		portaitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
			}
		});
		TextView portaitText = (TextView) ret.findViewById(R.id.tv_subsetting_screen);
		// Only an exact "landscape" value shows the horizontal label. A missing key reads as
		// "portrait", and that or any other value shows the vertical label. The text is set once
		// here, so it reflects the preference as it was when the view was built.
		if("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))){
			portaitText.setText(StringResolver.getString(R.string.horizontal));
		}else{
			portaitText.setText(StringResolver.getString(R.string.vertical));
		}

		RelativeLayout saveFlowLayout = (RelativeLayout) ret.findViewById(R.id.rl_mastersetting_saveflow);
		saveFlowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
			}
		});
		((RelativeLayout)ret.findViewById(R.id.rl_master_setting_advanced_setup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
			}
		});
		return ret;
	}
	protected ActionSheetDialog dialog;

	public void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Same check as dismissDialog. The null test covers a dialog that was never assigned.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public String getRealName() {
		// Fixed identifier for this screen, separate from the class name.
		return "MasterSetting3";
	}
}
