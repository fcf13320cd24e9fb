/*
 * Lets the signed-in user change their password. The save handler checks that the old, new and
 * confirmation fields are filled and that the new and confirmation values match, then
 * submitNewPassword sends both passwords through the host network interface. A success reply
 * writes the new password to the host's current user object and to SDK preferences, shows a toast
 * and asks the controller to go "back". An error reply only shows a failure toast. Both back
 * controls leave through MainFragmentController's "back" request.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2s.PwdInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ModifyPwdFragment extends BaseFragment {
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etEnsurePwd;
    private ImageView ivBack;
    private TextView tvSave;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_modify_passwd, container, false);
        etOldPwd = (EditText) V.f(root,R.id.et_old_pwd);
        etNewPwd = (EditText) V.f(root,R.id.et_new_pwd);
        etEnsurePwd = (EditText) V.f(root,R.id.et_ensure_pwd);
        ivBack = (ImageView) V.f(root,R.id.iv_back);
        tvSave = (TextView)  V.f(root,R.id.tv_modifypwd_save);

        // Hides the soft keyboard on the back icon's window before leaving, so it is not left open
        // after navigation.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure with a toast built from
                // the field's label plus the can_not_null text. Nothing is sent until every check
                // passes.
                if(etOldPwd.getText().toString().equals("")){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.old_pwd)+StringResolver.getString(R.string.can_not_null));
                    return;

                }
                if(etNewPwd.getText().toString().equals("")){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_pwd)+StringResolver.getString(R.string.can_not_null));
                    return;

                }
                if(etEnsurePwd.getText().toString().equals("")){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_password)+StringResolver.getString(R.string.can_not_null));
                    return;

                }
                // Compares the exact text, so new "abc12" and confirmation "abc12 " (with a
                // trailing space) count as different, and nothing is submitted.
                if(!etNewPwd.getText().toString().equals(etEnsurePwd.getText().toString())){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.twice_input_password_diff));
                    return;
                }
                // The request is asynchronous, so the keyboard handling below runs immediately
                // rather than after the reply.
                submitNewPassword(etOldPwd.getText().toString(),etNewPwd.getText().toString());


				try {
					InputMethodManager aInputManager = (InputMethodManager) MainFragmentController
							.getInstance().getOwner()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Showing and then hiding on the save button's window token leaves the
					// keyboard closed. Any exception here only prints the stack trace and does not
					// affect the request already sent.
					aInputManager.showSoftInput(tvSave, InputMethodManager.SHOW_FORCED);
					aInputManager.hideSoftInputFromWindow(tvSave.getWindowToken(),
							0);
				} catch (Exception  e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}

            }
        });
        TextView tv_back = (TextView)V.f(root,R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");

            }
        });
        return root;

    }

    /**
     * 提交新密码
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     */
    private void submitNewPassword(String oldPwd,String newPwd){
        // The server's answer arrives through this callback; nothing after the c2s_cmd call
        // depends on it.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String data) {
                // A reply that arrives after the fragment has finished is ignored entirely, so
                // neither the stored password nor the navigation is touched.
                if(isFinished()) return;
                // Writes the new password to both the host's in-memory user and the persisted SDK
                // preference, so the two copies match after a successful change.
                SdkInterfaceManager.getHostApplicationItf().get_me().setUser_pwd(newPwd);
                SdkPreferenceUtil.getInstance().setPassword(newPwd);
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.re_password)+StringResolver.getString(R.string.success));
                MainFragmentController.getInstance().chgFragment("back");

            }

            @Override
            public void onError(int error) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.re_password)+StringResolver.getString(R.string.fail_));

            }
        };
        PwdInfo info = new PwdInfo();
        info.setNewUserPwd(newPwd);
        info.setOldUserPwd(oldPwd);
        // Sends the old and new passwords under the "modifypwdinfo" key to the modify-password
        // endpoint; the callback above decides what happens next.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/modifypwdsubmit", "modifypwdinfo", info, resultCallback);
    }


    @Override
    public String getRealName() {
        return "Modifypwd";
    }

}
