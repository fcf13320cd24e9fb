/*
 * Binds this user to another by an id typed into the field. Pressing bind with a non-empty id
 * shows the chat overlay and calls addFriend. Success goes back and failure shows a toast, and
 * both paths hide the overlay. bindCallback is a separate handler that turns a server reply into a
 * bind request notification sent to the topic named in that reply.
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
import com.obmevo.common.c2c.BindReqNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.listener.FriendListener;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class BindByIdFragment extends BaseFragment {
    EditText idInput;
    /**
     * Reads the reply as a topic, trims it and strips every double quote. For example, a reply of
     * "abc" followed by a newline becomes abc. Quotes inside the text are removed as well.
     */
    ResultCallback bindCallback = new ResultCallback() {
        @Override // com.obmevo.common.plugincommon.ResultCallback
        public void processMessage(String s) {
            // The overlay is hidden before the finished check, so it is dismissed even when the
            // fragment is gone.
            ChatFragmentNavigator.hideChat();
            if (BindByIdFragment.this.isFinished()) {
                return;
            }
            BindReqNotification req = new BindReqNotification();
            req.setPhoneNum(SdkPreferenceUtil.getInstance().getIdentity());
            req.setNotify_type(1007);
            // The request carries this user's identity, notify type 1007 and this user's own
            // topic. The receiver can then answer on that topic.
            req.setTopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(s.trim().replace("\"", ""), req);
        }

        @Override // com.obmevo.common.plugincommon.ResultCallback
        public void onError(int i) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_fail));
        }
    };

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public String getRealName() {
        return "BindbyId";
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_bindbyid, container, false);
        ((ImageView) rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        this.idInput = (EditText) V.f(rootView, R.id.et_master_bindbyid_id);
        ((TextView) rootView.findViewById(R.id.tv_master_bindbyid_bind)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Only emptiness is checked. Any non-empty text, spaces included, is passed to
                // addFriend exactly as typed.
                if (BindByIdFragment.this.idInput.getText().length() <= 0) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_bind_code));
                    return;
                }
                // Shown while the request is in flight. Both listener callbacks hide it again.
                ChatFragmentNavigator.showChatAndToast("");
                QMCoreApi.addFriend(BindByIdFragment.this.idInput.getText().toString(), new FriendListener.addFriendListener() {
                    @Override // com.jalnevo.qmsdk.listener.FriendListener.addFriendListener
                    public void addFriendSuc() {
                        ChatFragmentNavigator.hideChat();
                        if (BindByIdFragment.this.isFinished()) {
                            return;
                        }
                        // Leaves the screen only on success and only while the fragment is still
                        // active.
                        MainFragmentController.getInstance().chgFragment("back");
                    }

                    @Override // com.jalnevo.qmsdk.listener.FriendListener.addFriendListener
                    public void addFriendFail() {
                        ChatFragmentNavigator.hideChat();
                        // Unlike the success path, the failure toast is shown even if the fragment
                        // has finished.
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_fail));
                    }
                });
            }
        });
        return rootView;
    }
}
