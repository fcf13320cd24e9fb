/*
 * Lets the user choose whether the new timer's reminder is text or voice. It sets the matching
 * type on the timer passed in under "newtimer", then opens the screen that collects that content.
 * The type depends on whether the timer has repeat days: weeks that are empty or just "," count as
 * none.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

public class NewTimerSelFragment extends BaseFragment {
    /**
     * Timer from the arguments; the type set here is what NewTimerFragment.onShow reads to label
     * its content row.
     */
    RemoteTimer timer;

    @Override
    public String getRealName() {
        return "NewTimerSel";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_newtimer_1, container, false);

        timer = (RemoteTimer)getArguments().getSerializable("newtimer");

        ImageView closeImageView = (ImageView) rootView.findViewById(R.id.iv_master_newtimer1_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        TextView voiceTextView = (TextView) rootView.findViewById(R.id.tv_master_newtimer1_voice);
        voiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-repeating timer gets voice type 2 and one with repeat days gets type 4;
                // e.g. weeks "," gives 2.
                if (timer.getWeeks().isEmpty() || timer.getWeeks().equals(",")) {
                    timer.setType(2);
                } else {
                    timer.setType(4);
                }

                // Requests "back" before opening SendVoiceFragment with the timer in its
                // arguments.
                MainFragmentController.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
            }
        });

        TextView textBtn = (TextView) rootView.findViewById(R.id.tv_master_newtimer1_txt);
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text uses the same weeks test: type 1 without repeat days, type 3 with them.
                if (timer.getWeeks().isEmpty() || timer.getWeeks().equals(",")) {
                    timer.setType(1);
                } else {
                    timer.setType(3);
                }

                // Same back-then-open order as the voice button, here leading to
                // TimerTextFragment.
                MainFragmentController.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                MainFragmentController.getInstance().chgFragment(TimerTextFragment.class.getName(), bundle);
            }
        });
        return rootView;
    }
}
