/*
 * Shows a read-only list of timers taken from the host application's RemoteSettingNotification,
 * with a per-row enable switch and playback of attached voice clips. initView wires the back
 * buttons and the list, hides the add and modify controls, then loads the host's current setting
 * through updateSetting, which swaps it in on the UI thread and refreshes the adapter. The adapter
 * renders each RemoteTimer by type: 1 and 3 show text, 2 and 4 show a voice clip, and 3 and 4 also
 * show weekdays. Toggling a switch changes the timer in place and pushes the whole setting back to
 * the host.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.image.WeekdayFormatter;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.remote.FileDownloader;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LocalTimerFragment extends ChatFragment {

	/**
	 * Null until updateSetting receives a non-null setting; until then the adapter reports zero
	 * rows.
	 */
	RemoteSettingNotification remoteSetting;

	ListView timerList;
	private LinearLayout emptyView;
	TextView modifyText;
	/**
	 * One player is shared by every row and by handler.
	 */
	AudioPlayer player = new AudioPlayer();

	BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			if (remoteSetting != null) {
				return remoteSetting.getTimerlst().size();
			}

			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getOwner()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_remotetimer, null);
			}

			// remoteSetting is non-null here because getCount returned a positive size.
			final RemoteTimer timer = remoteSetting.getTimerlst().get(position);

			TextView timeText = (TextView) convertView
					.findViewById(R.id.tv_remotetimer_time);
			// Stored times are seconds, multiplied by 1000 and formatted as epoch instants in the
			// zone from CommonUtils.getBeiJingTimeZone, so the shown hour includes that zone's
			// offset.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
			// Types 1 and 2 show the delay, types 3 and 4 show the period; any other type leaves
			// whatever text a recycled view last held.
			switch (timer.getType()) {
			case 1:
			case 2:

				timeText.setText(sdf.format(timer.getDelay() * 1000L));
				break;
			case 3:
			case 4:

				timeText.setText(sdf.format(timer.getPeriod() * 1000L));
				break;
			default:
				break;
			}

			TextView weeksText = (TextView) convertView
					.findViewById(R.id.tv_remotetimer_weeks);
			// Default caption; types 3 and 4 overwrite it below with their formatted weekdays.
			weeksText.setText(timer.getName() + "," + StringResolver.resolve(R.string.no_repeat));

			TextView contentText = (TextView) convertView
					.findViewById(R.id.tv_remotetimer_text);
			// Content and voice views both start hidden because convertView may be recycled from a
			// row of another type.
			contentText.setVisibility(View.GONE);
			final RelativeLayout voiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_remotetimer_voice);
			voiceLayout.setVisibility(View.GONE);
			ImageView voiceIcon = (ImageView) convertView
					.findViewById(R.id.iv_remotetimer_voice);
			TextView voiceTimeText = (TextView) convertView
					.findViewById(R.id.tv_remotetimer_voicetime);

			voiceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Parses the timer's mms JSON on each click. If the file is already downloaded
					// it plays at once; otherwise the Handler passed to download plays it when a
					// message with what 11011 arrives.
					FileDownloader fd = new FileDownloader(
							handler, 6);
					final VoiceInfo voiceInfo = JsonUtils.jsonToBean(
							timer.getMms(), VoiceInfo.class);
					if (fd.isDownloaded(voiceInfo.getPath())) {
						player.play(AudioUtils.toLocalPath(voiceInfo
								.getPath()));
					} else {

						fd.download(
								voiceInfo.getPath(),
								new Handler(
										new Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												// play the voice file once it is available
												if (msg.what == 11011) {
													player.play(AudioUtils
															.toLocalPath(voiceInfo
																	.getPath()));
												}
												return false;
											}
										}));
					}
				}
			});

			switch (timer.getType()) {
			case 1:
				contentText.setText(timer.getMms());
				contentText.setVisibility(View.VISIBLE);
				break;
			case 2:
				// A malformed mms on a voice type leaves the voice layout hidden instead of
				// failing the whole row.
				try {
					VoiceInfo voiceInfo = JsonUtils.jsonToBean(
							timer.getMms(), VoiceInfo.class);
					voiceTimeText.setText(voiceInfo.getTime() + "\"");
					voiceLayout.setVisibility(View.VISIBLE);
					break;
				} catch (Exception e) {
					break;
				}
			case 3:
				weeksText.setText(timer.getName()
						+ ","
						+ WeekdayFormatter.formatWeekdays(timer
								.getWeeks()));
				contentText.setText(timer.getMms());
				contentText.setVisibility(View.VISIBLE);
				break;
			case 4:
				weeksText.setText(timer.getName()
						+ ","
						+ WeekdayFormatter.formatWeekdays(timer
								.getWeeks()));
				try {
					VoiceInfo voiceInfo = JsonUtils.jsonToBean(
							timer.getMms(), VoiceInfo.class);
					voiceTimeText.setText(voiceInfo.getTime() + "\"");
					voiceLayout.setVisibility(View.VISIBLE);
					break;
				} catch (Exception e) {
					break;
				}
			default:
				break;
			}

			final SwitchView enableSwitch = (SwitchView) convertView
					.findViewById(R.id.sv_remotetimer_enable);
			// state 4 is the switch's "on" state
			if (timer.getEnable() != null
					&& (enableSwitch.getState() == 4)
					^ timer.getEnable().equalsIgnoreCase("enable")) {
				enableSwitch.setState(timer.getEnable().equalsIgnoreCase("enable"));
			}
			// Each toggle writes "enable" or "disable" into this timer and sends the whole
			// remoteSetting object to the host.
			enableSwitch
					.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

						@Override
						public void toggleToOn() {
							enableSwitch.setState(true);
							timer.setEnable("enable");
							SdkInterfaceManager.getHostApplicationItf()
									.setRemoteSetting(remoteSetting);
						}

						@Override
						public void toggleToOff() {
							enableSwitch.setState(false);
							timer.setEnable("disable");
							SdkInterfaceManager.getHostApplicationItf()
									.setRemoteSetting(remoteSetting);
						}
					});

			return convertView;
		}
	};

	protected View initView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.fragment_master_remotetimer,
				container, false);

		TextView addText = (TextView) view
				.findViewById(R.id.tv_master_remotetimer_add);
		addText.setVisibility(View.GONE);
		emptyView = (LinearLayout) V.f(view, R.id.lv_noclock);

		ImageView imageBack = (ImageView) view.findViewById(R.id.iv_back);
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(
						"back");

			}
		});

		TextView btnBack = (TextView) V.f(view,
				R.id.tv_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainFragmentController.getInstance().chgFragment(
						"back");
			}
		});

		timerList = (ListView) view
				.findViewById(R.id.lv_master_remotetimer_list);
		// With zero rows the list shows emptyView instead.
		timerList.setAdapter(adapter);
		timerList.setEmptyView(emptyView);

		modifyText = (TextView) view
				.findViewById(R.id.tv_master_remotetimer_mod);
		modifyText.setVisibility(View.GONE);

		// Loads whatever setting the host holds now; a null setting keeps the list empty.
		updateSetting(SdkInterfaceManager.getHostApplicationItf()
				.getRemoteSetting());

		return view;
	}


	public void updateSetting(final RemoteSettingNotification setting) {
		// The field update and notifyDataSetChanged run together on the UI thread, so callers on
		// any thread can pass a new setting.
		getOwner().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (setting == null) {
					return;
				}
				remoteSetting = setting;
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public String getRealName() {
		return "LocalTimer";
	}

	/**
	 * Bound to the application's main looper and handed to each FileDownloader made on a row
	 * click; on any message it plays the local copy of the path in msg.obj.
	 */
	Handler handler = new Handler(SdkInterfaceManager
	.getHostApplicationItf().getApplication()
	.getMainLooper(), new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			player.play(AudioUtils.toLocalPath(msg.obj.toString()));

			return false;
		}
	});

}
