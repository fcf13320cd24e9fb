/*
 * Builds the screen for a new reminder timer that is sent to a friend inside a remote setting
 * notification. Two wheel pickers supply the HH and mm parts of a clock time. Every selection
 * turns that time into seconds and writes it to both the period and the delay of one shared
 * RemoteTimer. Rows for content, name and repeat open other fragments with that same timer in
 * their arguments, and onShow redraws the labels from its fields. Saving requires content (mms) to
 * be set, then appends the timer to the setting's timer list, marks the notification type and
 * sends it to the friend id from the arguments.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.WeekdayFormatter;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.NumberSwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class NewTimerFragment extends BaseFragment {
    /**
     * Single timer edited by every picker and passed to each sub-screen; initView gives it the
     * enabled state, weeks "," and the new_warning name.
     */
    RemoteTimer timer = new RemoteTimer();
    TextView nameText;
    TextView repeatText;
    TextView contentText;
    /**
     * Setting received under "remoteset"; its timer list receives the new timer on save, and a
     * null setting or null list makes save return without doing anything.
     */
    RemoteSettingNotification remoteSetting;
    private NumberSwitchView minuteView;
    private NumberSwitchView secondView;
    /**
     * Recipient read from "friend_id"; Bundle.getLong yields 0 when the key is absent.
     */
    long friendId;

    @Override
    public String getRealName() {
        return "NewTimer";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_newtimer, container, false);

        remoteSetting = (RemoteSettingNotification)getArguments().getSerializable("remoteset");
        friendId = getArguments().getLong("friend_id");

        ImageView backImageView = (ImageView) rootView.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Despite its name, this picker holds the 24 hour values 00 to 23 and supplies the HH part
        // of the time string.
        minuteView = (NumberSwitchView) rootView.findViewById(R.id.wv_master_remotenewtimer_min);
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format("%02d", i));
        }
        minuteView.setData(hourList);
        minuteView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void endSelect(String text) {
                // Combines the newly selected hour with the other picker's current value, e.g.
                // "07" and "45" give "07:45".
                String time = text + ":" + secondView.getSelected();

                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                // Parsing with only HH:mm fields gives that clock time on 1 January 1970 in the
                // chosen zone, so the stored value is seconds from the epoch to it; in a zone at
                // UTC+8, "08:30" yields 1800.
                sf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
                try {
                    // Period and delay always receive the same number; on a parse failure both
                    // keep their earlier values.
                    timer.setPeriod(sf.parse(time).getTime() / 1000);
                    timer.setDelay(sf.parse(time).getTime() / 1000);
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        timer.setEnable("enable");

        // This picker holds the 60 values 00 to 59 and supplies the mm part of the time string.
        secondView = (NumberSwitchView) rootView.findViewById(R.id.wv_master_remotenewtimer_sec);
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format("%02d", i));
        }
        secondView.setData(minuteList);
        secondView.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void endSelect(String text) {
                // Mirror of the hour listener: keeps the current hour and takes the new minutes,
                // then stores the same seconds value in period and delay.
                String time = minuteView.getSelected() + ":" + text;

                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                sf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
                try {
                    timer.setPeriod(sf.parse(time).getTime() / 1000);
                    timer.setDelay(sf.parse(time).getTime() / 1000);
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        // Seeds period and delay from the pickers' initial selections, so a timer saved without
        // any scrolling still carries a time.
        String time = minuteView.getSelected() + ":" + secondView.getSelected();

        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        sf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
        try {
            timer.setPeriod(sf.parse(time).getTime() / 1000);
            timer.setDelay(sf.parse(time).getTime() / 1000);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Content row: the next screen picks text or voice and sets the timer type that onShow
        // maps to a label.
        RelativeLayout layout1 = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_content);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                MainFragmentController.getInstance().chgFragment(NewTimerSelFragment.class.getName(), bundle);
            }
        });

        contentText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_content_txt);
        nameText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_name_txt);

        RelativeLayout layout4 = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_name);
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                MainFragmentController.getInstance().chgFragment(ModifyTimerNameFragment.class.getName(), bundle);
            }
        });

        RelativeLayout layout5 = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_repeat);
        repeatText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_repeat_txt);

        // A lone comma stands for no repeat days; NewTimerSelFragment treats "," or an empty
        // string as non-repeating when it chooses the type.
        timer.setWeeks(",");
        timer.setName(StringResolver.getString(R.string.new_warning));

        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                MainFragmentController.getInstance().chgFragment(TimerWeekFragment.class.getName(), bundle);
            }
        });

        TextView saveTimerButton = (TextView) rootView.findViewById(R.id.tv_master_remotetimer_save);
        saveTimerButton.setOnClickListener(new OnlyClickListener() {
            @Override
            public void onlyClick(View v) {
                // Content must be chosen first; a null or empty mms stops the save with a toast.
                if (timer.getMms() == null || timer.getMms().isEmpty()) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.set_remind_content));
                    return;
                }

                if (remoteSetting == null || remoteSetting.getTimerlst() == null) {
                    return;
                }

                // Size is the list length before the new timer is appended and is only used in the
                // log line.
                int size = 0;
                if (remoteSetting.getTimerlst() != null) {
                    size = remoteSetting.getTimerlst().size();
                }

                SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:send:" + minuteView.getSelected() + ":" + secondView.getSelected());
                SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:" + size + ":send:" + timer.getDelay() + "," + timer.getPeriod());

                // Appends the timer to the received setting, tags the notification 1021 and sends
                // the whole setting, including any earlier timers, to the friend id as a string.
                remoteSetting.getTimerlst().add(timer);
                ChatFragmentNavigator.showChatAndToast("");
                remoteSetting.setNotify_type(1021);
                HostC2CMethod.send("" + friendId, remoteSetting);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();

        // Runs each time the screen is shown again, so values changed by the name, repeat and
        // content screens appear here.
        nameText.setText(timer.getName());
        repeatText.setText(WeekdayFormatter.formatWeekdays(timer.getWeeks()));
        // Types 1 and 3 show the word label and types 2 and 4 the voice label; any other type
        // leaves the content label unchanged.
        switch (timer.getType()) {
            case 1:
            case 3:
                contentText.setText(StringResolver.getString(R.string.word));
                break;
            case 2:
            case 4:
                contentText.setText(StringResolver.getString(R.string.voice));
                break;
        }
    }
}
