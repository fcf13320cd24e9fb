/*
 * Shows a friend's card built from a JSON list of friends passed in the "contact" argument, titled
 * with the first friend's alias, user name or a no-remark string. FriendPagerAdapter binds the
 * first friend into the layout. sendImage starts a gallery pick through AvatarPicker, and
 * onActivityResult forwards results to that picker. The back button and closeCard both pop the
 * controller back, and onDestroyView dismisses any adapter menus.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.adapter.FriendPagerAdapter;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;

import java.util.List;

/**
 * 好友名片
 *
 */
public class FriendCardFragment extends BaseFragment implements
        View.OnClickListener {
    private ImageView backButton;
    private TextView nameText;
    protected List<FriendInfo> friends;
    private AvatarPicker imageSender;
    private FriendPagerAdapter friendAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_one_card, null);
        backButton = (ImageView) contentView.findViewById(R.id.iv_one_card_back);
        nameText = (TextView) contentView.findViewById(R.id.tv_one_card_name);
        Bundle extras = getArguments();
        if (null != extras) {
            // The "-1" default, an empty string and "[]" all mean no friends; in that case the
            // name is left unset and no adapter is made.
            String conversionId = extras.getString("contact", "-1");
            if (!TextUtils.isEmpty(conversionId) && !conversionId.equals("[]") && !conversionId.equals("-1")) {
                String contacts = conversionId;
                friends = JsonUtils.jsonToList(contacts,
                        new TypeToken<List<FriendInfo>>() {
                        }.getType());
                // Precedence: a non-empty alias, then the not_remark string when the user name is
                // null, then the user name itself.
                if (!TextUtils.isEmpty(friends.get(0).getFriend_alias_name())) {
                    nameText.setText(friends.get(0).getFriend_alias_name());
                } else if (friends.get(0).getUser_name() == null) {
                    nameText.setText(StringResolver.getString(R.string.not_remark));
                } else {
                    nameText.setText(friends.get(0).getUser_name());
                }
            }
        }
        // The adapter exists only for a non-empty list, which is why onDestroyView checks it for
        // null.
        if (friends != null && friends.size() > 0) {
            friendAdapter = new FriendPagerAdapter(this);
            friendAdapter.updateFriends(friends);
            friendAdapter.bindItem(contentView, 0);
        }
        backButton.setOnClickListener(this);
        return contentView;
    }

    // Send an image file
    public void sendImage(String path) {
        // Each call replaces the previous picker, so only the latest request receives the gallery
        // result.
        imageSender = new AvatarPicker(getOwner(), null);
        imageSender.setToken(path);
        imageSender.launchGallery(StringResolver.getString(R.string.send_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imageSender != null) {
            imageSender.onGalleryResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getRealName() {
        return "FriendInfo";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_one_card_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendAdapter != null) {
            friendAdapter.dismissAllMenus();
        }
    }

    public void closeCard() {
        // Hides the chat view before popping back, unlike the back button, which only pops.
        ChatFragmentNavigator.hideChat();
        MainFragmentController.getInstance().chgFragment("back");
    }
}
