/*
 * Shows pending friend requests passed in the "newlist" argument and lets the user accept or
 * reject each one. The adapter binds each row: avatar, name with a fallback, phone number, a type
 * icon, and the two action buttons. Rejecting sends /app/relation/delfriend. On success it sets
 * the host's stored record to flag 50, saves it, sends that friend a notification, refreshes a
 * registered contact list and drops the row. Accepting sends /app/relation/addfriend, and a
 * success toasts and drops the row. The add icon stores the user's own id under "curfriend" and
 * then opens Invite2Fragment.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment2.Invite2Fragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;

public class NewFriendFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView backButton;
    private ImageView addFriendButton;
    private TextView backLabel;
    private ListView friendListView;
    private RelativeLayout friendLayout;

    /**
     * initView replaces this list with the one from the arguments. The result callbacks remove
     * rows from whichever list is current and then pass it to the adapter again.
     */
    private ArrayList<FriendInfo> friends = new ArrayList<>();
    /**
     * convert casts each item to FriendInfo and hands it to bindFriendItem, so the data must hold
     * only FriendInfo objects.
     */
    private CommonAdapter<FriendInfo> adapter = new CommonAdapter(getOwner(), friends, R.layout.item_newfriend_sub) {
        @Override
        public void convert(final ViewHolder holder, Object t) {
            bindFriendItem(holder, (FriendInfo) t);
        }

        /**
         * 好友列表item
         */
        public void bindFriendItem(final ViewHolder viewHolder, final FriendInfo friendInfo) {
            AvatarLoader.loadAvatar((com.obmevo.plugin.substitute.view.CircleImageView) viewHolder.getView(R.id.civ_sub_newfriend_photo), friendInfo);
            TextView friendName = (TextView) viewHolder.getView(R.id.tv_sub_friend_name);
            // Only a null name gets the not_named fallback. An empty name is shown as it is.
            if (friendInfo.getUser_name() == null) {
                friendName.setText(StringResolver.getString(R.string.not_named));
            } else {
                friendName.setText(friendInfo.getUser_name());
            }
            TextView fiveNumber = (TextView) viewHolder.getView(R.id.tv_sub_friend_five_number);
            TextView num = (TextView) viewHolder.getView(R.id.tv_sub_friend_linkman);

            L.e(JsonUtils.objectToJson(friendInfo));
            // The linkman field shows the phone number.
            num.setText(friendInfo.getUser_tel());

            ImageView typeImg = (ImageView) viewHolder.getView(R.id.iv_sub_newfriend_type);
            // User types 2 and 3 get pic_master_home, and every other type gets pic_master_phone.
            if (friendInfo.getUser_type() == 3 || friendInfo.getUser_type() == 2) {
                typeImg.setImageDrawable(MainFragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            } else {
                typeImg.setImageDrawable(MainFragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            }

            TextView pass = (TextView) viewHolder.getView(R.id.tv_sub_newfriend_pass);
            TextView nopass = (TextView) viewHolder.getView(R.id.tv_sub_newfriend_nopass);

            nopass.setOnClickListener(new OnlyClickListener() {
                @Override
                protected void onlyClick(View view) {
                    final long friend_id = friendInfo.getFriend_id();
                    // The host's copy is looked up when the click happens. If the host has no
                    // record, the server call still runs, but processMessage returns at once, so
                    // the row stays.
                    final FriendInfo friendInfoRef = SdkInterfaceManager.getHostApplicationItf().get_friendById(friend_id);
                    ResultCallback resultCallback = new ResultCallback() {
                        @Override
                        public void processMessage(String message) {
                            if (friendInfoRef == null) {
                                return;
                            }
                            // The flag is changed on the host's object, not on the row's
                            // friendInfo, and modifyFriendInfoByid then stores that object.
                            friendInfoRef.setFriend_flag(50);
                            SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friendInfoRef);

                            GetFriendNotification getFriendNotification = new GetFriendNotification();
                            // The notification carries the whole friend list, read after the flag
                            // change, and is addressed to the rejected friend's id as a string.
                            getFriendNotification.setFriendInfoList(SdkInterfaceManager.getHostApplicationItf().get_friendList());
                            getFriendNotification.setNotify_type(1028);

                            HostC2CMethod.send("" + friendInfoRef.getFriend_id(), getFriendNotification);

                            // The notification is sent only when the "contactview" entry
                            // implements ContactListUIItf. The instanceof test already rules out
                            // null.
                            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                                ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                            }

                            // The chat is hidden on both success and error.
                            ChatFragmentNavigator.hideChat();
                            // The rejected row is removed by object, as on the accept path.
                            friends.remove(friendInfo);
                            // notifyDataSetInvalidated makes the ListView redraw without the
                            // removed row.
                            adapter.setData(friends);
                            adapter.notifyDataSetInvalidated();
                        }

                        @Override
                        public void onError(int i) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_fail));
                            ChatFragmentNavigator.hideChat();
                        }
                    };

                    RelationInfo relationInfo = new RelationInfo();
                    relationInfo.setFriend_id(friend_id);

                    // The reply comes back through resultCallback. processMessage ignores the
                    // message text.
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", relationInfo, resultCallback);
                }
            });

            // The mask keeps the low six bits. A flag of 74 gives 74 & 63 = 10, so that row gets
            // no accept action. A flag of 75 gives 11, so that row gets one.
            if ((friendInfo.getFriend_flag() & 0x3f) != 10 && (friendInfo.getFriend_flag() & 0x3f) != 20) {
                pass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ResultCallback resultCallback = new ResultCallback() {
                            @Override
                            public void processMessage(String message) {
                                // Once isFinished() is true, a late reply neither toasts nor
                                // changes the list.
                                if (isFinished()) {
                                    return;
                                }
                                // Errors from the toast or the list update are printed here and do
                                // not reach the caller of the callback.
                                try {
                                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.has_passed));
                                    friends.remove(friendInfo);
                                    adapter.setData(friends);
                                    adapter.notifyDataSetInvalidated();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }

                            }

                            @Override
                            public void onError(int i) {
                                // The error code is shown in parentheses, so code 5 appears as
                                // "...(5)".
                                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_error) + "(" + i + ")");
                            }
                        };
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.ensure_connection_people));

                        RelationInfo relationInfo = new RelationInfo();
                        // Both the alias and the id are taken from the row's friendInfo, not from
                        // the host's record.
                        relationInfo.setFriend_alias_name(friendInfo.getFriend_alias_name());
                        relationInfo.setFriend_id(friendInfo.getFriend_id());

                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relationInfo, resultCallback);
                    }
                });
            } else {
                // Clearing the listener matters if the adapter reuses row views, because otherwise
                // a reused view would keep an accept action bound to an earlier item.
                pass.setOnClickListener(null);
            }
        }
    };

    @Override
    public String getRealName() {
        return "SubInvite3";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a new view on every call, with no caching.
        rootView = inflater.inflate(R.layout.fragment_sub_new_friend, container, false);

        friendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_friend);
        // In this start mode the panel is resized by CommonUtils.getScaleWOrH(0) and (1) and
        // centered in its parent.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.getScaleWOrH(0), CommonUtils.getScaleWOrH(1));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            friendLayout.setLayoutParams(layoutParams);
        }

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        addFriendButton = (ImageView) rootView.findViewById(R.id.iv_add_friend);
        backLabel = (TextView) rootView.findViewById(R.id.tv_back);
        friendListView = (ListView) rootView.findViewById(R.id.lv_new_friend);

        backButton.setOnClickListener(this);
        backLabel.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);

        // The adapter is attached before the argument data arrives. Without arguments, it shows
        // the initial empty list.
        friendListView.setAdapter(adapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The field now points at the passed list, so later removals change that list and not
            // the initial one.
            friends = (ArrayList<FriendInfo>) bundle.getSerializable("newlist");
            adapter.setData(friends);
            adapter.notifyDataSetInvalidated();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The icon and the text label both go back the same way.
            case R.id.iv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;

            case R.id.tv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;

            case R.id.iv_add_friend:
                // The id is stored before the fragment switch, so it is already in the global map
                // when Invite2Fragment opens.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                MainFragmentController.getInstance().chgFragment(Invite2Fragment.class.getName());
                break;
        }
    }
}
