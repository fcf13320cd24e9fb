/*
 * Shows and edits a remote friend's settings. These are emergency contacts (at most three), an
 * exception reminder switch with a time window, a ring switch with an auto-answer seconds count,
 * and a no-disturb switch with its own time window. initView builds the pickers and listeners,
 * then sends the friend a notification of type 1019. bindNotification fills every widget from the
 * friend's RemoteEcpNotification on the UI thread and keeps that object. save runs collectChanges
 * to copy widget state into the kept object, and sends it back with type 1021 only when something
 * differs. The contact list, its adapter and its views are static, so the static addEcp and
 * renameEcp, called from other screens, can update the list this page shows.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.common.c2c.ExceptionRemind;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.entity.EmergencyContactsInfo;
import com.obmevo.plugin.substitute.entity.NoDisturbModeInfo;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.fragment.ModifyNicknameFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.NumberSwitchView;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.NumberUtil;
import com.obmevo.util.TimeUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 远程设置页面
 */
public class RemoteSettingFragment extends ChatFragment {
    /**
     * Static and shared by every instance. bindNotification swaps in a new list object, so
     * refreshEcpList passes the current reference to the adapter each time instead of relying on
     * the one given at construction.
     */
    public static List<EmergencyContactsInfo> emergencyContacts = new ArrayList<EmergencyContactsInfo>();

		private LinearLayout addEcpLayout;
	 	private ImageView addEcpButton;
	    /**
	     * These are static so the static addEcp, renameEcp and refreshEcpList can reach them. They
	     * point at the widgets of the most recent initView call.
	     */
	    private static TextView ecpCountView;
	    private static String ecpCountFormat;
	    private static CommonAdapter<EmergencyContactsInfo> ecpAdapter;
	    /**
	     * Set by addEcp, removeEcp and renameEcp. It makes collectChanges report a change even
	     * when no widget moved, and save clears it once the settings are sent.
	     */
	    private static boolean ecpChanged;
	    private static ListView ecpListView;
	    private ActionSheetDialog actionSheet;
	    /**
	     * The row last tapped in the contact list. itemClickListener reads it to rename or remove
	     * that contact.
	     */
	    private EmergencyContactsInfo selectedEcp;
	    private View lineTop, lineMid;
	
	private LinearLayout noDisturbIntervalLayout;
    private SwitchView noDisturbSwitch;
    NumberSwitchView noDisturbBeginHour;
    NumberSwitchView noDisturbEndHour;
    NumberSwitchView noDisturbBeginMinute;
    NumberSwitchView noDisturbEndMinute;
    TextView noDisturbIntervalText;

	
	LinearLayout noXjbLayout;
	TextView xjbText;
	NumberSwitchView ringNumberPicker;
	
	NumberSwitchView abnormalBeginHour;
	NumberSwitchView abnormalEndHour;
	NumberSwitchView abnormalBeginMinute;
	NumberSwitchView abnormalEndMinute;
	SwitchView ringSwitch;
	SwitchView abnormalSwitch;
	RelativeLayout abnormalRelLayout;
	RelativeLayout abnormalIntervalRel;
	LinearLayout abnormalIntervalLayout;
	TextView abnormalIntervalText;
	TextView ringNumText;
	/**
	 * The settings last received in bindNotification. save does nothing while this is null, and
	 * collectChanges edits this same object in place before it is sent.
	 */
	RemoteEcpNotification remoteNotification;
	/**
	 * Filled by collectChanges. save reads it immediately afterwards for the time-window check.
	 */
	ExceptionRemind exceptionRemind;
	boolean timeInvalid = false; //免打扰时间段是否无效
	
