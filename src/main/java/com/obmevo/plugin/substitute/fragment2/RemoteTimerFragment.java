/*
 * Shows the timers held in a RemoteSettingNotification for the current friend and lets the user
 * toggle, add or edit them. Creating the view sends a notification of type 1019 to the friend, and
 * a setting enters the list through updateSetting, which stores it and refreshes the adapter on
 * the UI thread. Each row formats its timer by type and can play an attached voice clip. A row's
 * switch changes that timer's enable flag and then sends the whole setting back with type 1021.
 * The add and modify links pass the current setting on to NewTimerFragment and
 * EditRemoteTimerFragment.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.WeekdayFormatter;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.remote.FileDownloader;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RemoteTimerFragment extends ChatFragment {

    ListView listView;
    RemoteSettingNotification remoteSetting;
    TextView modText;
    /**
     * One player is shared by every row and by the fragment-level handler.
     */
    AudioPlayer audioPlayer = new AudioPlayer();

    /**
     * The adapter reads remoteSetting directly instead of holding its own copy, so replacing that
     * field and calling notifyDataSetChanged is enough to redraw.
     */
    BaseAdapter timerAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returning 0 before a setting arrives keeps getView, which dereferences
            // remoteSetting, from being called.
            if (null != remoteSetting) {
                return remoteSetting.getTimerlst().size();
            } else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is provided; rows are looked up by position inside getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each view below is reset or rewritten on every binding.
            if (convertView == null) {
                convertView = ((LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_remotetimer, null);
            }
            RemoteTimer pic = remoteSetting.getTimerlst().get(position);
            TextView timeText = convertView.findViewById(R.id.tv_remotetimer_time);
            // The formatter treats the value as an instant in milliseconds and prints its clock
            // time in the zone from CommonUtils.getBeiJingTimeZone(); a delay of 90, for example,
            // becomes 90000 ms and shows the hour and minute of that instant in that zone.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
            // types 1/2 are one-shot timers, 3/4 are repeating timers
            switch (pic.getType()) {
                case 1:
                case 2: {
                    timeText.setText(formatter.format(pic.getDelay() * 1000L));
                }
                break;

                case 3:
                case 4: {
                    timeText.setText(formatter.format(pic.getPeriod() * 1000L));
                }
                break;
            }

            TextView weeksText = convertView.findViewById(R.id.tv_remotetimer_weeks);
            // The default second line is the name plus the no-repeat text; types 3 and 4 overwrite
            // it with their weekdays.
            String str = StringResolver.getString(R.string.no_repeat);
            String name = pic.getName() + "," + str;
            weeksText.setText(name);
            TextView textText = convertView.findViewById(R.id.tv_remotetimer_text);
            // The text and voice parts start hidden because a recycled row may still show them;
            // the second switch reveals only the part that matches the timer type.
            textText.setVisibility(View.GONE);
            RelativeLayout voiceLayout = convertView.findViewById(R.id.rl_remotetimer_voice);
            voiceLayout.setVisibility(View.GONE);
            ImageView voiceImage = convertView.findViewById(R.id.iv_remotetimer_voice);
            TextView voiceText = convertView.findViewById(R.id.tv_remotetimer_voicetime);
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the clip is already on disk it plays at once; otherwise it is downloaded,
                    // and the callback plays it only when it receives 11011.
                    FileDownloader download = new FileDownloader(handler, 6);
                    final VoiceInfo info = JsonUtils.jsonToBean(pic.getMms(), VoiceInfo.class);
                    if (download.isDownloaded(info.getPath())) {
                        String file = AudioUtils.toLocalPath(info.getPath());
                        audioPlayer.play(file);
                    } else {
                        download.download(info.getPath(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == 11011) {
                                    String file = AudioUtils.toLocalPath(info.getPath());
                                    audioPlayer.play(file);
                                }
                                return false;
                            }
                        }));
                    }
                }
            });
            switch (pic.getType()) {
                case 1:
                    textText.setText(pic.getMms());
                    textText.setVisibility(View.VISIBLE);
                    break;
                case 2: {
                    try {
                        final VoiceInfo info = JsonUtils.jsonToBean(pic.getMms(), VoiceInfo.class);
                        // The clip length from info.getTime() is shown with a trailing double
                        // quote mark.
                        voiceText.setText(info.getTime() + "\"");
                        voiceLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // malformed voice info leaves the voice row hidden
                    }
                }
                break;
                case 3:
                    String loopTextWeeks = StringResolver.getString(R.string.no_repeat);
                    // An empty weeks string keeps the no-repeat text; otherwise WeekdayFormatter
                    // turns it into the days shown.
                    if (!pic.getWeeks().equals("")) {
                        loopTextWeeks = WeekdayFormatter.formatWeekdays(pic.getWeeks());
                    }
                    weeksText.setText(pic.getName() + "," + loopTextWeeks);
                    textText.setText(pic.getMms());
                    textText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    String loopVoiceWeeks = StringResolver.getString(R.string.no_repeat);
                    if (!pic.getWeeks().equals("")) {
                        loopVoiceWeeks = WeekdayFormatter.formatWeekdays(pic.getWeeks());
                    }
                    weeksText.setText(pic.getName() + "," + loopVoiceWeeks);
                    try {
                        final VoiceInfo info = JsonUtils.jsonToBean(pic.getMms(), VoiceInfo.class);
                        voiceText.setText(info.getTime() + "\"");
                        voiceLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // malformed voice info leaves the voice row hidden
                    }
                    break;
            }
            SwitchView switchView = convertView.findViewById(R.id.sv_remotetimer_enable);
            // setState runs only when the switch's state disagrees with the timer flag, with state
            // 4 counted as matching "enable"; a null flag leaves the switch as the recycled row
            // had it.
            if (pic.getEnable() != null && (switchView.getState() == 4) != pic.getEnable().equalsIgnoreCase("enable")) {
                switchView.setState(pic.getEnable().equalsIgnoreCase("enable"));
            }
            // A new listener is set on every bind, so a recycled switch acts on the timer now
            // shown in its row.
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn() {
                    switchView.setState(true);
                    // pic is the element inside remoteSetting's list, so changing its flag updates
                    // the setting that is then sent whole to the friend.
                    pic.setEnable("enable");
                    ChatFragmentNavigator.showChatAndToast("");
                    remoteSetting.setNotify_type(1021);
                    HostC2CMethod.send(friend.getFriend_id() + "", remoteSetting);
                }

                @Override
                public void toggleToOff() {
                    switchView.setState(false);
                    pic.setEnable("disable");
                    ChatFragmentNavigator.showChatAndToast("");
                    remoteSetting.setNotify_type(1021);
                    HostC2CMethod.send(friend.getFriend_id() + "", remoteSetting);
                }
            });
            return convertView;
        }
    };

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_master_remotetimer, viewGroup, false);
        ((TextView) view.findViewById(R.id.tv_master_remotetimer_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                // The add link passes the setting under "remoteset" together with the friend id,
                // while the modify link below uses the key "remoteSetting".
                bundle.putSerializable("remoteset", remoteSetting);
                bundle.putLong("friend_id", friend.getFriend_id());
                MainFragmentController.getInstance().chgFragment(NewTimerFragment.class.getName(), bundle);
            }
        });
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tvBack = V.f(view, R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        listView = view.findViewById(R.id.lv_master_remotetimer_list);
        listView.setAdapter(timerAdapter);
        modText = view.findViewById(R.id.tv_master_remotetimer_mod);
        modText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a setting there is nothing to edit, so only a toast is shown.
                if (null == remoteSetting) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_remind_setting_now));
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("remoteSetting", remoteSetting);
                    MainFragmentController.getInstance().chgFragment(EditRemoteTimerFragment.class.getName(), bundle);
                }
            }
        });
        // The indicator is shown, then a type-1019 notification goes to the friend; the list
        // itself fills only once updateSetting is called.
        ChatFragmentNavigator.showChatAndToast("");
        Notification notification = new Notification();
        notification.setNotify_type(1019);
        HostC2CMethod.send(friend.getFriend_id() + "", notification);
        return view;
    }

    /**
     * Bound to the application's main looper, so playback runs on the UI thread; every message is
     * read as carrying a remote path in obj, which is mapped to a local file and played.
     */
    Handler handler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String file = AudioUtils.toLocalPath(msg.obj.toString());
            audioPlayer.play(file);
            return false;
        }
    });

    @Override
    public String getRealName() {
        return "RemoteTimer";
    }

    public void updateSetting(final RemoteSettingNotification setting) {
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null setting is ignored, so the previous list stays on screen.
                if (setting == null) {
                    return;
                }
                remoteSetting = setting;
                // Runs on the UI thread because the adapter's data changes here; the modify link's
                // visibility follows the new list.
                timerAdapter.notifyDataSetChanged();
                // modText is assigned only in initView, so this check covers calls made before the
                // view exists.
                if (null != modText) {
                    modText.setVisibility(timerAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshes on every show with the same rule as updateSetting: the modify link is visible
        // only when at least one timer exists.
        timerAdapter.notifyDataSetChanged();
        if (null != modText) {
            if (timerAdapter.getCount() > 0) {
                modText.setVisibility(View.VISIBLE);
            } else {
                modText.setVisibility(View.GONE);
            }
        }
    }
}
