package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import pl.droidsonroids.gif.GifImageView;

public class FaceFragment extends BaseFragment {

	GifImageView gifView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_face, container, false);
		gifView = (GifImageView) V.f(view, R.id.face_gifvew);
		// Tapping the animation returns to the previous screen.
		gifView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		return view;
	}

	@Override
	public void onShow() {
		// Reapplied on every show, so the global value and screen state hold whenever this screen
		// returns to the front.
		super.onShow();
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 2);
		WakeLockMgr.getInst(getOwner()).showScreen(0);
	}

	@Override
	public String getRealName() {
		return "Face";
	}
}
