/*
 * Lets the user edit the text held in the mms field of the RemoteTimer passed in the "newtimer"
 * argument. The field opens with the current text. The finish button writes the text back and
 * leaves, while back leaves without writing.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class TimerTextFragment extends BaseFragment {

    RemoteTimer remoteTimer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_txt, container, false);
        ImageView mBack = (ImageView) view.findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        remoteTimer = (RemoteTimer) getArguments().getSerializable("newtimer");

        final EditText et = (EditText) V.f(view, R.id.et_master_newtimer_txt_text);
        // Prefills the field so editing starts from the text already stored.
        et.setText(remoteTimer.getMms());
        TextView tv_right = (TextView) view.findViewById(R.id.tv_master_newtimer_txt_finish);
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is rejected with a toast and the page stays open, so the only setMms
                // call here never writes an empty string.
                if (et.getText().toString().length() > 0) {
                    remoteTimer.setMms(et.getText().toString());
                    // The page is left only after the new text has been stored.
                    MainFragmentController.getInstance().chgFragment("back");
                } else {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.input_word_content));
                }
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "NewTimerTxt";
    }

}
