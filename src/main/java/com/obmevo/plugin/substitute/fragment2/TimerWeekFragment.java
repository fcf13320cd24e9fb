/*
 * Lets the user choose weekdays for the RemoteTimer passed as "newtimer". The choice is stored in
 * its weeks string as day numbers 1 to 7, each followed by a comma. Seven rows toggle seven check
 * icons, and onClick updates the icon and the string together, so an icon's visibility decides
 * whether a tap adds or removes its day. refreshWeekSelection runs once at creation to make the
 * icons match the stored string; after that, onClick keeps the two in step. Every tap writes to
 * the timer at once, so back needs no save step.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.R;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

public class TimerWeekFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "newtimer" argument; onClick writes weeks into it on every tap.
     */
    RemoteTimer remoteTimer;
    /**
     * Check icons for days 1 to 7; a visible icon means that day is in weeks.
     */
    ImageView day1Icon;
    ImageView day2Icon;
    ImageView day3Icon;
    ImageView day4Icon;
    ImageView day5Icon;
    ImageView day6Icon;
    ImageView day7Icon;

    //加载视图
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_week, container, false);

        day1Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_1_sel);
        day2Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_2_sel);
        day3Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_3_sel);
        day4Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_4_sel);
        day5Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_5_sel);
        day6Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_6_sel);
        day7Icon = (ImageView) view.findViewById(R.id.iv_master_newtimer_week_7_sel);

        RelativeLayout day1 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_1);
        RelativeLayout day2 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_2);
        RelativeLayout day3 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_3);
        RelativeLayout day4 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_4);
        RelativeLayout day5 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_5);
        RelativeLayout day6 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_6);
        RelativeLayout day7 = (RelativeLayout) view.findViewById(R.id.rl_master_newtimer_week_7);

        day1.setOnClickListener(this);
        day2.setOnClickListener(this);
        day3.setOnClickListener(this);
        day4.setOnClickListener(this);
        day5.setOnClickListener(this);
        day6.setOnClickListener(this);
        day7.setOnClickListener(this);

        // Read after the listeners are attached but before refreshWeekSelection, which needs it to
        // set the icons.
        remoteTimer = (RemoteTimer) getArguments().getSerializable("newtimer");

        ImageView mBack = (ImageView) view.findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Must run after both the icons and remoteTimer are set, since it reads both.
        refreshWeekSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a timer there is nowhere to store the choice, so taps do nothing and the icons
        // stay as they are.
        if (remoteTimer == null) {
            return;
        }
        // A null weeks value becomes "" so that the appends below produce "1," rather than
        // "null1,".
        if (remoteTimer.getWeeks() == null) {
            remoteTimer.setWeeks("");
        }
        switch (v.getId()) {
            case R.id.rl_master_newtimer_week_1:
                // If the icon is visible the day is selected, so the tap hides it and deletes its
                // "n," token; otherwise the tap shows the icon and appends the token. For example,
                // with weeks "1,3," a tap on day 3 gives "1,", while a tap on day 2 gives
                // "1,3,2,". Days are therefore kept in tap order, not sorted. Each token this code
                // writes is one digit plus a comma, so removing "3," cannot cut into another day's
                // token.
                if (day1Icon.getVisibility() == View.VISIBLE) {
                    day1Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("1,", ""));
                } else {
                    day1Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "1,");
                }
                break;
            case R.id.rl_master_newtimer_week_2:
                if (day2Icon.getVisibility() == View.VISIBLE) {
                    day2Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("2,", ""));
                } else {
                    day2Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "2,");
                }

                break;
            case R.id.rl_master_newtimer_week_3:
                if (day3Icon.getVisibility() == View.VISIBLE) {
                    day3Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("3,", ""));
                } else {
                    day3Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "3,");
                }

                break;
            case R.id.rl_master_newtimer_week_4:
                if (day4Icon.getVisibility() == View.VISIBLE) {
                    day4Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("4,", ""));
                } else {
                    day4Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "4,");
                }

                break;
            case R.id.rl_master_newtimer_week_5:
                if (day5Icon.getVisibility() == View.VISIBLE) {
                    day5Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("5,", ""));
                } else {
                    day5Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "5,");
                }
                break;
            case R.id.rl_master_newtimer_week_6:
                if (day6Icon.getVisibility() == View.VISIBLE) {
                    day6Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("6,", ""));
                } else {
                    day6Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "6,");
                }
                break;
            case R.id.rl_master_newtimer_week_7:
                if (day7Icon.getVisibility() == View.VISIBLE) {
                    day7Icon.setVisibility(View.GONE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks().replace("7,", ""));
                } else {
                    day7Icon.setVisibility(View.VISIBLE);
                    remoteTimer.setWeeks(remoteTimer.getWeeks() + "7,");
                }
                break;
            // Any other view id leaves both icons and weeks unchanged.
            default:
        }
    }

    /**
     * Hides all seven icons first, then shows one per day number found in weeks, so an earlier
     * selection never survives a refresh.
     */
    void refreshWeekSelection() {
        day1Icon.setVisibility(View.GONE);
        day2Icon.setVisibility(View.GONE);
        day3Icon.setVisibility(View.GONE);
        day4Icon.setVisibility(View.GONE);
        day5Icon.setVisibility(View.GONE);
        day6Icon.setVisibility(View.GONE);
        day7Icon.setVisibility(View.GONE);

        // A null timer, or null or empty weeks, leaves every icon hidden.
        if (
                remoteTimer == null ||
                        remoteTimer.getWeeks() == null ||
                        remoteTimer.getWeeks().isEmpty()
                ) {
            return;
        }

        // split drops trailing empty strings, so "1,3," yields "1" and "3". Empty pieces that
        // remain, as from ",," or a leading comma, are skipped below.
        String[] days = remoteTimer.getWeeks().split(",");
        for (String day : days) {
            if (day.isEmpty()) {
                continue;
            }
            int i = Integer.parseInt(day);
            // Numbers outside 1 to 7 match no case and are ignored; for example "0,8," shows no
            // icon.
            switch (i) {
                case 1:
                    day1Icon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    day2Icon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    day3Icon.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    day4Icon.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    day5Icon.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    day6Icon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    day7Icon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "NewTimerWeek";
    }
}
