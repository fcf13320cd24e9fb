/*
 * Lets the user choose positive or reverse screen rotation and saves the choice in the
 * "TurnScreen" preference, as "0" for positive and "1" for reverse. Which of the two icons is
 * visible holds the pending choice. It starts from the saved preference, and tapping either row
 * swaps the icons. OK writes the preference according to the visible icon, then navigates back.
 * The back icon and back text leave without saving anything.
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

/**
 * 旋转屏幕
 */
public class TurnScreenFragment extends BaseFragment {
	private View rootView;
	/**
	 * The two icons act as a radio pair; the handlers below keep exactly one of them visible.
	 */
	private ImageView backButton, positiveRotationIcon, reverseRotationIcon;
	private RelativeLayout positiveRotationLayout, reverseRotationLayout;
	private TextView okText;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated fresh on each call, so the icons always start from the saved
		// preference.
		rootView = inflater.inflate(R.layout.fragment_turn_screen, container, false);
		backButton = (ImageView) V.f(rootView, R.id.iv_back);
		// Back leaves without writing the preference, discarding any row taps.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		((TextView) V.f(rootView, R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		positiveRotationIcon = (ImageView) V.f(rootView, R.id.iv_positive_rotation);
		reverseRotationIcon = (ImageView) V.f(rootView, R.id.iv_reverse_rotation);
		positiveRotationLayout = (RelativeLayout) V.f(rootView, R.id.rl_positive_rotation);
		reverseRotationLayout = (RelativeLayout) V.f(rootView, R.id.rl_reverse_rotation);
		okText = (TextView) V.f(rootView, R.id.tv_ok);
		// Defaults to "0" when nothing has been saved; any value other than "0" shows reverse as
		// selected.
		String screen = SdkPreferenceUtil.getInstance().getString("TurnScreen", "0");
		if (screen.equals("0")) {
			reverseRotationIcon.setVisibility(View.GONE);
			positiveRotationIcon.setVisibility(View.VISIBLE);
		} else {
			reverseRotationIcon.setVisibility(View.VISIBLE);
			positiveRotationIcon.setVisibility(View.GONE);
		}
		// Tapping a row changes only the on-screen selection; nothing is stored until OK.
		positiveRotationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseRotationIcon.setVisibility(View.GONE);
				positiveRotationIcon.setVisibility(View.VISIBLE);
			}
		});
		reverseRotationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseRotationIcon.setVisibility(View.VISIBLE);
				positiveRotationIcon.setVisibility(View.GONE);
			}
		});
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive icon is checked first; if neither icon were visible, nothing would
				// be written, but the screen still goes back.
				if (positiveRotationIcon.getVisibility() == View.VISIBLE) {
					SdkPreferenceUtil.getInstance().setString("TurnScreen", "0");
				} else if (reverseRotationIcon.getVisibility() == View.VISIBLE) {
					SdkPreferenceUtil.getInstance().setString("TurnScreen", "1");
				}
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		return rootView;
	}

	@Override
	public String getRealName() {
		return "TurnScreen";
	}
}
