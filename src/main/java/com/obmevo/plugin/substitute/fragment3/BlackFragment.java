package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.R;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class BlackFragment extends BaseFragment {
	boolean hadSystemUiFlag = false;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_black, container, false);
		// Switches to low profile only when system UI is fully visible, and records that it did.
		if (view.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
			hadSystemUiFlag = true;
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		// A tap calls showScreen(0). If the host has flagged the app as background, it also moves
		// the task back.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WakeLockMgr.getInst(getOwner()).showScreen(0);
				Object background = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBackground");
				// A missing "isBackground" entry counts as false.
				if (background != null && ((Boolean) background)) {
					MainFragmentController.getInstance().getOwner().moveTaskToBack(false);
				}
			}
		});

		// needBackDesk stays true while this screen is up and is reset to false in onStop.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		WakeLockMgr.getInst(getOwner()).showScreen(0);
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getRealName() {
		return "Black";
	}

}
