/*
 * Edits a quiet-hours window and an on/off flag kept in SdkPreferenceUtil under "NoDisturbMode",
 * "NDTimeStart" and "NDTimeEnd". initView finds the views, wires the back buttons and the switch,
 * then calls loadSettings. loadSettings fills four hour and minute pickers, restores the saved
 * values or defaults of 22:00 to 06:00, and keeps intervalText in step with the pickers. The OK
 * handler turns the picker labels back into "HH:MM" strings, writes the flag and both times, and
 * navigates back through MainFragmentController. Turning the mode off also sets call ringing on,
 * sends a broadcast through CommonUtils and refreshes the contact list if it is showing.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.NumberSwitchView;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class NoDisturbModeFragment extends BaseFragment {

	@Override
	public String getRealName() {
		return "NoDisturbMode";
	}
	private View rootView;
	private ImageView backIcon;
	/**
	 * Shows the chosen window as "begin - end", for example "22:00 - 06:00". Every picker listener
	 * rewrites it, and so does the end of loadSettings.
	 */
	TextView intervalText;
	private TextView okText;
	private LinearLayout intervalLayout;
	/**
	 * Hour and minute pickers for the start and end of the window. Their labels carry the
	 * R.string.point and R.string.minute suffixes, which are removed whenever a time string is
	 * built from them.
	 */
	NumberSwitchView beginHourView;
	NumberSwitchView endHourView;
	NumberSwitchView beginMinuteView;
	NumberSwitchView endMinuteView;
	private SwitchView switchView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_no_disturb_mode, container,
				false);
		backIcon = (ImageView) V.f(rootView, R.id.iv_back);
		TextView tv_back=(TextView) V.f(rootView, R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		switchView = (SwitchView) V.f(rootView,
				R.id.sv_no_disturb_mode);
		okText=(TextView) V.f(rootView,R.id.tv_ok);
		intervalLayout=(LinearLayout) V.f(rootView,R.id.ll_master_abnormalsetting_interval);
		beginHourView=(NumberSwitchView) V.f(rootView,R.id.nsv_master_abnormalsetting_begin);
		endHourView=(NumberSwitchView) V.f(rootView,R.id.nsv_master_abnormalsetting_end);
		beginMinuteView=(NumberSwitchView) V.f(rootView,R.id.nsv_master_abnormalsetting_begin_m);
		endMinuteView=(NumberSwitchView) V.f(rootView,R.id.nsv_master_abnormalsetting_end_m);
		intervalText=(TextView) V.f(rootView,R.id.tv_master_remotesetting_abnormal_interval_txt);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});

		// Each callback sets the switch state and shows or hides the time rows together, so the
		// rows follow every toggle. loadSettings makes the same pairing for the stored flag.
		switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				switchView.setState(true);
				intervalLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void toggleToOff() {
				switchView.setState(false);
				intervalLayout.setVisibility(View.GONE);
			}
		});

		beginHourView=(NumberSwitchView) rootView.findViewById(R.id.nsv_master_abnormalsetting_begin);
		beginMinuteView=(NumberSwitchView) rootView.findViewById(R.id.nsv_master_abnormalsetting_begin_m);
		endHourView=(NumberSwitchView) rootView.findViewById(R.id.nsv_master_abnormalsetting_end);
		endMinuteView=(NumberSwitchView) rootView.findViewById(R.id.nsv_master_abnormalsetting_end_m);

		/*设置默认的静音时间*/
		loadSettings();

		// Each time is built by replacing the hour suffix with ":" and dropping the minute suffix,
		// so the labels for 7 and 5 give "07:05". loadSettings later splits this string on ":" to
		// restore the pickers.
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 注意,时间分隔符
				String beginTime = beginHourView.getSelected().replace(StringResolver.getString(R.string.point), ":") + beginMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), "");
				String endTime = endHourView.getSelected().replace(StringResolver.getString(R.string.point), ":") + endMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), "");
				// With the mode on, an empty window (begin equals end) is refused with a toast.
				// Nothing is saved, the mode flag included, and the screen stays open.
				if (switchView.getState() == 4 && beginTime.trim().equals(endTime.trim())) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_disturb_time_tip));
					return;
				}

				// 4: 开启, 1: 关闭
				if(switchView.getState()== 4){
					// Both times are saved below whichever way the switch stands. A state that is
					// neither 4 nor 1 leaves the stored flag unchanged.
					SdkPreferenceUtil.getInstance().setString("NoDisturbMode", "1");
				}else if (switchView.getState()==1){

					// Switching off sets call ringing back on and broadcasts the change. It
					// refreshes the contact screen's ring state only when that screen is the
					// current fragment. The null check keeps currentTag.equals from throwing when
					// no tag is set.
					SdkPreferenceUtil.getInstance().setCallringring(true);

					CommonUtils.sendBdcastToDesk(1, "com.jalnevo.home.call.ring", "callring");

					if( MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
						SubContactFragment subContactFragment=(SubContactFragment) MainFragmentController.getInstance()
								.getFragmentByTag(SubContactFragment.class.getName());

						subContactFragment.refreshRingState();

					}

					SdkPreferenceUtil.getInstance().setString("NoDisturbMode", "0");
				}

				// The times are written even with the mode off, so the same window reappears when
				// the screen is reopened.
				SdkPreferenceUtil.getInstance().setString("NDTimeStart",beginTime);
				SdkPreferenceUtil.getInstance().setString("NDTimeEnd",endTime);

				MainFragmentController.getInstance().chgFragment("back");
			}
		});


		return rootView;
	}


	/**
	 * Must run after the switch, layout and picker fields are assigned, because it reads and
	 * writes all of them. An absent "NoDisturbMode" reads as "0", so the mode starts off with the
	 * time rows hidden.
	 */
	public void  loadSettings(){
		if(SdkPreferenceUtil.getInstance().getString("NoDisturbMode","0").equals("1")){
			switchView.setState(true);
			intervalLayout.setVisibility(View.VISIBLE);
		}else{
			switchView.setState(false);
			intervalLayout.setVisibility(View.GONE);
		}


		// "%02d" pads each number to two digits, and position i of each list holds the label for
		// the number i. This is why a saved hour or minute is passed to setSelected as a plain
		// int.
		List<String> beginHourList = new ArrayList<String>();
		List<String> beginMinuteList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			beginHourList.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}
		for (int i = 0; i < 60; i++) {
			beginMinuteList.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}

		//显示区间
		beginHourView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				intervalText.setText(text.replace(StringResolver.getString(R.string.point), ":")
						+ beginMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ endHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ endMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		//显示区间
		beginMinuteView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				intervalText.setText(beginHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), "") + " - "
						+ endHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ endMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});

		beginHourView.setData(beginHourList);
		beginMinuteView.setData(beginMinuteList);



		// The stored value is in the "HH:MM" form the OK handler writes, so "22:05" splits into 22
		// and 5. A value without ":" throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		if(!SdkPreferenceUtil.getInstance().getString("NDTimeStart","").equals("")){
			String beginTimeInit =  SdkPreferenceUtil.getInstance().getString("NDTimeStart","");
			int beginHour = Integer.valueOf(beginTimeInit.split(":")[0]);
			int beginMinute = Integer.valueOf(beginTimeInit.split(":")[1]);
			beginHourView.setSelected(beginHour);
			beginMinuteView.setSelected(beginMinute);
		}else{
			// With nothing stored, the start defaults to 22:00. The end defaults to 06:00 below,
			// giving a window that crosses midnight.
			beginHourView.setSelected(22);
			beginMinuteView.setSelected(0);
		}

		List<String> endHourList = new ArrayList<String>();
		List<String> endMinuteList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			endHourList.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}
		for (int i = 0; i < 60; i++) {
			endMinuteList.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}

		//显示区间
		endHourView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				intervalText.setText(beginHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ beginMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ text.replace(StringResolver.getString(R.string.point), ":")
						+ endMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		//显示区间
		endMinuteView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				intervalText.setText(beginHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ beginMinuteView.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ endHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), ""));
			}
		});

		endHourView.setData(endHourList);
		endMinuteView.setData(endMinuteList);


		if(!SdkPreferenceUtil.getInstance().getString("NDTimeEnd","").equals("")){
			String endTimeInit =  SdkPreferenceUtil.getInstance().getString("NDTimeEnd","");
			int endHour = Integer.valueOf(endTimeInit.split(":")[0]);
			int endMinute = Integer.valueOf(endTimeInit.split(":")[1]);
			endHourView.setSelected(endHour);
			endMinuteView.setSelected(endMinute);
		}else{
			endHourView.setSelected(6);
			endMinuteView.setSelected(0);
		}
		// Sets the text again from all four pickers, so it is filled even if setSelected raises no
		// select event.
		intervalText
				.setText(beginHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ beginMinuteView.getSelected().replace(
						StringResolver.getString(R.string.minute), "")
						+ " - "
						+ endHourView.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ endMinuteView.getSelected().replace(
						StringResolver.getString(R.string.minute), ""));

	}

}
