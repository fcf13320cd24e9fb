/*
 * Renames one entry of a contact list, chosen through the fragment arguments. "flag" picks the
 * list, "name" prefills the box and "position" picks the entry. Saving trims the input and rejects
 * an empty name with a toast. Otherwise it passes position and name to
 * EmergencyContactFragment.renameContact when flag is "HOME", or to
 * RemoteSettingFragment.renameEcp for any other flag, then navigates back.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.RemoteSettingFragment;
import com.obmevo.plugin.substitute.fragment3.EmergencyContactFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ModifyNicknameFragment extends BaseFragment implements View.OnClickListener {


    private String originalName;
    public EditText nameInput;
    private TextView titleView;

    private String flag;
    private int position;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View rootView = inflater.inflate(R.layout.fragment_modifymyname, container, false);

        // Arguments must be set before the view is built, since the bundle is read without a null
        // check. Absent keys fall back to flag "-1", an empty name and position -1.
        Bundle bundle = getArguments();
        flag = bundle.getString("flag", "-1");
        originalName = bundle.getString("name", "");
        position = bundle.getInt("position",-1);
        titleView = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
        // The title is the same remark text whichever list the entry comes from.
        titleView.setText(StringResolver.getString(R.string.update_remark));
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        V.f(rootView, R.id.tv_modifyname_save).setOnClickListener(this);

        nameInput = (EditText) V.f(rootView, R.id.et_modifyname_newname);
        nameInput.setText(originalName);
        // Returning true consumes every editor action, and only IME_ACTION_UNSPECIFIED also hides
        // the keyboard.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });

        return rootView;
    }

    public void saveName() {

        String newName = nameInput.getText().toString().trim();
        if (newName.isEmpty()) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_name_cannot_null));
            return;
        }

        // Any flag other than "HOME", including the "-1" default, goes to RemoteSettingFragment.
        // The position is passed as received, so a missing argument sends -1.
        if (flag.equals("HOME"))
            EmergencyContactFragment.renameContact(position,newName);
        else
            RemoteSettingFragment.renameEcp(position,newName);
        // Back navigation happens only after a non-empty name was handed over. An empty name keeps
        // the screen open.
        MainFragmentController.getInstance().chgFragment("back");
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modifyname_save:
                CommonUtils.hideSoftInput();
                this.saveName();
                break;
            case R.id.iv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public String getRealName() {
        return "ModEcpName";
    }
}
