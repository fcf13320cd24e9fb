/*
 * Shows the friends listed under the current friend's topic in two lists: a one-row list for the
 * signed-in user's own record, and a filtered list of other friends with a count above it.
 * initView builds the views, resolves the topic from the host's global map and requests the friend
 * list. The request callback and onShow both rebuild the lists from the "getfriendlst" entry of
 * that map. Tapping a row's option icon stores the friend in selectedFriend and opens a lazily
 * built action sheet. The sheet's listener then opens a rename screen, rewrites the friend's low
 * six flag bits and sends a 1027 notification, or sends a 1026 notification, each addressed to the
 * current friend id.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.MngFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Views, lists and sheets live in fields because the adapters, the request callback and the sheet
 * listeners all reach them after initView returns.
 */
public class InviteFragment extends BaseFragment {

    /**
     * Shows friends.size() and is set again after each rebuild, so it counts only the filtered
     * other friends, never the user's own row.
     */
    TextView inviteCountView;
    /**
     * Hidden when the "invite_note" preference is "GONE" and shown for any other value, including
     * the default.
     */
    RelativeLayout noteLayout;
    ImageView noteCloseButton;
    /**
     * Backing list of itemAdapter; both rebuilds clear and refill this same list rather than
     * replacing it.
     */
    List<FriendInfo> friends = new ArrayList<>();
    /**
     * Set by itemAdapter.getView to the holder of the row being bound; bindRow and bindFriend with
     * a null holder write through it, so they must run right after getView sets it.
     */
    private ViewHolder holder;

    private ListView listView;
    private CommonAdapter<FriendInfo> friendAdapter;
    /**
     * Holds at most one entry, because each rebuild clears it before adding the record whose id
     * matches the signed-in user.
     */
    private List<FriendInfo> selfFriends = new ArrayList<>();
    /**
     * The sheets are built on first use and then reused with the same items; onStop dismisses any
     * that are showing.
     */
    protected ActionSheetDialog selfSheet;
    protected ActionSheetDialog allowSheet;
    protected ActionSheetDialog shareAllowSheet;
    protected ActionSheetDialog denySheet;
    protected ActionSheetDialog friendSheet;
    /**
     * Set on each option tap before a sheet shows; every listener and updateFriendFlag read it,
     * and updateFriendFlag also changes its flag.
     */
    private FriendInfo selectedFriend;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the parent; the fragment returns this view at the end and
        // the host attaches it.
        View contentView = layoutInflater.inflate(R.layout.fragment_master_invite, viewGroup, false);

        ((ImageView) contentView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        inviteCountView = (TextView) contentView.findViewById(R.id.tv_master_invite_num);
        noteLayout = (RelativeLayout) contentView.findViewById(R.id.rl_master_invite_note);
        noteCloseButton = (ImageView) contentView.findViewById(R.id.iv_master_invite_note_close);
        // The default "VISIBLE" keeps the note shown until the close button has stored "GONE".
        String noteStatus = SdkPreferenceUtil.getInstance().getString("invite_note", "VISIBLE");
        if ("GONE".equals(noteStatus)) {
            noteLayout.setVisibility(View.GONE);
        } else {
            noteLayout.setVisibility(View.VISIBLE);
        }


        // Shows the current size of friends; on a fresh instance the list is empty, so it reads 0
        // until a rebuild runs.
        inviteCountView.setText("" + friends.size());

        ((TextView) contentView.findViewById(R.id.tv_master_invite_invite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(Invite1Fragment.class.getName());
            }
        });

        noteCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing "GONE" makes the check above hide the note in every later view of this
                // screen.
                SdkPreferenceUtil.getInstance().setString("invite_note", "GONE");
                noteLayout.setVisibility(View.GONE);
            }
        });

        ListView itemListView = (ListView) contentView.findViewById(R.id.lv_master_invite_list);
        // itemAdapter is a field initializer, so it already exists here; it reads friends directly
        // for its row count and data.
        itemListView.setAdapter(itemAdapter);


        // The map value is cast to Long and unboxed, so the global map must already hold a Long
        // under "curfriend" or this line throws NullPointerException.
        long curFriendId = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        List<FriendInfo> dbAgencyFriendInfos = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        // The returned record is dereferenced at once, so the host must have a friend with this
        // id. Its topic is the fallback when no agency entry matches.
        FriendInfo dbfriendInfo = SdkInterfaceManager.getHostApplicationItf().get_friendById(curFriendId);
        String topic = dbfriendInfo.getTopic_tome();
        // An agency entry with the same friend id overrides the topic, and the first match wins
        // because of the break. Example: for id 7 with agency entries for ids 3 and 7, the topic
        // comes from the id 7 entry.
        if (dbAgencyFriendInfos != null && dbAgencyFriendInfos.size() > 0) {
            for (FriendInfo info : dbAgencyFriendInfos) {
                if (info.getFriend_id() == curFriendId) {
                    topic = info.getTopic_tome();
                    break;
                }
            }
        }
        // A null or empty topic skips the request entirely, so the lists stay as they are until
        // onShow rebuilds them.
        if (topic != null && !topic.equals("")) {
            String finalTopic = topic;
            // Called before the request starts; both the success and error callbacks call hideChat
            // to undo it.
            ChatFragmentNavigator.showChatAndToast("");
            // Removing the key before the request means that a list read back in the callback
            // cannot be one left over from an earlier fetch.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("getfriendlst");
            QMCoreApi.getFriends(finalTopic, new ResultCallback() {
                @Override
                public void processMessage(String s) {
                    ChatFragmentNavigator.hideChat();
                    // The callback reads the result from the global map rather than from s. If
                    // nothing was stored, it returns after hideChat and leaves both lists
                    // unchanged.
                    List<FriendInfo> friendInfos = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
                    if (friendInfos == null) return;
                    // Only friends is cleared up front; selfFriends is replaced only if the user's
                    // own record appears, so an earlier self row otherwise stays.
                    friends.clear();
                    for (FriendInfo info : friendInfos) {
                        if (info.getFriend_id() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
                            selfFriends.clear();
                            selfFriends.add(info);
                            friendAdapter.setData(selfFriends);
                            friendAdapter.notifyDataSetChanged();
                        } else {
                            // Masked with 0x3f, only the low six flag bits are compared. Example:
                            // flag 0x72 masks to 0x32 and is skipped, as is any entry whose id is
                            // -2.
                            if ((info.getFriend_flag() & 0x3f) == 0x32 || info.getFriend_id() == -2)
                                continue;
                            // Only masked values 0x14, 0x0A, 0x0B (written as 11) and 0x15 are
                            // kept, and everything else is dropped silently. Example: flag 0x54
                            // masks to 0x14 and is added.
                            if (((info.getFriend_flag() & 0x3f) == 0x14 || (info.getFriend_flag() & 0x3f) == 0xA || (info.getFriend_flag() & 0x3f) == 11 || (info.getFriend_flag() & 0x3f) == 0x15)) {
                                friends.add(info);
                            }
                        }
                    }
                    inviteCountView.setText("" + friends.size());

                    itemAdapter.notifyDataSetChanged();

                }

                @Override
                public void onError(int i) {
                    ChatFragmentNavigator.hideChat();
                    // Only the error code is logged; friends, selfFriends and the count keep their
                    // previous contents.
                    Log.e("sub", "getFridend Error=" + i);
                }
            });
        }


        listView = (ListView) V.f(contentView, R.id.myself_listview);
        // The self list uses the same item_newfriend row layout as the other list, but through the
        // generic CommonAdapter over selfFriends.
        friendAdapter = new CommonAdapter<FriendInfo>(getOwner(), selfFriends, R.layout.item_newfriend) {

            @Override
            public void convert(com.obmevo.plugin.substitute.adapter.ViewHolder holder, FriendInfo friendInfo) {
                // Binding goes through the row's own ViewHolder, so bindFriend reads views from vh
                // and never touches the shared holder field.
                bindItem(holder, friendInfo);
            }


            public void bindItem(com.obmevo.plugin.substitute.adapter.ViewHolder holder, FriendInfo friendInfo) {
                bindFriend(friendInfo, holder);
                //设置点击事件
                View optView = holder.getView(R.id.iv_newfriend_opt);
                optView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the sheet shows because the sheet listeners act on
                        // selectedFriend, not on the row.
                        selectedFriend = friendInfo;
                        // Masked flag 0x0B or 0x15 opens allowSheet and any other value opens
                        // denySheet. Example: flag 0x4B masks to 0x0B and opens allowSheet.
                        if ((selectedFriend.getFriend_flag() & 0x3f) == 0xb || (selectedFriend.getFriend_flag() & 0x3f) == 0x15) {
                            // The two-item allowSheet shares allowListener with the three-item
                            // shareAllowSheet, so it reports positions 0 and 1 only.
                            if (allowSheet == null) {
                                allowSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                                        new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.allow_automatic_switched_on)},
                                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
                                        allowListener);
                            }
                            allowSheet.show();
                        } else {
                            if (denySheet == null) {
                                denySheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                                        new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.cancel_automatically_switched_on)},
                                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
                                        denyListener);
                            }
                            denySheet.show();
                        }
                    }
                });
            }
        };

        listView.setAdapter(friendAdapter);
        return contentView;
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e("sub", "stop");
        if (allowSheet != null && allowSheet.isShowing())
            allowSheet.dismiss();

        if (denySheet != null && denySheet.isShowing()) {
            denySheet.dismiss();
        }

        if (selfSheet != null && selfSheet.isShowing()) {
            selfSheet.dismiss();
        }

        if (friendSheet != null && friendSheet.isShowing()) {
            friendSheet.dismiss();
        }

        if (shareAllowSheet != null && shareAllowSheet.isShowing()) {
            shareAllowSheet.dismiss();
        }
    }

    @Override
    public String getRealName() {
        return "Invite";
    }

    /**
     * Rows are bound by position straight from friends, through the shared holder field rather
     * than through getItem.
     */
    BaseAdapter itemAdapter = new BaseAdapter() {


        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row inflates item_newfriend and caches its views in a ViewHolder stored as the
            // tag. A recycled row gets its holder back from that tag instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = ((LayoutInflater) getOwner().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_newfriend, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
                holder.photoView = (CircleImageView) convertView.findViewById(R.id.civ_newfriend_photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_friend_name);
                holder.manualView = (TextView) convertView.findViewById(R.id.tv_newfriend_manual);
                holder.phoneView = (TextView) convertView.findViewById(R.id.tv_friend_phone);
                holder.passView = (TextView) convertView.findViewById(R.id.tv_newfriend_pass);
                holder.noPassView = (TextView) convertView.findViewById(R.id.tv_newfriend_nopass);
                holder.optView = (ImageView) convertView.findViewById(R.id.iv_newfriend_opt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Must follow the holder assignment above, because bindRow and bindFriend write to
            // whichever holder the field points at now.
            bindRow(position);
            return convertView;
        }

    };

    /**
     * Caches one row's views so that recycled rows skip findViewById; getView reattaches it
     * through the view's tag.
     */
    private class ViewHolder {
        ImageView typeIcon;
        CircleImageView photoView;
        TextView nameView;
        TextView manualView;
        TextView phoneView;
        TextView passView;
        TextView noPassView;
        ImageView optView;
    }

    /**
     * Binds the data and then the option listener, both through the holder that getView has just
     * set.
     */
    private void bindRow(int position) {
        FriendInfo f = friends.get(position);
        bindFriend(f, null);
        setRowClickListener(holder.optView, position);
    }

    /**
     * With vh null, each view is written through the shared holder field; otherwise through vh.
     * Each call sets every view of the row, so a recycled row keeps no state from its last friend.
     */
    public void bindFriend(FriendInfo f, com.obmevo.plugin.substitute.adapter.ViewHolder vh) {
        // User type 4 or 1 gets pic_master_phone, and every other type gets pic_master_home.
        if (f.getUser_type() == 4 || f.getUser_type() == 1) {
            if (vh == null)
                holder.typeIcon.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            else
                ((ImageView) (vh.getView(R.id.iv_newfriend_type))).setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
        } else {
            if (vh == null)
                holder.typeIcon.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            else
                ((ImageView) (vh.getView(R.id.iv_newfriend_type))).setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));

        }
        if (vh == null)
            AvatarLoader.loadAvatar(holder.photoView,f);
        else
            AvatarLoader.loadAvatar((ImageView) (vh.getView(R.id.civ_newfriend_photo)),f);
        // For masked flag 0x14 or 0x15 the name gets the waite_someone_pass suffix, built on the
        // alias or, if that is null, on the phone number.
        if ((f.getFriend_flag() & 0x3f) == 0x14 || (f.getFriend_flag() & 0x3f) == 0x15) {
            if (f.getFriend_alias_name() == null) {
                if (vh == null)
                    holder.nameView.setText(f.getUser_tel() + StringResolver.getString(R.string.waite_someone_pass));
                else
                    ((TextView) (vh.getView(R.id.tv_friend_name))).setText(f.getUser_tel() + StringResolver.getString(R.string.waite_someone_pass));
            } else {
                if (vh == null)
                    holder.nameView.setText(f.getFriend_alias_name() + StringResolver.getString(R.string.waite_someone_pass));
                else
                    ((TextView) (vh.getView(R.id.tv_friend_name))).setText(f.getFriend_alias_name() + StringResolver.getString(R.string.waite_someone_pass));
            }
        } else {
            // Otherwise the name comes from the alias, then user_name, and falls back to the
            // is_remark string when both are null.
            if (f.getFriend_alias_name() != null) {
                if (vh == null)
                    holder.nameView.setText(f.getFriend_alias_name());
                else
                    ((TextView) (vh.getView(R.id.tv_friend_name))).setText(f.getFriend_alias_name());
            } else {
                if (f.getUser_name() == null) {
                    if (vh == null)
                        holder.nameView.setText(StringResolver.getString(R.string.is_remark));
                    else
                        ((TextView) (vh.getView(R.id.tv_friend_name))).setText(StringResolver.getString(R.string.is_remark));
                } else {
                    if (vh == null)
                        holder.nameView.setText(f.getUser_name());
                    else
                        ((TextView) (vh.getView(R.id.tv_friend_name))).setText(f.getUser_name());
                }
            }
        }
        // manualView shows only for masked flag 0x15 or 0x0B, the same two values that pick the
        // "allow" sheets.
        if ((f.getFriend_flag() & 0x3f) == 0x15 || (f.getFriend_flag() & 0x3f) == 0xb) {
            if (vh == null)
                holder.manualView.setVisibility(View.VISIBLE);
            else
                ((TextView) (vh.getView(R.id.tv_newfriend_manual))).setVisibility(View.VISIBLE);
        } else {
            if (vh == null)
                holder.manualView.setVisibility(View.GONE);
            else
                ((TextView) (vh.getView(R.id.tv_newfriend_manual))).setVisibility(View.GONE);
        }

        if (vh == null)
            holder.phoneView.setText(f.getUser_tel());
        else
            ((TextView) (vh.getView(R.id.tv_friend_phone))).setText(f.getUser_tel());
        // Whatever the flags, pass and no-pass labels are hidden here and the option icon is
        // shown.
        if (vh == null)
            holder.passView.setVisibility(View.GONE);
        else
            ((TextView) (vh.getView(R.id.tv_newfriend_pass))).setVisibility(View.GONE);

        if (vh == null)
            holder.noPassView.setVisibility(View.GONE);
        else
            ((TextView) (vh.getView(R.id.tv_newfriend_nopass))).setVisibility(View.GONE);

        if (vh == null)
            holder.optView.setVisibility(View.VISIBLE);
        else
            ((ImageView) (vh.getView(R.id.iv_newfriend_opt))).setVisibility(View.VISIBLE);
    }

    /**
     * Only the position is captured; showFriendMenu looks up friends at click time, so the row
     * resolves to the list's contents when tapped.
     */
    private void setRowClickListener(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendMenu(position);
            }
        });
    }

    private void showFriendMenu(int position) {
        selectedFriend = friends.get(position);
        if (selectedFriend.getFriend_id() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
            if (selfSheet == null) {
                selfSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                        new String[]{StringResolver.getString(R.string.update_remark)},
                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
                        selfListener);
            }
            selfSheet.show();
        }
        // Rows of the other list get three-item sheets, which add stop_sharing at position 2.
        if ((selectedFriend.getFriend_flag() & 0x3f) == 0xb || (selectedFriend.getFriend_flag() & 0x3f) == 0x15) {
            if (shareAllowSheet == null) {
                // Uses allowListener, the same listener as allowSheet, so allowListener handles
                // positions 0 to 2.
                shareAllowSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                        new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.allow_automatic_switched_on), StringResolver.getString(R.string.stop_sharing)},
                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
                        allowListener);
            }
            shareAllowSheet.show();
        } else {
            if (friendSheet == null) {
                friendSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                        new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.cancel_automatically_switched_on), StringResolver.getString(R.string.stop_sharing)},
                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
                        friendListener);

            }
            friendSheet.show();
        }
    }

    /**
     * Serves both allowSheet and shareAllowSheet, which open only for masked flag 0x0B or 0x15.
     * Afterwards it dismisses both sheets, and any that is not showing is left as it is.
     */
    ItemClickListener allowListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object obj, int itemPosition) {
            switch (itemPosition) {
                case 0:
                    // The rename screen receives the friend's id, alias and full flag under these
                    // three keys.
                    Bundle bundle = new Bundle();
                    bundle.putLong("friend_id", selectedFriend.getFriend_id());
                    bundle.putString("friend_alias_name", selectedFriend.getFriend_alias_name());
                    bundle.putInt("friend_flag", selectedFriend.getFriend_flag());
                    MainFragmentController.getInstance().chgFragment(ModifySubFriendNameFragment.class.getName(), bundle);
                    break;
                case 1:
                    if ((selectedFriend.getFriend_flag() & 0x3f) == 0xb) {
                        // Clearing the low six bits and setting the new value keeps the upper
                        // bits: 0x0B turns into 0x0A, and the other case, 0x15, turns into 0x14.
                        // Example: 0x4B becomes 0x40 | 0x0A = 0x4A.
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0xa);
                    } else {
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0x14);
                    }
                    break;
                case 2:
                    // The notification is addressed to the current friend, with the id sent as its
                    // decimal string.
                    long friendid = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notification = new MngFriendNotification();
                    notification.setFriendInfo(selectedFriend);
                    notification.setNotify_type(1026);
                    HostC2CMethod.send(friendid + "", notification);
                    ChatFragmentNavigator.showChatAndToast("");
                    break;
            }
            if (allowSheet != null)
                allowSheet.dismiss();
            if (shareAllowSheet != null)
                shareAllowSheet.dismiss();
        }
    };

    /**
     * Serves denySheet, which offers positions 0 and 1 only. Position 1 moves masked 0x0A to 0x0B
     * and any other value to 0x15, the reverse of allowListener. Example: 0x54 becomes 0x40 | 0x15
     * = 0x55.
     */
    ItemClickListener denyListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object obj, int itemPosition) {
            switch (itemPosition) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putLong("friend_id", selectedFriend.getFriend_id());
                    bundle.putString("friend_alias_name", selectedFriend.getFriend_alias_name());
                    bundle.putInt("friend_flag", selectedFriend.getFriend_flag());
                    MainFragmentController.getInstance().chgFragment(ModifySubFriendNameFragment.class.getName(), bundle);
                    break;
                case 1:
                    if ((selectedFriend.getFriend_flag() & 0x3f) == 0xa) {
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0xb);
                    } else {
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0x15);
                    }
                    break;
                case 2:
                    long friendid = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notification = new MngFriendNotification();
                    notification.setFriendInfo(selectedFriend);
                    notification.setNotify_type(1026);
                    HostC2CMethod.send(friendid + "", notification);
                    ChatFragmentNavigator.showChatAndToast("");
                    break;
            }
            if (denySheet != null)
                denySheet.dismiss();
        }
    };

    /**
     * Serves selfSheet, whose only item besides cancel is rename at position 0.
     */
    ItemClickListener selfListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object obj, int itemPosition) {
            switch (itemPosition) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putLong("friend_id", selectedFriend.getFriend_id());
                    bundle.putString("friend_alias_name", selectedFriend.getFriend_alias_name());
                    bundle.putInt("friend_flag", selectedFriend.getFriend_flag());
                    MainFragmentController.getInstance().chgFragment(ModifySubFriendNameFragment.class.getName(), bundle);
                    break;
            }
            if (selfSheet != null) {
                selfSheet.dismiss();
            }
        }
    };

    /**
     * Serves friendSheet, which opens for rows whose masked flag is neither 0x0B nor 0x15.
     * Position 1 sets the flag as denyListener does and position 2 sends the 1026 notification.
     */
    ItemClickListener friendListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object obj, int itemPosition) {
            switch (itemPosition) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putLong("friend_id", selectedFriend.getFriend_id());
                    bundle.putString("friend_alias_name", selectedFriend.getFriend_alias_name());
                    bundle.putInt("friend_flag", selectedFriend.getFriend_flag());
                    MainFragmentController.getInstance().chgFragment(ModifySubFriendNameFragment.class.getName(), bundle);
                    break;
                case 1:
                    if ((selectedFriend.getFriend_flag() & 0x3f) == 0xa) {
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0xb);
                    } else {
                        updateFriendFlag(selectedFriend, (selectedFriend.getFriend_flag() & 0xffffffC0) | 0x15);
                    }
                    break;
                case 2://cancel share
                    long friendid = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notification = new MngFriendNotification();
                    notification.setFriendInfo(selectedFriend);
                    notification.setNotify_type(1026);
                    HostC2CMethod.send(friendid + "", notification);
                    ChatFragmentNavigator.showChatAndToast("");
                    break;
            }
            if (friendSheet != null)
                friendSheet.dismiss();
        }
    };

    /**
     * The new flag is written into selectedFriend itself before sending, so rebinding the row
     * shows it at once. The whole record goes out as a 1027 notification to the current friend.
     */
    private void updateFriendFlag(FriendInfo info, int type) {
        Log.e("sub", "type=" + type);
        long friendid = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        MngFriendNotification notification = new MngFriendNotification();
        selectedFriend.setFriend_flag(type);
        notification.setFriendInfo(selectedFriend);
        notification.setNotify_type(1027);
        HostC2CMethod.send(friendid + "", notification);
        ChatFragmentNavigator.showChatAndToast("");
    }


    @Override
    public void onShow() {
        super.onShow();
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<FriendInfo> friendInfos = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
                if (friendInfos == null) return;
                friends.clear();
                for (FriendInfo info : friendInfos) {
                    if (info.getFriend_id() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
                        selfFriends.clear();
                        selfFriends.add(info);
                        friendAdapter.setData(selfFriends);
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        if ((info.getFriend_flag() & 0x3f) == 0x32 || info.getFriend_id() == -2)
                            continue;
                        if (((info.getFriend_flag() & 0x3f) == 0x14 || (info.getFriend_flag() & 0x3f) == 0xA || (info.getFriend_flag() & 0x3f) == 11 || (info.getFriend_flag() & 0x3f) == 0x15)) {
                            friends.add(info);
                        }
                    }
                }
                inviteCountView.setText("" + friends.size());

                itemAdapter.notifyDataSetChanged();
            }
        });
    }
}
