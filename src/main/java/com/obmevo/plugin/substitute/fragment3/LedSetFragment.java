/*
 * Lets the user pick one of three LED modes ("0" off, "1" always on, "2" adaptive), marks the
 * choice with a check image, and applies it only after confirmation. initView inflates the layout,
 * binds the views and listeners, then restores the saved "LEDMode" preference so the check images
 * match it. Tapping a row changes only the in-memory ledMode and the images. The OK text opens an
 * action sheet, and its first item saves the mode, switches the LED or the sensor registration,
 * and navigates back.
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
import com.obmevo.plugin.substitute.common.DeviceLEDUtils;
import com.obmevo.plugin.substitute.common.PhoneSensorManager;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.BluetoothSensor;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

/**
 * 灯光设置
 *
 */

public class LedSetFragment extends BaseFragment {

	private View rootView;
	//返回
	private ImageView imageBack;
	//关
	private RelativeLayout layoutClose;
	private ImageView imageClose;
	//常开
	private RelativeLayout layoutNorm;
	private ImageView imageNorm;
	//智能适应
	private RelativeLayout layoutAdaptive;
	private ImageView imageAdaptive;
	//确定
	private TextView okText;
	
	/**
	 * Created fresh on each OK click; itemListener checks it for null before saving and dismisses
	 * it after any item.
	 */
	private ActionSheetDialog actionSheet;	
	
	/**
	 * Pending selection, "0", "1" or "2". It is seeded from preferences in restoreLedMode and
	 * persisted only when the dialog's first item is chosen.
	 */
	private String ledMode;

	@Override
	protected View initView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = mInflater.inflate(R.layout.fragment_led_set, container, false);
				
		// bindViews must run before restoreLedMode, which sets visibility on the image fields that
		// bindViews assigns.
		bindViews();
		restoreLedMode();
		return rootView;
	}

	private void bindViews() {
		layoutAdaptive = (RelativeLayout) rootView.findViewById(R.id.rl_led_adaptive);
		layoutClose = (RelativeLayout) rootView.findViewById(R.id.rl_led_close);
		layoutNorm = (RelativeLayout) rootView.findViewById(R.id.rl_led_norm);
		
		imageClose = (ImageView) rootView.findViewById(R.id.iv_led_close);
		imageNorm = (ImageView) rootView.findViewById(R.id.iv_led_norm);
		imageAdaptive = (ImageView) rootView.findViewById(R.id.iv_led_adaptive);		
		
		imageBack = (ImageView) rootView.findViewById(R.id.iv_back);
		
		TextView btnBack = (TextView) V.f(rootView, R.id.tv_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(final View v) {
	        	MainFragmentController.getInstance().chgFragment("back");
	        }
	    });
		
		
		okText = (TextView) rootView.findViewById(R.id.tv_ok);
		
		layoutAdaptive.setOnClickListener(clickListener);
		layoutClose.setOnClickListener(clickListener);
		layoutNorm.setOnClickListener(clickListener);
		imageBack.setOnClickListener(clickListener);
		okText.setOnClickListener(clickListener);
	}

	private void restoreLedMode() {
		
		// Defaults to "2" when nothing is saved; any other stored value leaves all three images at
		// their layout visibility.
		ledMode = SdkPreferenceUtil.getInstance().getString("LEDMode","2");

        if ("2".equals(ledMode)) {
        	imageClose.setVisibility(View.GONE);
        	imageNorm.setVisibility(View.GONE);
        	imageAdaptive.setVisibility(View.VISIBLE);
		} else if ("0".equals(ledMode)) {
			imageClose.setVisibility(View.VISIBLE);
        	imageNorm.setVisibility(View.GONE);
        	imageAdaptive.setVisibility(View.GONE);
		} else if ("1".equals(ledMode)) {
			imageClose.setVisibility(View.GONE);
        	imageNorm.setVisibility(View.VISIBLE);
        	imageAdaptive.setVisibility(View.GONE);
		}
       
	}

	/**
	 * Each row click overwrites ledMode and shows exactly one check image; nothing is saved or
	 * applied until the confirmation dialog.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.rl_led_close:
					ledMode = "0";					
					imageClose.setVisibility(View.VISIBLE);
		        	imageNorm.setVisibility(View.GONE);
		        	imageAdaptive.setVisibility(View.GONE);
					break;
				case R.id.rl_led_norm:
					ledMode = "1";
					imageClose.setVisibility(View.GONE);
		        	imageNorm.setVisibility(View.VISIBLE);
		        	imageAdaptive.setVisibility(View.GONE);
					break;
				case R.id.rl_led_adaptive:
					ledMode = "2";
					imageClose.setVisibility(View.GONE);
		        	imageNorm.setVisibility(View.GONE);
		        	imageAdaptive.setVisibility(View.VISIBLE);
					break;
				case R.id.tv_ok:
					
					// Passes itemListener so the confirm action runs in onItemClick; the ledMode
					// read there is whichever row was tapped last.
					actionSheet = new ActionSheetDialog(StringResolver.resolve(R.string.ensure_),null,StringResolver.resolve(R.string.cancel_), new String[] {StringResolver.resolve(R.string.ensure)}, null, getOwner(), ActionSheetDialog.DialogType.ActionSheet, itemListener);
					if(actionSheet != null){
						actionSheet.show();
					}
					
					break;
				case R.id.iv_back:
					MainFragmentController.getInstance().chgFragment("back");
					break;
				default:
					break;
			}
		}
	};
	
	ItemClickListener itemListener = new ItemClickListener() {
		
		@Override
		public void onItemClick(Object item, int position) {
			
			// Position 0 is the only item in the array passed at construction; any other position
			// skips saving and only dismisses the dialog.
			if(position == 0 && actionSheet != null){

				if (ledMode.equals("0")) {
					SdkPreferenceUtil.getInstance().setString("LEDMode", "0");
					// Off and always-on both unregister the BluetoothSensor under 5, which
					// adaptive mode registers, before switching the LED directly.
					PhoneSensorManager.unRegSensor(BluetoothSensor.class, 5);
					DeviceLEDUtils.closeLED();
				}else if (ledMode.equals("1")) {
					SdkPreferenceUtil.getInstance().setString("LEDMode", "1");
					PhoneSensorManager.unRegSensor(BluetoothSensor.class, 5);
					DeviceLEDUtils.openLED();
				}else if (ledMode.equals("2")) {
					SdkPreferenceUtil.getInstance().setString("LEDMode", "2");
					// Adaptive mode does not touch the LED here; it registers a new
					// BluetoothSensor under 5 with argument 3.
					PhoneSensorManager.regSensor(new BluetoothSensor(),5,3);
				}


				// Navigation happens only after the mode is saved; the dismiss call below still
				// runs afterwards on the same dialog.
				MainFragmentController.getInstance().chgFragment("back");
				
			}
			actionSheet.dismiss();
		}
	};
	
	@Override
	public void onShow() {
		super.onShow();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public String getRealName() {
		return "LEDSet";
	}

}
