/*
 * Changes the current user's name on the server. The box is prefilled from the host's UserInfo. On
 * save, the trimmed name is written into that object and sent with c2s_cmd to "/app/user/update".
 * The ResultCallback then decides the outcome: a reply stores the box text on the user and
 * navigates back, while an error puts the earlier name back. onShow also writes 5 under
 * "iswitchtime" in the global map.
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
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ModifyUserNameFragment extends BaseFragment implements View.OnClickListener {

    public EditText nameInput;
    private TextView titleView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_modifymyname, container, false);

        titleView = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
        titleView.setText(StringResolver.getString(R.string.user_name));

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        V.f(rootView, R.id.tv_modifyname_save).setOnClickListener(this);

        nameInput = (EditText) V.f(rootView, R.id.et_modifyname_newname);

        // Every editor action is consumed; the keyboard is hidden only for IME_ACTION_UNSPECIFIED.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });

        // With no current user the box stays empty, and submitName will send nothing.
        if(SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
            nameInput.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }

        // The text back button is made visible and navigates back just like iv_back does.
        TextView tvBack = (TextView) V.f(rootView, R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return rootView;
    }

    public void submitName() {

        // The user object and its name are captured before the edit, so that onError can restore
        // the old name on that same shared object.
        final UserInfo current = SdkInterfaceManager.getHostApplicationItf().get_me();
        final String oldName = current != null ? current.getUser_name() : null;
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String serverResponse) {
                // A reply that arrives after the fragment finished is ignored, so no navigation is
                // started from a closed screen.
                if(ModifyUserNameFragment.this.isFinished()) {
                    return;
                }
                // The name is taken from the box text as it is when the reply arrives, and set on
                // whatever object get_me returns at that moment.
                SdkInterfaceManager.getHostApplicationItf().get_me().setUser_name(nameInput.getText().toString());
                ChatFragmentNavigator.hideChat();
                MainFragmentController.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int errorCode) {
                // On error the old name is restored and the chat is hidden; the screen stays open for another try.
                if (current != null) {
                    current.setUser_name(oldName);
                }
                ChatFragmentNavigator.hideChat();
            }
        };

        // Validation runs before anything is changed. An empty or blank name only shows a toast
        // and sends no request.
        String newName = nameInput.getText().toString().trim();
        if (newName.isEmpty()) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_name_cannot_null));
            return;
        }

        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me != null) {
            // The shared user object gets the new name before the request goes out, so other
            // readers see it while the call is pending. For example, with old "alpha" and new
            // "beta", the object holds "beta" during the call and goes back to "alpha" if onError
            // runs.
            me.setUser_name(newName);
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update","userinfo",me,resultCallback);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // This runs on every show and overwrites any earlier "iswitchtime" value.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modifyname_save:
                CommonUtils.hideSoftInput();
                this.submitName();
                break;
            case R.id.iv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public String getRealName() {
        return "Modname";
    }
}
