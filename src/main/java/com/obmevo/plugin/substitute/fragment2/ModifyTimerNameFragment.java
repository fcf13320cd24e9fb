/*
 * Lets the user rename a RemoteTimer passed in the "newtimer" argument, reusing the rename layout
 * and click handling from ModifyUserNameFragment. submitName only sets the name on the timer
 * object held here and navigates back; nothing is sent over the network.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

public class ModifyTimerNameFragment extends ModifyUserNameFragment{

    RemoteTimer timer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) V.f(view, R.id.tv_modifyname_save)).setOnClickListener(this);
        nameInput = (EditText) V.f(view, R.id.et_modifyname_newname);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 0){
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });

        // getArguments() must be non-null. A missing "newtimer" leaves timer null and the input
        // empty, and submitName then changes nothing.
        timer = (RemoteTimer) getArguments().getSerializable("newtimer");
        if (timer != null){
            nameInput.setText(timer.getName());
        }
        return view;
    }

    @Override
    public void submitName() {
        if (timer != null){
            // The raw text is stored without trimming, so an empty input gives the timer an empty
            // name.
            timer.setName(nameInput.getText().toString());
        }
        MainFragmentController.getInstance().chgFragment("back");
    }

    @Override
    public String getRealName() {
        return "ModTimerName";
    }
}
