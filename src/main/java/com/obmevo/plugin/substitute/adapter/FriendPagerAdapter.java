/*
 * Shows the user's friends two ways: as pages for a ViewPager, one per friend followed by one
 * trailing "add" page, and as rows in a ListView through a CommonAdapter. Each page or row shows
 * the name, avatar, online state and a label chosen by an ownership test. Its buttons store the
 * chosen friend's id under "curfriend" in the host's global map and then switch fragment through
 * MainFragmentController, so the target fragments read the friend from that shared map instead of
 * from arguments. Three action-sheet menus route choices, and removal either edits the locally
 * held experience list or sends a delete request whose callback updates the host.
 */
package com.obmevo.plugin.substitute.adapter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.dialog.LogErrorDialog;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.BindByIdFragment;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.FriendCardFragment;
import com.obmevo.plugin.substitute.fragment2.GetQrFragment;
import com.obmevo.plugin.substitute.fragment2.InviteFragment;
import com.obmevo.plugin.substitute.fragment2.MasterHistoryFragment;
import com.obmevo.plugin.substitute.fragment2.RemoteSettingFragment;
import com.obmevo.plugin.substitute.fragment2.RemoteTimerFragment;
import com.obmevo.plugin.substitute.fragment2.SendTextFragment;
import com.obmevo.plugin.substitute.fragment2.SendVoiceFragment;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.BitmapTool;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class FriendPagerAdapter extends PagerAdapter {
    /**
     * Backing list for both the pages and the list rows; the pager count is its size plus one, and
     * it stays null when built by the card-fragment constructor.
     */
    protected List<FriendInfo> friends;
    /**
     * One inflated view reused as the final "add" page, tagged "last" so getItemPosition can tell
     * it apart from friend pages tagged "item".
     */
    protected View addView;
    /**
     * Listeners pick actions by item index, so the string order given to each menu in initMenus
     * must match the switch cases in its listener.
     */
    protected ActionSheetDialog mainMenu, addMenu, experienceMenu;
    /**
     * Set only by the list constructor, while parentCallback is set only by the card constructor;
     * every use null-checks both, so either host works alone.
     */
    protected ContactFragment itemCallback;
    private FriendCardFragment parentCallback;
    /**
     * Filled from the clicked page; currentFriend is read later by the main menu's remote-setting
     * case, so the option button must run before that menu is shown.
     */
    private FriendInfo selectedFriend, currentFriend;
    /**
     * Taken from the global map in updateFriends and null until then; indexOfFriend returns -1 for
     * null, so every friend then counts as not in the experience list.
     */
    private List<FriendInfo> experienceList;
    /**
     * Built lazily on the first setupListView call and reused after that.
     */
    private CommonAdapter<FriendInfo> contactAdapter;

    /**
     * Builds all three menus against the owner activity; rebuilding them replaces any dialog
     * already created.
     */
    private void initMenus() {
        mainMenu = new ActionSheetDialog(null, null, StringResolver.resolve(R.string.cancel_), new String[]{
                StringResolver.resolve(R.string.detailed_information),
                StringResolver.resolve(R.string.share_to_family_friends),
                StringResolver.resolve(R.string.remote_setting),
                StringResolver.resolve(R.string.remove)
        }, null, MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, mainMenuListener);
        // The second entry joins the input prompt, the device name and " ID" into one label.
        addMenu = new ActionSheetDialog(null, null, StringResolver.resolve(R.string.cancel_), new String[]{
                StringResolver.resolve(R.string.scan_qr_code),
                StringResolver.resolve(R.string.input_) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME) + " ID"
        }, null, MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, addMenuListener);
        experienceMenu = new ActionSheetDialog(null, null, StringResolver.resolve(R.string.cancel_), new String[]{
                StringResolver.resolve(R.string.detailed_information),
                StringResolver.resolve(R.string.remove),
        }, null, MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, experienceMenuListener);
    }
    /**
     * Leaves friends and addView null, so getCount returns 0 and this instance serves only the
     * menus, removal and callbacks.
     */
    public FriendPagerAdapter(FriendCardFragment fragment) {
        this.parentCallback = fragment;
        initMenus();
    }
    /**
     * Inflates the add page once; its add button opens the same menu as showAddMenu.
     */
    public FriendPagerAdapter(List<FriendInfo> items, ContactFragment fragment) {
        this.friends = items;
        addView = LayoutInflater.from(MainFragmentController.getInstance().getOwner()).inflate(R.layout.viewpage_item_add, null);
        TextView add = (TextView) addView.findViewById(R.id.tv_master_itemadd_add);
        this.itemCallback = fragment;
        initMenus();
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addMenu != null)
                    addMenu.show();
            }
        });
        // instantiateItem gives this view its id, and getItemPosition compares that id with
        // getCount.
        addView.setTag("last");
    }
    public void showAddMenu() {
        if (addMenu != null)
            addMenu.show();
    }
    /**
     * The adapter is built once and bound to the list view on the first call; later calls only ask
     * it to refresh. updateFriends hands it each new list.
     */
    public void setupListView(ListView listView) {
        if (null == contactAdapter) {
            contactAdapter = new CommonAdapter<FriendInfo>(MainFragmentController.getInstance().getOwner(),
                    friends, R.layout.item_list_contact) {
                @Override
                public void convert(ViewHolder helper, FriendInfo item) {
                    bindContact(helper, item);
                }

                @SuppressWarnings("deprecation")
                public void bindContact(ViewHolder holder, final FriendInfo friend) {
                    TextView contactname = (TextView) holder.getView(R.id.tv_contact_name);
                    TextView online = (TextView) holder.getView(R.id.tv_contact_online);
                    final TextView type = (TextView) holder.getView(R.id.tv_contact_type);
                    CircleImageView imgview = (CircleImageView) holder.getView(R.id.circle_image);
                    final ImageView onlineImg = (ImageView) holder.getView(R.id.item_contact_online);
                    final ImageView video = (ImageView) holder.getView(R.id.iv_item_video);
                    video.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the host has no current user, the connectivity check is skipped
                            // and the call goes ahead.
                            UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                            if ((null != me) && me.getUser_online() != 2) {
                                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.network_disconnected));
                                return;
                            }
                            // A call is started if the friend's online value is 2, the value this
                            // adapter labels as online, or if CommonUtils.isIOS accepts the
                            // friend.
                            if (friend.getUser_online() == 2 || CommonUtils.isIOS(friend)) {
                                CommonUtils.selCallMod(friend);
                            } else {
                                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.offline_wait_a_litter));
                            }
                        }
                    });
                    AvatarLoader.loadAvatar(imgview, friend);
                    // Ownership test used throughout this adapter: same phone number as the
                    // current user, flag bit 0x40 set, or CommonUtils.isAgencyService; any one of
                    // them makes the label "mine" plus the device name.
                    if ((friend.getUser_tel() != null && friend.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) ||
                            (friend.getFriend_flag() & 0x40) > 0 || CommonUtils.isAgencyService(friend)) {
                        type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.mine) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    } else {
                        // For a friend who is not owned, being in the experience list switches the
                        // label to the company name; the "face2face" feature then picks the short
                        // form, without the device name, in each branch.
                        if (indexOfFriend(experienceList, friend.getFriend_id()) < 0)
                            if (CommonUtils.judgeFunction("face2face"))
                                type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + friendDisplayName(friend));
                            else
                                type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + friend.getUser_tel() + MainFragmentController.getInstance().getOwner().getString(R.string.of_) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                        else
                            if (CommonUtils.judgeFunction("face2face"))
                                type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + MainFragmentController.getInstance().getOwner().getString(R.string.COMPANY_NAME));
                            else
                                type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + MainFragmentController.getInstance().getOwner().getString(R.string.COMPANY_NAME) + MainFragmentController.getInstance().getOwner().getString(R.string.of_) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    }
                    // Name fallback: a non-empty alias wins, then the "not remark" text when
                    // user_name is null, else user_name; an empty alias counts as absent because
                    // TextUtils.isEmpty is used.
                    if (!TextUtils.isEmpty(friend.getFriend_alias_name()))
                        contactname.setText(friend.getFriend_alias_name());
                    else if (friend.getUser_name() == null)
                        contactname.setText(StringResolver.resolve(R.string.not_remark));
                    else
                        contactname.setText(friend.getUser_name());
                    // Only an online friend gets a visible video button and the normal name
                    // colour; any other value hides it and greys the name.
                    if (friend.getUser_online() == 2) {
                        video.setVisibility(View.VISIBLE);
                        contactname.setTextColor(MainFragmentController.getInstance().getOwner().getResources().
                                getColor(R.color.txt_username));
                        online.setText(StringResolver.resolve(R.string.online));
                    } else {
                        online.setText(StringResolver.resolve(R.string.offline));
                        video.setVisibility(View.GONE);
                        contactname.setTextColor(MainFragmentController.getInstance().getOwner().getResources().
                                getColor(R.color.txt_unline));
                    }
                    // The row click wraps the single friend in a one-element list, stores it as
                    // JSON under "contact" and opens FriendCardFragment with that bundle.
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 281;
                            msg.arg1 = holder.getPosition();
                            Bundle b = new Bundle();
                            List<FriendInfo> friendInfo = new ArrayList<>();
                            friendInfo.add(friend);
                            b.putString("contact", JsonUtils.objectToJson(friendInfo));
                            MainFragmentController.getInstance().chgFragment(FriendCardFragment.class.getName(), b);
                        }
                    });
                }
            };
            // Bound to the list view only when the adapter is first made, so a later call with a
            // different ListView leaves that view without this adapter.
            listView.setAdapter(contactAdapter);
        }
        // Refreshes the rows whenever a list is held; when friends is null the refresh is skipped.
        if (friends != null && friends.size() >= 0) {
            contactAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Swaps the backing list for the pages and pushes it into the list adapter if one exists; it
     * does not call notifyDataSetChanged on the pager itself.
     */
    public void updateFriends(List<FriendInfo> friends) {
        this.friends = friends;
        if (contactAdapter != null)
            contactAdapter.setData(friends);
        // Reloaded here on every update, so removals done elsewhere in the global map are seen
        // from the next update onward.
        experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The last position is always the add page. Ids are position plus one, so with three
        // friends getCount is 4, friend pages at positions 0 to 2 get ids 1 to 3, and the add page
        // at position 3 gets id 4.
        if (position == getCount() - 1) {
            addView.setId(position + 1);
            container.addView(addView);
            return addView;
        } else {
            // Friend pages are inflated fresh on each call rather than cached.
            View view = LayoutInflater.from(MainFragmentController.getInstance().getOwner()).inflate(R.layout.viewpage_item_contact, null);
            view.setTag("item");
            view.setId(position + 1);
            bindItem(view, position);
            container.addView(view);
            return view;
        }
    }

    /**
     * Does nothing while friends is null. The click handlers re-read friends.get(position) when
     * clicked, so they see a list swapped in by updateFriends, while the text and icons reflect
     * the list as it was at bind time.
     */
    public void bindItem(final View view, final int position) {
        if (friends != null) {
            TextView type = (TextView) view.findViewById(R.id.tv_master_itemcontact_type);
            // The "amhg" feature hides the ownership label entirely.
            if (CommonUtils.judgeFunction("amhg")) {
                type.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
            }
            ImageView option = (ImageView) view.findViewById(R.id.pov_master_itemcontact_option);
            ImageView clock = (ImageView) view.findViewById(R.id.civ_master_itemcontact_xjb);
            // Records the friend for the menus and stores its id in "curfriend"; owned friends get
            // the four-item main menu, all others the two-item experience menu.
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo selectItem = friends.get(position);
                    selectedFriend = selectItem;
                    currentFriend = selectItem;
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(selectItem.getFriend_id()));
                    if ((selectItem.getUser_tel() != null && selectItem.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) ||
                            (selectItem.getFriend_flag() & 0x40) > 0 || CommonUtils.isAgencyService(selectItem)) {
                        if (mainMenu != null)
                            mainMenu.show();
                    } else {
                        if (experienceMenu != null)
                            experienceMenu.show();
                    }

                }
            });
            clock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo info = friends.get(position);
                    currentFriend = info;
                    // Only owned friends may set the alarm, and only while online, as judged by
                    // the same value 2 check; the id is stored before RemoteTimerFragment opens so
                    // it can read it.
                    if ((info.getUser_tel() == null || !info.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) &&
                            (info.getFriend_flag() & 0x40) == 0 && !CommonUtils.isAgencyService(info)) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.not_admin_can_not_setting_alarm_clock));
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                    if (info.getUser_online() == 2) {
                        MainFragmentController.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.offline_can_not_setting_alarm_clock));
                    }
                }
            });

            ImageView invite = (ImageView) view.findViewById(R.id.btn_share_pic);
            final FriendInfo info = friends.get(position);
            // With no phone number the method returns here, so the invite button, label, share
            // picture, video, text, voice, photo, name and online icon keep their layout defaults.
            if (info.getUser_tel() == null)
                return;
            try {
                invite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendInfo info = friends.get(position);
                        currentFriend = info;
                        // Same ownership test as elsewhere, but without the null check on the
                        // phone number, since this button is only wired when one exists.
                        if (!info.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) &&
                                (info.getFriend_flag() & 0x40) == 0 && !CommonUtils.isAgencyService(info)) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.do_not_have_share_permission));
                            return;
                        }
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                        MainFragmentController.getInstance().chgFragment(InviteFragment.class.getName());
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Owned friends show the clock and invite buttons; other friends show them only if
            // they are in the experience list.
            if (info.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) ||
                    (info.getFriend_flag() & 0x40) > 0 || CommonUtils.isAgencyService(info)) {
                type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.mine) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                clock.setVisibility(View.VISIBLE);
                invite.setVisibility(View.VISIBLE);
            } else {
                if (indexOfFriend(experienceList, info.getFriend_id()) < 0) {
                    if (CommonUtils.judgeFunction("face2face"))
                        type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + friendDisplayName(info));
                    else
                        type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + info.getUser_tel() + MainFragmentController.getInstance().getOwner().getString(R.string.of_) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    clock.setVisibility(View.GONE);
                    invite.setVisibility(View.GONE);
                } else {
                    if (CommonUtils.judgeFunction("face2face"))
                        type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + MainFragmentController.getInstance().getOwner().getString(R.string.COMPANY_NAME));
                    else
                        type.setText(MainFragmentController.getInstance().getOwner().getString(R.string.share_from) + MainFragmentController.getInstance().getOwner().getString(R.string.COMPANY_NAME) + MainFragmentController.getInstance().getOwner().getString(R.string.of_) + MainFragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    clock.setVisibility(View.VISIBLE);
                    invite.setVisibility(View.VISIBLE);
                }
            }

            // Applied after the ownership branch so the "amhg" feature always hides both buttons,
            // whatever that branch decided.
            if (CommonUtils.judgeFunction("amhg")) {
                clock.setVisibility(View.GONE);
                invite.setVisibility(View.GONE);
            }

            ImageView pic = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sharepicture);
            BitmapTool.loadbitmap(pic, R.drawable.pic_sharepic, MainFragmentController.getInstance().getOwner());
            pic.setOnClickListener(new OnlyClickListener() {
                @Override
                protected void onlyClick(View v) {
                    // Stores the id, then hands the friend's topic token to whichever host is
                    // attached; experience friends get a toast instead.
                    FriendInfo info = friends.get(position);
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                    if (indexOfFriend(experienceList, info.getFriend_id()) < 0)
                        notifyCallbacks(info.getTopic_tome());
                    else
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.exp_can_not_use_function));
                }
            });
            ImageView video = (ImageView) view.findViewById(R.id.civ_master_itemcontact_openvideo);
            BitmapTool.loadbitmap(video, R.drawable.pic_openvideo, MainFragmentController.getInstance().getOwner());
            video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                    if ((null != me) && me.getUser_online() != 2) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.network_disconnected));
                        return;
                    }
                    // Same checks as the list-row video button; the online test uses the friend
                    // captured at bind time, and the call uses the friend at that position when
                    // clicked.
                    if (info.getUser_online() == 2 || CommonUtils.isIOS(info)) {
                        CommonUtils.selCallMod(friends.get(position));
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.offline_wait_a_litter));
                    }
                }
            });
            ImageView sendtxt = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sendtxt);
            BitmapTool.loadbitmap(sendtxt, R.drawable.pic_sendtxt, MainFragmentController.getInstance().getOwner());
            sendtxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    FriendInfo info = friends.get(position);
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                    if (indexOfFriend(experienceList, info.getFriend_id()) < 0) {
                        // The topic token goes into "curToken" next to "curfriend" so
                        // SendTextFragment can find its target; experience friends are refused
                        // with a toast.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", info.getTopic_tome());
                        MainFragmentController.getInstance().chgFragment(SendTextFragment.class.getName());
                    } else
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.exp_can_not_use_function));
                }
            });
            ImageView sendvoice = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sendvoice);
            BitmapTool.loadbitmap(sendvoice, R.drawable.pic_sendvoice, MainFragmentController.getInstance().getOwner());
            sendvoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo info = friends.get(position);
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                    if (indexOfFriend(experienceList, info.getFriend_id()) < 0) {
                        // Same hand-off as the text button, but it opens SendVoiceFragment.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", info.getTopic_tome());
                        MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName());
                    } else
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.exp_can_not_use_function));
                }
            });
            CircleImageView photo = (CircleImageView) view.findViewById(R.id.civ_master_itemcontact_photo);
            AvatarLoader.loadAvatar(photo, info);
            // Tapping the avatar opens MasterHistoryFragment for this friend, with no ownership or
            // experience check.
            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo info = friends.get(position);
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(info.getFriend_id()));
                    MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                }
            });
            TextView name = (TextView) view.findViewById(R.id.tv_master_itemcontact_name);
            // Same name fallback as the list rows.
            if (!TextUtils.isEmpty(info.getFriend_alias_name()))
                name.setText(info.getFriend_alias_name());
            else if (info.getUser_name() == null)
                name.setText(StringResolver.resolve(R.string.not_remark));
            else
                name.setText(info.getUser_name());
            ImageView online = (ImageView) view.findViewById(R.id.iv_master_contact_online);
            if (info.getUser_online() == 2) {
                online.setVisibility(View.VISIBLE);
                name.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.txt_username));
            } else {
                online.setVisibility(View.GONE);
                name.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.txt_unline));
            }

        }
    }

    /**
     * Sends the token to the list host's image sender and the card host's sendImage, whichever of
     * them is set.
     */
    private void notifyCallbacks(String token) {
        if (itemCallback != null)
            itemCallback.openImageSender(token);
        if (parentCallback != null)
            parentCallback.sendImage(token);
    }

    // Page ids are position + 1; pages whose position no longer exists are dropped, others are rebound.
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Example: the count drops from 4 to 3. The item with id 3 (position 2) has 3 >= 3 and
        // returns POSITION_NONE, the add page with id 4 differs from 3 and returns POSITION_NONE,
        // and the item with id 1 is rebound at position 0 and kept. Dropped pages are then
        // destroyed and created again by instantiateItem.
        if (view.getTag().toString().equalsIgnoreCase("item") && view.getId() >= getCount())
            return POSITION_NONE;
        else if (view.getTag().toString().equalsIgnoreCase("last") && view.getId() != getCount())
            return POSITION_NONE;
        else if (view.getTag().toString().equalsIgnoreCase("item"))
            bindItem(view, view.getId() - 1);
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Also detaches the shared add view, which instantiateItem can add again later with a new
        // id.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // With no list there is no add page either, so the pager shows nothing.
        if (friends != null)
            return friends.size() + 1;
        else
            return 0;
    }

    /**
     * Index order follows the main menu labels: details, share, remote setting, remove. Every
     * choice then dismisses the menu.
     */
    ItemClickListener mainMenuListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int index) {
            switch (index) {
                case 0:
                    MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                case 1:  //invite

                    MainFragmentController.getInstance().chgFragment(InviteFragment.class.getName());
                    break;
                case 2:    //remote setting
                    // Relies on currentFriend having been set by the option button before this
                    // menu was shown.
                    if (currentFriend.getUser_online() != 2) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.offline_can_not_remote_setting));
                        break;
                    }
                    MainFragmentController.getInstance().chgFragment(RemoteSettingFragment.class.getName());
                    break;
                case 3:  //remove

                    // Removal waits for the confirm dialog's OK; the menu itself is dismissed
                    // straight away.
                    final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.resolve(R.string.delete_ecp) + "?");
                    dialog.setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            removeFriend();
                        }
                    });
                    break;
                default:
                    break;
            }
            mainMenu.dismiss();
        }
    };
    /**
     * Index 0 scans a QR code and index 1 binds by typed ID, in the order of the add menu labels.
     */
    ItemClickListener addMenuListener = new ItemClickListener() {

        @Override
        public void onItemClick(Object item, int index) {
            switch (index) {
                case 0:  //scan qr code
                    MainFragmentController.getInstance().chgFragment(GetQrFragment.class.getName());
                    break;
                case 1:      //input id
                    MainFragmentController.getInstance().chgFragment(BindByIdFragment.class.getName());
                    break;
                default:
                    break;
            }
            addMenu.dismiss();
        }
    };

    /**
     * The experience menu has only details and remove, so its indexes differ from the main menu's
     * for the same actions.
     */
    ItemClickListener experienceMenuListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int index) {
            switch (index) {
                case 0:
                    MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                case 1:  //remove
                    final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.resolve(R.string.delete_ecp) + "?");
                    dialog.setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            removeFriend();
                        }
                    });
                    break;
                default:
                    break;
            }
            experienceMenu.dismiss();
        }
    };

    /**
     * Reads the target id from "curfriend", set by the option button that opened the menu. A
     * friend found in the experience list is removed only on this device: the list is written back
     * to the map, the "getexperiencexjb" preference is set to "false", the contact view refreshes
     * its status and the card closes. Any other friend is removed through a server request.
     */
    private void removeFriend() {
        long id = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        int index = indexOfFriend(experienceList, id);
        if (index > -1) {
            experienceList.remove(index);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceList);
            SdkPreferenceUtil.getInstance().setString("getexperiencexjb", "false");
            ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
            notifyDataChanged();
        } else {
            // Shows the progress message through the chat helper; both callback outcomes hide it
            // again.
            ChatFragmentNavigator.showChatAndToast(StringResolver.resolve(R.string.removing_linkman));
            RelationInfo relationinfo = new RelationInfo();
            relationinfo.setFriend_id(id);
            // The request carries a RelationInfo holding only the friend id, and removeCallback
            // handles the reply.
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", relationinfo, removeCallback);
        }
    }

    ResultCallback removeCallback = new ResultCallback() {

        @Override
        public void processMessage(String result) {
            // Ignores the reply once either host fragment has finished, so no host or UI state
            // changes after the screen is gone.
            if (itemCallback != null && itemCallback.isFinished())
                return;
            if (parentCallback != null && parentCallback.isFinished())
                return;
            // Reads "curfriend" again when the reply arrives, so it deletes whichever id is stored
            // by then.
            SdkInterfaceManager.getHostApplicationItf().del_friend((Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend"));
            // The contact view is refreshed, and the card closed, only when the map holds a
            // ContactListUIItf; otherwise the host list still drops the friend through del_friend.
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null &&
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                notifyDataChanged();
            }
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.remove_success));
        }

        @Override
        public void onError(int code) {
            // On failure nothing is removed on this device; the user is only told and the progress
            // message hidden.
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.remove_fail));
            ChatFragmentNavigator.hideChat();
        }
    };

    /**
     * Only the card host reacts, by closing its card; with the list host attached this does
     * nothing.
     */
    private void notifyDataChanged() {
        if (parentCallback != null)
            parentCallback.closeCard();
    }

    /**
     * Linear scan returning the index of the first matching id, or -1 for a null, empty or
     * non-matching list. Example: ids [5, 9, 9] and id 9 give 1.
     */
    public int indexOfFriend(List<FriendInfo> items, long id) {
        if (null != items && items.size() > 0) {
            int result = -1;
            for (FriendInfo item : items) {
                result++;
                if (item.getFriend_id() == id)
                    return result;
            }
        }
        return -1;
    }

    /**
     * Dismisses only the menus that exist and are showing, so it can be called at any time, such
     * as when the host goes away.
     */
    public void dismissAllMenus() {
        if (mainMenu != null && mainMenu.isShowing())
            mainMenu.dismiss();
        if (addMenu != null && addMenu.isShowing())
            addMenu.dismiss();
        if (experienceMenu != null && experienceMenu.isShowing())
            experienceMenu.dismiss();
    }

    /**
     * Fallback order is a non-empty alias, then user_name, then the phone number when user_name is
     * null.
     */
    private String friendDisplayName(FriendInfo friend) {
        if (!TextUtils.isEmpty(friend.getFriend_alias_name())) {
            return friend.getFriend_alias_name();
        } else {
            if (friend.getUser_name() == null) {
                return friend.getUser_tel();
            } else {
                return friend.getUser_name();
            }
        }
    }
}
