/*
 * Edits a remote-timer setting passed in the "remoteSetting" argument: lists its timers, lets the
 * user delete them, and sends the edited setting to the chat friend through HostC2CMethod with
 * notify type 1021. Deletions act directly on timerSetting's list and set modified, while
 * timerList holds a copy of the timers taken in initView. Save sends only when modified and
 * otherwise shows a toast. Back with changes asks first: confirm sends the setting, and cancel
 * puts the copy back into the setting. The friend field is not declared in this file and comes
 * from ChatFragment.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.WeekdayFormatter;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EditRemoteTimerFragment extends ChatFragment {
	ListView listView;
	RemoteSettingNotification timerSetting;
	/**
	 * Copy of the timers as received, used to undo deletions when the user cancels.
	 */
	List<RemoteTimer> timerList;
	/**
	 * Set only by the row delete button and cleared by Save.
	 */
	boolean modified=false;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_remotetimer_edit, container, false);
		ImageView backButton=(ImageView) view.findViewById(R.id.iv_back);
		TextView tvSave=(TextView) view.findViewById(R.id.tv_save);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(modified){
					AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
					builder.setMessage(StringResolver.getString(R.string.ensure_save_setting));
					builder.setTitle(StringResolver.getString(R.string.warning));
					builder.setPositiveButton(StringResolver.getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							timerSetting.setNotify_type(1021);
							HostC2CMethod.send(friend.getFriend_id()+"", timerSetting);
							MainFragmentController.getInstance().chgFragment("back");
							ChatFragmentNavigator.showChatAndToast("");
						}
					});
					
					builder.setNegativeButton(StringResolver.getString(R.string.cancel_),
							new android.content.DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Puts the copied list back into the setting, discarding the
									// deletions made on this screen.
									timerSetting.setTimerlst(timerList);
									MainFragmentController.getInstance().chgFragment("back");
									dialog.dismiss();
								}
							});
					builder.create().show();
					
				}else{
					MainFragmentController.getInstance().chgFragment("back");
				}
				
			}
		});
		
		tvSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(modified){
					// Cleared before sending, so a second Save with no new deletions only shows
					// the toast.
					modified=false;
					timerSetting.setNotify_type(1021);
					HostC2CMethod.send(friend.getFriend_id()+"", timerSetting);
					MainFragmentController.getInstance().chgFragment("back");
					ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.remoting_setting));
				}else{
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.save_setting));
				}
			}
		});
		listView=(ListView) view.findViewById(R.id.lv_master_remotetimeredit_list);
		// The adapter is attached before timerSetting is assigned; getCount reports 0 while it is
		// null.
		listView.setAdapter(timerAdapter);
		timerSetting=(RemoteSettingNotification) getArguments().getSerializable("remoteSetting");
		timerList=new ArrayList<>();
		// Throws NullPointerException if the argument's timer list is null.
		timerList.addAll(timerSetting.getTimerlst());
		return view;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Redraws the rows from timerSetting each time the fragment is shown again.
		timerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows come from timerSetting.getTimerlst() by position, not from the copy in timerList.
	 */
	BaseAdapter timerAdapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every visibility, text and listener below is set again on
			// each bind.
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.item_remotetimer, null);
			}
			
			final RemoteTimer timer=timerSetting.getTimerlst().get(position);
			ImageView ivDelete=(ImageView) convertView.findViewById(R.id.iv_remotetimer_del);
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					modified=true;
					// Removes the timer from the setting's own list, so the change is kept unless
					// cancel restores the copy.
					timerSetting.getTimerlst().remove(timer);
					notifyDataSetChanged();
				}
			});
			TextView time=(TextView) convertView.findViewById(R.id.tv_remotetimer_time);
			// Delay or period seconds are multiplied by 1000 and formatted as HH:mm in the zone
			// from getBeiJingTimeZone; in UTC a value of 3600 would print 01:00.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			TimeZone beijingTimeZone =TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone());
			sdf.setTimeZone(beijingTimeZone);			
			// Types 1 and 2 show the delay and types 3 and 4 show the period; any other type keeps
			// the recycled view's time text.
			switch(timer.getType()){
			case 1:
			case 2:
				time.setText(sdf.format(timer.getDelay()*1000L));
				break;
			case 3:
			case 4:
				time.setText(sdf.format(timer.getPeriod()*1000L));
				break;
			}
			TextView name=(TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
			name.setText(timer.getName());
			TextView text=(TextView) convertView.findViewById(R.id.tv_remotetimer_text);
			text.setVisibility(View.GONE);
			RelativeLayout rlVoice=(RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
			rlVoice.setVisibility(View.GONE);
			ImageView ivVoice=(ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);
			TextView tvVoiceTime=(TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);
			// Type 1 shows the mms text, type 2 its voice length, type 3 adds weekdays and text,
			// and type 4 adds weekdays and voice length.
			switch(timer.getType()){
			case 1:
				text.setText(timer.getMms());
				text.setVisibility(View.VISIBLE);
				break;
			case 2:
				// A parse failure is swallowed and leaves the voice area hidden.
				try {
					VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);
					tvVoiceTime.setText(voiceInfo.getTime()+"\"");
					rlVoice.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			case 3:
				name.setText(timer.getName()+ "," +WeekdayFormatter.formatWeekdays(timer.getWeeks()));
				text.setText(timer.getMms());
				text.setVisibility(View.VISIBLE);
				break;
			case 4:
				name.setText(timer.getName()+ "," +WeekdayFormatter.formatWeekdays(timer.getWeeks()));
				try {
					VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);
					tvVoiceTime.setText(voiceInfo.getTime()+"\"");
					rlVoice.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			}
			SwitchView svTimer=(SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);
			// The switch is hidden, yet its state and listener are still kept in sync with the
			// timer.
			svTimer.setVisibility(View.GONE);
			// A null enable value leaves the recycled switch state unchanged.
			if(timer.getEnable()!=null){
				svTimer.setState(timer.getEnable().equalsIgnoreCase("enable"));
			}
			
			svTimer.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				
				@Override
				public void toggleToOn() {
					svTimer.setState(true);
					timer.setEnable("enable");
				}
				
				@Override
				public void toggleToOff() {
					svTimer.setState(false);
					timer.setEnable("disable");
				}
			});
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// Always 0; rows are identified only through getView.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Always null; getView reads timers straight from timerSetting.
			return null;
		}
		
		@Override
		public int getCount() {
			// Reports 0 until initView has read the setting from the arguments.
			if(timerSetting!=null){
				return timerSetting.getTimerlst().size();
			}else{
				return 0;
			}
		}
	};

	@Override
	public String getRealName() {
		return "EditRemoteTimer";
	}
}
