/*
 * Edits the alias of the friend whose id the host's global map holds under "curfriend", reusing
 * the rename layout and click handling from ModifyUserNameFragment. initView looks up that friend
 * and fills the input with the current alias. submitName sends a modify-friend request and updates
 * the stored friend and navigates back only after the server replies.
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
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ModifyFriendNameFragment extends ModifyUserNameFragment {

    long friendId;
    FriendInfo friend;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) V.f(view, R.id.tv_modifyname_save)).setOnClickListener(this);
        nameInput = (EditText) V.f(view, R.id.et_modifyname_newname);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is EditorInfo.IME_NULL, reported for the Enter key, and it hides the
                // keyboard. Returning true consumes every editor action, so none falls through to
                // default handling.
                if(actionId ==0){
                   CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        // Casting the map's Object to long needs a Long under "curfriend"; a missing entry throws
        // on unboxing. get_friendById may return null, which submitName checks.
        friendId = (long)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(friendId);
        if (friend != null && friend.getFriend_alias_name() != null){
            nameInput.setText(friend.getFriend_alias_name());
        }
        return view;
    }


    @Override
    public void submitName() {
        // The text is read once, untrimmed and without an empty check, and used both in the
        // request and later in the callback.
        final String newAlias = nameInput.getText().toString();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String t) {
                // Skips all work when the fragment has finished before the reply arrives.
                if (isFinished()) {
                    return;
                }
                // The local alias changes only after the server replies, and it uses the input
                // text as it was when the request was sent.
                friend.setFriend_alias_name(newAlias);
                SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
                ChatFragmentNavigator.hideChat();
                MainFragmentController.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int errorCode) {
                // On failure only the chat overlay is hidden; the screen stays open and the local
                // alias is unchanged.
                ChatFragmentNavigator.hideChat();
            }
        };
        RelationInfo info = new RelationInfo();
        // With no friend loaded, a failure toast is shown and no request is sent.
        if(friend == null){
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.mid_man_fail));
            return;
        }
        info.setFriend_id(friend.getFriend_id());
        info.setFriend_alias_name(newAlias);
        // The friend's existing flag is sent unchanged alongside the new alias.
        info.setFlag(friend.getFriend_flag());
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", info, callback);
    }

    @Override
    public String getRealName() {
        return "ModFriendname";
    }
}
