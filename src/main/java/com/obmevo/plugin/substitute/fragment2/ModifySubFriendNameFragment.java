/*
 * Renames a friend described by fragment arguments and pushes the change as a peer-to-peer
 * notification rather than a server request. initView builds a FriendInfo from the
 * "friend_alias_name", "friend_id" and "friend_flag" arguments and shows the alias. submitName
 * trims the input, rejects empty names, and sends the notification to the id stored under
 * "curfriend". It then navigates back without waiting for any reply.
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
import com.obmevo.common.c2c.MngFriendNotification;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ModifySubFriendNameFragment extends ModifyUserNameFragment {

    long curFriendId;
    FriendInfo friendInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) V.f(view, R.id.tv_modifyname_save)).setOnClickListener(this);
        nameInput = (EditText) V.f(view, R.id.et_modifyname_newname);

        // getArguments() must be non-null and the global map must hold a Long under "curfriend",
        // or these lines throw.
        curFriendId = (long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friendInfo = new FriendInfo();
        friendInfo.setFriend_alias_name(getArguments().getString("friend_alias_name"));
        friendInfo.setFriend_id(getArguments().getLong("friend_id"));
        friendInfo.setFriend_flag(getArguments().getInt("friend_flag"));
        nameInput.setText(friendInfo.getFriend_alias_name());

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 0) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        return view;
    }


    @Override
    public void submitName() {
        // Example: "  Kitchen  " becomes "Kitchen"; input of only spaces trims to empty and is
        // rejected with a toast.
        String newName = nameInput.getText().toString().trim();
        if (newName.isEmpty()) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_name_cannot_null));
            return;
        }
        // The target id is read again from the global map at send time rather than taken from
        // curFriendId.
        long aimId = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        MngFriendNotification notification = new MngFriendNotification();
        friendInfo.setFriend_alias_name(newName);
        notification.setFriendInfo(friendInfo);
        notification.setNotify_type(1027);
        // The target id is sent as its decimal string. The send has no result callback, so
        // navigation follows immediately.
        HostC2CMethod.send(aimId + "", notification);
        MainFragmentController.getInstance().chgFragment("back");
        ChatFragmentNavigator.showChatAndToast("");
    }

    @Override
    public String getRealName() {
        return "ModSubFriendname";
    }
}