	/**
	 * Holds the friend's no-disturb state. bindNotification replaces it with an empty object when
	 * the friend sent none, so collectChanges always has something to compare the pickers against.
	 */
	NoDisturbModeInfo noDisturbModeInfo;

	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_remotesetting, container, false);
		
		noDisturbIntervalLayout = (LinearLayout) V.f(view, R.id.ll_master_no_disturb_interval);
        noDisturbSwitch = (SwitchView) V.f(view, R.id.sv_no_disturb_mode);
        noDisturbBeginHour = (NumberSwitchView) V.f(view, R.id.nsv_master_no_disturb_begin);
		noDisturbEndHour = (NumberSwitchView) V.f(view, R.id.nsv_master_no_disturb_end);
		noDisturbBeginMinute = (NumberSwitchView) V.f(view, R.id.nsv_master_no_disturb_begin_m);
		noDisturbEndMinute = (NumberSwitchView) V.f(view, R.id.nsv_master_no_disturb_end_m);
		noDisturbIntervalText = (TextView) V.f(view, R.id.tv_master_no_disturb_interval_txt);
		
		// Without a friend there is no one to send settings to, so the page navigates back. Only
		// the no-disturb widgets above have been looked up at this point; every other field stays
		// null.
		if(friend == null) {
			MainFragmentController.getInstance().chgFragment("back");
			return view;
		}

		//数值滚动器
		ringNumberPicker = (NumberSwitchView) view.findViewById(R.id.nsv_master_remotesetting_sec);
		
		// 自动接听秒数选项
		List<String> list = new ArrayList<>();
		// Builds 13 choices, from 1 to 13 seconds. Each label is the number followed by the
		// localized second string; for i = 5 the label is "5" plus that string.
		for (int i = 1; i < 14; i++) {
			String disappearTime = i+ StringResolver.getString(R.string.second);
			list.add(disappearTime);
		}
		ringNumberPicker.setData(list); 
		
		//返回按钮,保存按钮
		ImageView imgView = (ImageView) view.findViewById(R.id.iv_back);
		TextView tvSaveText = (TextView) view.findViewById(R.id.tv_save);
		// Saving is the only path that sends edits to the friend. Leaving through the back button
		// discards them.
		tvSaveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		
		noXjbLayout = (LinearLayout) view.findViewById(R.id.ll_master_remotesetting_noxjb);
		xjbText = (TextView) view.findViewById(R.id.tv_master_remotesetting_xjb);
		// The count text stays hidden until bindNotification supplies a real auto-answer value.
		xjbText.setVisibility(View.GONE);
		lineTop = view.findViewById(R.id.line_remote_settting_top);
		lineMid = view.findViewById(R.id.line_remote_settting_mid);
		initAddEcpViews(view);
		
		//============================异常提醒============================
		//开关
		abnormalSwitch = (SwitchView) view.findViewById(R.id.sv_master_remotesetting_abnormal_enable);
		abnormalRelLayout = (RelativeLayout) view.findViewById(R.id.rl_master_remotesetting_abnormal);
		abnormalIntervalRel = (RelativeLayout) view.findViewById(R.id.rl_master_abnormalsetting_interval);
		abnormalIntervalLayout = (LinearLayout) view.findViewById(R.id.ll_master_abnormalsetting_interval);
		abnormalIntervalText = (TextView) view.findViewById(R.id.tv_master_remotesetting_abnormal_interval_txt);
		
		abnormalBeginHour = (NumberSwitchView) view.findViewById(R.id.nsv_master_abnormalsetting_begin);
		abnormalBeginMinute = (NumberSwitchView) view.findViewById(R.id.nsv_master_abnormalsetting_begin_m);
		
		List<String> list1 = new ArrayList<>();
		List<String> list2 = new ArrayList<>();
		// Hour labels run "00" to "23" plus the localized point suffix, and minute labels run "00"
		// to "59" plus the minute suffix. The listeners below turn a pair back into clock text:
		// the hour label "05"+point becomes "05:", then the minute label "30"+minute becomes "30",
		// giving "05:30".
		for (int i = 0; i < 24; i++) {
			list1.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}
		for (int i = 0; i < 60; i++) {
			list2.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}
		// Each of the four exception pickers rebuilds the whole "begin - end" text from its own
		// new label and the other three pickers' current selections. collectChanges later parses
		// that text, for example "05:30 - 08:00", rather than reading the pickers.
		abnormalBeginHour.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				abnormalIntervalText.setText(text.replace(StringResolver.getString(R.string.point), ":") 
						+ abnormalBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ abnormalEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ abnormalEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		abnormalBeginMinute.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				abnormalIntervalText.setText(abnormalBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), "") + " - "
						+ abnormalEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ abnormalEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		// The listener is attached before setData.
		abnormalBeginHour.setData(list1);
		abnormalBeginMinute.setData(list2);
		
		abnormalEndHour = (NumberSwitchView) view.findViewById(R.id.nsv_master_abnormalsetting_end);
		abnormalEndMinute = (NumberSwitchView) view.findViewById(R.id.nsv_master_abnormalsetting_end_m);
		
		List<String> list3 = new ArrayList<>();
		List<String> list4 = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			list3.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}
		for (int i = 0; i < 60; i++) {
			list4.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}
		abnormalEndHour.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				abnormalIntervalText.setText(abnormalBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":") 
						+ abnormalBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ text.replace(StringResolver.getString(R.string.point), ":")
						+ abnormalEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		abnormalEndMinute.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				abnormalIntervalText.setText(abnormalBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":") 
						+ abnormalBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ abnormalEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		abnormalEndHour.setData(list3);
		abnormalEndMinute.setData(list4);


		//============================接听铃声============================
		//铃声开关
		ringSwitch = (SwitchView) view.findViewById(R.id.sv_master_remotesetting_ring);
		ringNumText = (TextView) view.findViewById(R.id.tv_master_remotesetting_ringnum);
		ringNumText.setVisibility(View.GONE);
		
		// Default window hours are 05 and 08. bindNotification repeats the same defaults when the
		// friend's stored times are both zero.
		abnormalBeginHour.setSelected("05"+StringResolver.getString(R.string.point));
		abnormalEndHour.setSelected("08"+StringResolver.getString(R.string.point));
		// The picker labels use the localized second string, while the displayed count may use
		// "Sec". Swapping "Sec" for "s" maps the text back to a picker label; the listener at 262
		// does the reverse.
		ringNumberPicker.setSelected(ringNumText.getText().toString().replace("Sec", "s"));
		
		((RelativeLayout)view.findViewById(R.id.rl_master_remotesetting_ring)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ringNumberPicker.setVisibility(View.VISIBLE);
				abnormalIntervalLayout.setVisibility(View.GONE);
			}
		});
		// Toggling either switch collapses both pickers. The new state is written back explicitly,
		// and collectChanges reads it through getState.
		ringSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				abnormalIntervalLayout.setVisibility(View.GONE);
				ringNumberPicker.setVisibility(View.GONE);
				ringSwitch.setState(true);
			}
			@Override
			public void toggleToOff() {
				abnormalIntervalLayout.setVisibility(View.GONE);
				ringNumberPicker.setVisibility(View.GONE);
				ringSwitch.setState(false);
			}
		});
		
		
		ringNumberPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				ringNumText.setText(text.replace("s", "Sec"));
			}
		});
		
		// Initial layout: both pickers closed, noXjbLayout hidden and xjbText shown.
		ringNumberPicker.setVisibility(View.GONE);
		abnormalIntervalLayout.setVisibility(View.GONE);
		noXjbLayout.setVisibility(View.GONE);
		xjbText.setVisibility(View.VISIBLE);
		
		abnormalIntervalRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abnormalIntervalLayout.setVisibility(View.VISIBLE);
				ringNumberPicker.setVisibility(View.GONE);
			}
		});
		// Unlike the ring switch, this switch also shows or hides the row that opens the time
		// window picker. While reminders are off, that window cannot be edited.
		abnormalSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				
				abnormalIntervalLayout.setVisibility(View.GONE);
				ringNumberPicker.setVisibility(View.GONE);
				abnormalIntervalRel.setVisibility(View.VISIBLE);
				abnormalSwitch.setState(true);
			}
			@Override
			public void toggleToOff() {
				
				abnormalIntervalLayout.setVisibility(View.GONE);
				ringNumberPicker.setVisibility(View.GONE);
				abnormalIntervalRel.setVisibility(View.GONE);
				abnormalSwitch.setState(false);
			}
		});
		
		// 状态 4 表示开关已打开
		if (abnormalSwitch.getState() == 4) {
			// The row's starting visibility follows the switch, matching what the toggle listeners
			// do later.
			abnormalIntervalRel.setVisibility(View.VISIBLE);
		} else {
			abnormalIntervalRel.setVisibility(View.GONE);
		}
		
		
		//免打扰时间
		List<String> list5 = new ArrayList<>();
		List<String> list6 = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			list5.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}

		for (int i = 0; i < 60; i++) {
			list6.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}
		noDisturbBeginHour.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				noDisturbIntervalText.setText(text.replace(StringResolver.getString(R.string.point), ":") 
						+ noDisturbBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ noDisturbEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ noDisturbEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		noDisturbBeginMinute.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				noDisturbIntervalText.setText(noDisturbBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), "") + " - "
						+ noDisturbEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ noDisturbEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		noDisturbBeginHour.setData(list5);
		noDisturbBeginMinute.setData(list6);
		List<String> list7 = new ArrayList<>();
		List<String> list8 = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			list7.add(String.format("%02d", i)+StringResolver.getString(R.string.point));
		}
		for (int i = 0; i < 60; i++) {
			list8.add(String.format("%02d", i)+StringResolver.getString(R.string.minute));
		}
		noDisturbEndHour.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				noDisturbIntervalText.setText(noDisturbBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ noDisturbBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ text.replace(StringResolver.getString(R.string.point), ":")
						+ noDisturbEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		noDisturbEndMinute.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void endSelect(String text) {
				noDisturbIntervalText.setText(noDisturbBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ noDisturbBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
						+ noDisturbEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
						+ text.replace(StringResolver.getString(R.string.minute), ""));
			}
		});
		noDisturbEndHour.setData(list7);
		noDisturbEndMinute.setData(list8);
		// For no-disturb, the switch shows or hides the picker layout directly. The exception
		// reminder instead goes through an intermediate row.
		noDisturbSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				noDisturbSwitch.setState(true);
				noDisturbIntervalLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void toggleToOff() {
				noDisturbSwitch.setState(false);
				noDisturbIntervalLayout.setVisibility(View.GONE);
			}
		});


		// 通知对端回传一次远程设置信息
		ChatFragmentNavigator.showChatAndToast("");
		// The friend id is turned into a String by appending "". The only content set on this
		// notification is its type.
		Notification inviteNoti = new Notification();
		inviteNoti.setNotify_type(1019);
		HostC2CMethod.send(friend.getFriend_id() + "", inviteNoti);

		return view;
	}

	/**
	 * Posts all UI work to the owner's UI thread, so the method may be called from any thread. A
	 * null notification changes nothing and leaves remoteNotification as it was, which means save
	 * stays inactive if none has arrived yet.
	 */
	public void bindNotification(final RemoteEcpNotification notification){
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (notification == null) {
					return;
				}
				// A non-null list replaces the static list. The count text is updated only when
				// the new list has entries; otherwise it keeps its previous text and visibility.
				if (notification.getListEcp() != null) {
					// 设置紧急联系人
					emergencyContacts = notification.getListEcp();
					if (emergencyContacts.size() > 0) {
						ecpCountView.setText(String.format(ecpCountFormat, emergencyContacts.size()));
						ecpCountView.setVisibility(View.VISIBLE);
					}
					refreshEcpList();
				} else {
					emergencyContacts = new ArrayList<EmergencyContactsInfo>();
					ecpCountView.setVisibility(View.GONE);
					refreshEcpList();
				}

				// Whether the friend has infrared decides if the exception reminder row and its
				// two divider lines appear at all.
				if (notification.isHasInfrared()) {
					abnormalRelLayout.setVisibility(View.VISIBLE);
					lineTop.setVisibility(View.VISIBLE);
					lineMid.setVisibility(View.VISIBLE);
				} else {
					//不显示红外报警
					abnormalRelLayout.setVisibility(View.GONE);
					lineTop.setVisibility(View.GONE);
					lineMid.setVisibility(View.GONE);
				}
				// Stored here so that later calls to save have something to compare against and
				// send.
				remoteNotification = notification;
				// The friend's reminder flag is a number, turned into a boolean by NumberUtil. It
				// drives the switch and the window row the same way the toggle listeners do.
				if (NumberUtil.numberToBoolean(notification.getExceptionObj().getIsOpen())) {
					abnormalIntervalLayout.setVisibility(View.GONE);
					ringNumberPicker.setVisibility(View.GONE);
					abnormalIntervalRel.setVisibility(View.VISIBLE);
					abnormalSwitch.setState(true);
				} else {
					abnormalIntervalLayout.setVisibility(View.GONE);
					ringNumberPicker.setVisibility(View.GONE);
					abnormalIntervalRel.setVisibility(View.GONE);
					abnormalSwitch.setState(false);
				}

				if (NumberUtil.numberToBoolean(notification.isbCallringring())) {
					ringSwitch.setState(true);
				} else {
					ringSwitch.setState(false);
				}
				ringNumText.setVisibility(View.VISIBLE);
				// The auto-answer value is shown as the number plus the localized seconds string.
				// The next line converts that text into a picker label so the seconds picker lands
				// on it.
				ringNumText.setText(notification.getiAutoAnswerNum()+StringResolver.getString(R.string.pickerview_seconds));
				ringNumberPicker.setSelected(ringNumText.getText().toString().replace("Sec", "s"));

				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				SimpleDateFormat hourFormat = new SimpleDateFormat("HH"+StringResolver.getString(R.string.point));
				SimpleDateFormat minuteFormat = new SimpleDateFormat("mm"+StringResolver.getString(R.string.minute));

				// The friend stores times in seconds, and SimpleDateFormat needs milliseconds. For
				// example, 19800 seconds becomes 19,800,000 ms, which is formatted in the device's
				// default time zone.
				long st = notification.getExceptionObj().getStartTime()*1000L;
				long end = notification.getExceptionObj().getEndTime()*1000L;

				// Both times being zero means no window is stored. The text keeps its current
				// value and the pickers fall back to hours 05 and 08.
				if (st == 0 && end == 0) {
					abnormalIntervalText.setText(abnormalIntervalText.getText().toString());
					abnormalBeginHour.setSelected("05"+StringResolver.getString(R.string.point));
					abnormalEndHour.setSelected("08"+StringResolver.getString(R.string.point));
				} else {
					abnormalIntervalText.setText(dateFormat.format(st)+" - "+ dateFormat.format(end));
					abnormalBeginHour.setSelected(hourFormat.format(st));
					abnormalBeginMinute.setSelected(minuteFormat.format(st));
					abnormalEndHour.setSelected(hourFormat.format(end));
					abnormalEndMinute.setSelected(minuteFormat.format(end));
				}
				// For no-disturb, the string "1" means on. Times are "HH:mm" strings split on ":",
				// so "22:30" selects hour 22 and minute 30 through the int overload of
				// setSelected.
				noDisturbModeInfo = notification.getNoDisturbModeInfo();
				if (noDisturbModeInfo != null) {
					if (noDisturbModeInfo.getIsopen().equals("1")) {
						noDisturbSwitch.setState(true);
						noDisturbIntervalLayout.setVisibility(View.VISIBLE);
					} else {
						noDisturbSwitch.setState(false);
						noDisturbIntervalLayout.setVisibility(View.GONE);
					}
					if (noDisturbModeInfo.getStartTime() != null && !noDisturbModeInfo.getStartTime().equals("")) {
						String startTime = noDisturbModeInfo.getStartTime();
						int hour = Integer.valueOf(startTime.split(":")[0]);
						int minute = Integer.valueOf(startTime.split(":")[1]);
						noDisturbBeginHour.setSelected(hour);
						noDisturbBeginMinute.setSelected(minute);
					} else {
						// A missing start time defaults the window start to 21:00, and a missing
						// end time (below) defaults the end to 06:00.
						noDisturbBeginHour.setSelected(21);
						noDisturbBeginMinute.setSelected(0);
					}
					if (noDisturbModeInfo.getEndTime() != null && !noDisturbModeInfo.getEndTime().equals("")) {
						String startTime = noDisturbModeInfo.getEndTime();
						int hour = Integer.valueOf(startTime.split(":")[0]);
						int minute = Integer.valueOf(startTime.split(":")[1]);
						noDisturbEndHour.setSelected(hour);
						noDisturbEndMinute.setSelected(minute);
					} else {
						noDisturbEndHour.setSelected(6);
						noDisturbEndMinute.setSelected(0);
					}
					// The text is rebuilt from the pickers rather than copied from the stored
					// strings, so it shows exactly the labels that were selected.
					noDisturbIntervalText.setText(noDisturbBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
							+ noDisturbBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "") + " - "
							+ noDisturbEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
							+ noDisturbEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), ""));
				} else {
					noDisturbModeInfo = new NoDisturbModeInfo();
					noDisturbSwitch.setState(false);
					noDisturbIntervalLayout.setVisibility(View.GONE);
				}
			}
		});

	}
	
	private void save() {
		if (remoteNotification != null) {
			boolean bChanged = collectChanges();
			// Rejects saving when reminders are on and TimeUtil maps the start and end to the same
			// minute of the day. For example, 05:00 to 05:00 is rejected. By this point
			// collectChanges has already written the widget values into remoteNotification.
			if (NumberUtil.numberToBoolean(exceptionRemind.getIsOpen()) && (TimeUtil.getMuniteForDay(remoteNotification.getExceptionObj().getStartTime()*1000L) 
					== TimeUtil.getMuniteForDay(remoteNotification.getExceptionObj().getEndTime()*1000L))) {
				SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.setting_right_exception_time));
				return;
			}
			// The count text is refreshed in every case. The list is copied into the notification
			// only when it has entries; an empty list leaves the notification's previous list in
			// place.
			if (emergencyContacts == null || emergencyContacts.size() == 0) {
				ecpCountView.setVisibility(View.GONE);
			} else {
				ecpCountView.setVisibility(View.VISIBLE);
				ecpCountView.setText(String.format(ecpCountFormat, emergencyContacts.size()));
				remoteNotification.setListEcp(emergencyContacts);
			}
			Log.e("sub", "bChanged=" + bChanged);
			// Only a detected change sends the settings, as type 1021. Otherwise the toast tells
			// apart an invalid no-disturb window from there being nothing new to save.
			if (bChanged == true) {
				ecpChanged = false;
				// 发送设置给对端
				remoteNotification.setNotify_type(1021);
				HostC2CMethod.send(friend.getFriend_id()+"", remoteNotification);
				ChatFragmentNavigator.showChatAndToast("");
			} else {
				if (timeInvalid) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_disturb_time_tip));
				} else {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.save_setting_already));
				}
			}
		}
	}
	
	/**
	 * Copies each widget value that differs from remoteNotification into it and returns true if
	 * anything was written or the contact list changed. When the no-disturb start equals its end,
	 * it returns false right away, but the ring and exception fields written earlier in the method
	 * stay in remoteNotification.
	 */
	private boolean collectChanges() {
		timeInvalid = false;
		boolean brv = false;
		// The code treats switch state 4 as on. The ring flag travels as a number, so both sides
		// are compared as booleans.
		if (NumberUtil.numberToBoolean(remoteNotification.isbCallringring()) != (ringSwitch.getState() == 4)) {
			remoteNotification.setbCallringring(NumberUtil.booleanToNumber(ringSwitch.getState() == 4));
			brv = true;
		}
		
		// The displayed count may end with either the localized second string or "Sec". Whichever
		// is present is stripped before parsing, so "7"+second gives 7. Text with neither suffix
		// is not parsed at all.
		String rnum = ringNumText.getText().toString();
		if (rnum.contains(StringResolver.getString(R.string.second))) {
			rnum = rnum.replace(StringResolver.getString(R.string.second), "");
			if (Integer.parseInt(rnum) != remoteNotification.getiAutoAnswerNum()) {
				remoteNotification.setiAutoAnswerNum(Integer.parseInt(rnum));
				brv = true;
			}
		}
		if (rnum.contains("Sec")) {
			rnum = rnum.replace("Sec", "");
			if (Integer.parseInt(rnum) != remoteNotification.getiAutoAnswerNum()) {
				remoteNotification.setiAutoAnswerNum(Integer.parseInt(rnum));
				brv = true;
			}
		}
		
		// 异常提醒
		exceptionRemind = remoteNotification.getExceptionObj();
		if(exceptionRemind == null) {
			exceptionRemind = new ExceptionRemind();
		}
		if (NumberUtil.numberToBoolean(exceptionRemind.getIsOpen()) != (abnormalSwitch.getState() == 4)) {
			exceptionRemind.setIsOpen(NumberUtil.booleanToNumber(abnormalSwitch.getState() == 4));
			brv = true;
		}
		// The window is read back from the displayed text. For "05:30 - 08:00", splitting on "-"
		// gives "05:30 " and " 08:00", which are trimmed and parsed with "HH:mm".
		if(abnormalSwitch.getState() == 4) {
			String time = abnormalIntervalText.getText().toString();
			if (time.contains("-")) {
				String reg = "-";
				String[] times = time.split(reg);
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				Date date;
				
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				cal.setTimeInMillis(exceptionRemind.getStartTime() * 1000L);
				for (int i = 0; i < 2; i++) {
					time = times[i].trim();
					try {
						// Only the time of day is parsed, so the stored value is that time on the
						// epoch's first day in the device zone, divided by 1000 to get seconds. An
						// endpoint equal to "11:12" is skipped and keeps its stored value. Every
						// other parsed endpoint is written and counts as a change.
						date = dateFormat.parse(time);
						if (i == 0) {
							if (time.equalsIgnoreCase(11 + ":"+12)) {
								continue;
							}
							exceptionRemind.setStartTime(date.getTime()/1000L);
						}else {
							if (time.equalsIgnoreCase(11 + ":"+12)) {
								continue;
							}
							exceptionRemind.setEndTime(date.getTime()/1000L);
						}
						brv = true;
					} catch (ParseException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
		if(ecpChanged) {
			brv = true;
		}
		remoteNotification.setExceptionObj(exceptionRemind);
		
		// The no-disturb flag is stored as the string "1" or "0", matching what bindNotification
		// reads.
		String noDisturbModeIsOpen = "0";
		if (noDisturbSwitch.getState() == 4) {
			noDisturbModeIsOpen = "1";
		}
		if (!noDisturbModeIsOpen.equals(noDisturbModeInfo.getIsopen())) {
			noDisturbModeInfo.setIsopen(noDisturbModeIsOpen);
			brv = true;
		} 
		// Builds "HH:mm" strings from the picker labels, such as "21:00" and "06:00", in the same
		// format bindNotification splits on ":".
		String noDisturbStartTime = noDisturbBeginHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
				+ noDisturbBeginMinute.getSelected().replace(StringResolver.getString(R.string.minute), "");
		String noDisturbEndTime = noDisturbEndHour.getSelected().replace(StringResolver.getString(R.string.point), ":")
				+ noDisturbEndMinute.getSelected().replace(StringResolver.getString(R.string.minute), "");
		// A window whose start equals its end, such as "21:00" and "21:00", sets timeInvalid. save
		// then shows the no-disturb tip instead of sending.
		if (noDisturbStartTime.equals(noDisturbEndTime)) {
			timeInvalid = true;// 开始与结束时间相同, 时间段无效
			return false;
		} else {
			if (!noDisturbStartTime.equals(noDisturbModeInfo.getStartTime())
					|| !noDisturbEndTime.equals(noDisturbModeInfo.getEndTime())) {
				noDisturbModeInfo.setStartTime(noDisturbStartTime);
				noDisturbModeInfo.setEndTime(noDisturbEndTime);
				brv = true;
			}
		}
		// Written back only on the valid path, after the start and end comparison.
		remoteNotification.setNoDisturbModeInfo(noDisturbModeInfo);
		return brv;
	}
	

	/**
	 * Binds the emergency contact section. The add button opens InviteByPhoneFragment, and tapping
	 * a row opens an action sheet whose item 0 renames the contact and item 1 deletes it.
	 */
	private void initAddEcpViews(View view) {
  		addEcpButton = (ImageView) view.findViewById(R.id.iv_master_remotesetting_add_ecp);
  		ecpCountView = (TextView) view.findViewById(R.id.tv_ecp_count);
  		addEcpLayout = (LinearLayout) view.findViewById(R.id.ll_add_ecp);
  		ecpCountFormat = StringResolver.getString(R.string.add_ecp_count);
  		// Uses the static list as it stands when the page is built. bindNotification and
  		// refreshEcpList update the count text later.
  		ecpCountView.setText(String.format(ecpCountFormat, emergencyContacts.size()));
  		ecpListView = (ListView) view.findViewById(R.id.add_ecp_list);

  		addEcpButton.setOnClickListener(new OnlyClickListener() {
  			@Override
  			protected void onlyClick(View v) {
  				MainFragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
  			}
  		});

		// itemClickListener is a field initializer, so it is already set when initView reaches
		// this line.
		actionSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
				new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.delete_ecp)}, null,
				MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet,
				itemClickListener);
		
		// The adapter starts with the current list object. Because bindNotification may replace
		// that object, refreshEcpList hands the adapter the current reference before each refresh.
		ecpAdapter = new CommonAdapter(MainFragmentController.getInstance().getOwner(),
                emergencyContacts, R.layout.item_ecp) {

            @Override
            public void convert(ViewHolder h, Object item) {
                EmergencyContactsInfo contact = (EmergencyContactsInfo) item;
                if (contact != null) {
                    TextView name = (TextView) h.getView(R.id.tv_ecp_name);
                    TextView number = (TextView) h.getView(R.id.tv_ecp_number);
                    ImageView moreAction = (ImageView) h.getView(R.id.iv_ecp_more);

                    name.setText(contact.getECName());
                    number.setText(contact.getECNumber());

                    // The click handler captures this row's contact, so the action sheet acts on
                    // whichever row was tapped last.
                    h.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							selectedEcp = contact;
							if(actionSheet != null){
								actionSheet.showActionSheet();
							}
                        }
                    });
                }
            }
        };
		ecpListView.setAdapter(ecpAdapter);
	}

	ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onItemClick(Object p, int pos) {
			switch (pos) {
				// Passes the contact's name and its index in the static list to
				// ModifyNicknameFragment. renameEcp later receives that index as its position.
				case 0: {
					//修改备注名
					Bundle b = new Bundle();
					b.putString("name", selectedEcp.getECName());
					b.putInt("position", emergencyContacts.indexOf(selectedEcp));
					MainFragmentController.getInstance().chgFragment(ModifyNicknameFragment.class.getName(), b);
					break;
				}
				// Delete is skipped when no row has been selected.
				case 1: {
					if(selectedEcp != null){
						removeEcp(selectedEcp);
					}
					break;
				}
			}

			// The action sheet is dismissed after either choice.
			actionSheet.dismissActionSheet();
		}
	};
	
	
	@Override
    public void onActivityResult(int reqCode, int resultCode, final Intent data) {
        // Request code 0 with RESULT_OK is the only result handled here. The picked contact's URI
        // gives its display name and id, and a second query collects all of that contact's phone
        // numbers.
        if (reqCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // 得到ContentResolver对象
                ContentResolver cr = MainFragmentController.getInstance().getOwner().getContentResolver();
                // 取得所选联系人的 Uri
                Uri contactUri = data.getData();
                // 查找和人相关的记录, 返回记录的一个引用
                Cursor cursor = MainFragmentController.getInstance().getOwner().managedQuery(contactUri, null, null, null, null);
                // 将光标置于第一条记录
                cursor.moveToFirst();
                // 取得联系人名
                final String contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // 取得联系人ID
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // 取得电话号码 (可能存在多个号码)
                Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{String.valueOf(contactId)}, null);

                // The array is sized from the cursor count, and the loop fills it in cursor order.
                // The phone cursor is closed once it has been read.
                final String[] phones = new String[phone.getCount()];
                int i = 0;
                while (phone.moveToNext()) {
                    phones[i] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    i++;
                }
                phone.close();
                // A contact with no numbers adds nothing, and a single number is added directly.
                // With several numbers, a single-choice dialog (first entry pre-checked) lets the
                // user pick one, which is added before the dialog closes.
                if (phones.length > 0) {
                    // 添加紧急联系人到列表
                    if (phones.length == 1) {
                        addEcp(contactName, phones[0]);
                    } else {
                        // 多个号码时让用户选择一个
                        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                        builder.setSingleChoiceItems(phones, 0, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int i) {
                                addEcp(contactName, phones[i]);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }
    }
	
	/**
	 * Rejects an empty number, then refuses a fourth contact or a number already in the list. For
	 * example, with 3 contacts the max toast appears and nothing changes. A successful add marks
	 * the list changed and redraws it.
	 */
	public static void addEcp(String name, String number) {
        if (TextUtils.isEmpty(number)) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_ecp_number_empty));
            return;
        }
        if (emergencyContacts != null) {
            if (emergencyContacts.size() < 3) {
                if (emergencyContacts.size() != 0) {
                    for (EmergencyContactsInfo contact : emergencyContacts) {
                        if (contact.getECNumber().equals(number)) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_ecp_exit));
                            return;
                        }
                    }
                }
                ecpChanged = true;
                emergencyContacts.add(new EmergencyContactsInfo(name, number));
                refreshEcpList();
            } else {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_ecp_count_max));
            }
        }
	}

	/**
	 * A contact is removed by list equality. The one-entry case is handled with clear, and any
	 * removal marks the list changed so the next save sends it.
	 */
	private void removeEcp(EmergencyContactsInfo con) {
		if (emergencyContacts == null || emergencyContacts.size() <= 0) {
			return;
		}
		if (emergencyContacts.size() == 1) {
			emergencyContacts.clear();
		} else {
			emergencyContacts.remove(con);
		}
		ecpChanged = true;
		refreshEcpList();
	}

	/**
	 * position must be a valid index in the static list, as produced by itemClickListener's
	 * indexOf. The rename changes the stored object in place and marks the list changed.
	 */
	public static void renameEcp(int position, String newName) {
		emergencyContacts.get(position).setECName(newName);
		ecpChanged = true; 
		refreshEcpList();
	}

	/**
	 * Gives the adapter the current list object, which may have been replaced, notifies it, then
	 * has CommonUtils set the list view's height from its rows.
	 */
	private static void refreshEcpList() {
		ecpAdapter.setData(emergencyContacts);
		ecpAdapter.notifyDataSetChanged();
		CommonUtils.setListViewHeightBasedOnChildren(ecpListView);
	}
	
	/**
	 * Returns the fixed name "RemoteSetting" for this page.
	 */
	@Override
	public String getRealName() {
		return "RemoteSetting";
	}
}
