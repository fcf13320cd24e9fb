/*
 * Shows one friend's page: a parallax header with the friend's avatar and name, a list of past
 * records for that friend, and buttons that open calls, the shop, messaging, health, location and
 * trajectory pages through MainFragmentController. initView builds the views and hands historyList
 * to historyAdapter. onShow then reloads the friend from the host, updates the name, clears this
 * friend's pending notice and calls refreshHistory, which refills historyList with date separator
 * rows and notifies the adapter. The send buttons store the friend id under curfriend in the
 * host's global map, and onStop, onShow and refreshHistory fall back to that key when the
 * inherited friend field is null. onStop drops this friend from the stored unread-message map, and
 * onActivityResult hands gallery results to the picker made by sendToTopic.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.adapter.VideoHistoryAdapter;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.MsgNotify;
import com.obmevo.plugin.substitute.entity.UnReadMsgBean;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.fragment3.HealthH5Fragment;
import com.obmevo.plugin.substitute.fragment3.LocationWebFragment;
import com.obmevo.plugin.substitute.fragment3.TrajectoryWebFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.ParallaxListView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterHistoryFragment extends ChatFragment {

    CircleImageView avatarView;
    ImageView headAvatarView;
    TextView nameView;
    ImageView moreButton;
    AvatarPicker messageSender;
    VideoHistoryAdapter historyAdapter;
    private ParallaxListView listView;
    private List<VideoHistory> historyList = new ArrayList<>();
    // experience (trial) friends may not use the messaging functions
    private boolean isExperience = false;

    /**
     * When friend is null this asks the controller to go back and returns the bare layout, with no
     * listeners and no historyAdapter. Otherwise it wires every view and creates the adapter that
     * refreshHistory later notifies.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View convertView = inflater.inflate(R.layout.fragment_master_history, container, false);
        if(friend==null){
            MainFragmentController.getInstance().chgFragment("back");
            return convertView;
        }
        // The host keeps experience friends in the global map under experienceList. A match on
        // friend id sets isExperience, which the picture, text and voice buttons check before they
        // send anything.
        List<FriendInfo> elist = (List<FriendInfo>)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
        int epic = indexOfFriend(elist, friend.getFriend_id());
        if(epic>=0){
            isExperience = true;
        }
        listView = (ParallaxListView) convertView.findViewById(R.id.lv_master_history);
        // The header is inflated without a parent so that it can be attached to the list as its
        // header view further down.
        View headView = View.inflate(getActivity(), R.layout.master_listview_item_headview, null);

        ((ImageView)convertView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        TextView back = (TextView) V.f(convertView, R.id.tv_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        avatarView = (CircleImageView) headView.findViewById(R.id.civ_master_item_photo);
        headAvatarView = (ImageView) headView.findViewById(R.id.iv_master_item_head);

        AvatarLoader.loadHeadBackground(headAvatarView, friend);
        AvatarLoader.loadAvatar(avatarView, friend);

        // Friend id -2 gets the fixed jgkf drawable on both the avatar and the header, overwriting
        // what AvatarLoader just set. The more button, the call button and the shop entry below
        // also branch on this id.
        if (friend.getFriend_id() == -2l) {
            avatarView.setImageResource(R.drawable.jgkf);
            headAvatarView.setImageResource(R.drawable.jgkf);
        }
        listView.addHeaderView(headView);
        // The adapter is given historyList itself, and refreshHistory edits that same list in
        // place and then notifies the adapter, so the field must never be reassigned.
        historyAdapter = new VideoHistoryAdapter(getOwner(), historyList);
        listView.setAdapter(historyAdapter);
        listView.setParallaxImageView(headAvatarView);
        TextView view = (TextView) convertView.findViewById(R.id.tv_master_history_head_bg);
        listView.setmHeadBg(view);

        moreButton = (ImageView) convertView.findViewById(R.id.iv_history_more);
        // The more button is hidden in yjh.device start mode and for id -2. The click handler
        // checks the id again, so a null or -2 friend never opens HistoryMoreFragment.
        if(PluginCommon.start_mode.equals("yjh.device")){
            moreButton.setVisibility(View.GONE);
        }
        if (friend.getFriend_id() == Long.valueOf("-2")) {
            moreButton.setVisibility(View.GONE);
        }
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend==null || friend.getFriend_id() == -2) {
                    return;
                }
                MainFragmentController.getInstance().chgFragment(HistoryMoreFragment.class.getName());
            }
        });
        nameView = (TextView) convertView.findViewById(R.id.tv_history_name);
        // The display name falls back from alias to user name to phone number. onShow repeats the
        // same order after it reloads the friend.
        String aName = friend.getFriend_alias_name();
        if (aName != null) {
            nameView.setText(aName);
        } else {
            String name = friend.getUser_name();
            if (name != null) {
                nameView.setText(name);
            } else {
                nameView.setText(friend.getUser_tel());
            }
        }

        RelativeLayout videoCallFriend = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_video);
        videoCallFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For id -2 the click calls CommonUtils.callKefu and stops. For any other friend
                // it first removes the serivcecall key from the global map, ignoring any
                // exception, and then passes friend to CommonUtils.selCallMod.
                if (friend.getFriend_id() == Long.valueOf("-2")) {
                    CommonUtils.callKefu();
                    return;
                }else{
                    try{
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("serivcecall");
                    }catch(Exception e){}
                }

                CommonUtils.selCallMod(friend);

            }
        });

        RelativeLayout jhShop = (RelativeLayout) convertView.findViewById(R.id.rl_master_shop_jh);
        // The shop entry is hidden for id -2. Otherwise a click opens WebShopFragment with the
        // friend's device serial number under deviceSN.
        if (friend.getFriend_id() == Long.valueOf("-2")) {
            jhShop.setVisibility(View.GONE);
        } else {
            jhShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("deviceSN", friend.getDevice_serial_num());
                    MainFragmentController.getInstance().chgFragment(WebShopFragment.class.getName(),data);
                }
            });
        }
        RelativeLayout sendPicLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_sharepic);
        sendPicLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture, text and voice buttons share one gate. A null topic_aboutme shows
                // canotsendmsg and stops, the friend id is stored under curfriend, and experience
                // friends get exp_can_not_use_function instead of sending. This button then opens
                // the gallery through sendToTopic, with topic_tome as the token.
                try {
                    String top = friend.getTopic_aboutme();
                    if (top == null) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());
                    if(isExperience==false){
                        String toSendToken = friend.getTopic_tome();
                        sendToTopic(toSendToken);
                    }else{
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
        RelativeLayout sendTxtLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_sendtxt);
        sendTxtLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String top = friend.getTopic_aboutme();
                    if (top == null) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());

                    if (isExperience == false) {
                        String toSendToken = friend.getTopic_tome();
                        // The text and voice buttons pass topic_tome to the next page through the
                        // global map under curToken, and they set it before switching fragments.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", toSendToken);
                        MainFragmentController.getInstance().chgFragment(SendTextFragment.class.getName());
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });

        RelativeLayout sendVoiceLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_sendvoice);
        sendVoiceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String top = friend.getTopic_aboutme();
                    if (top == null) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        return;
                    }

                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());
                    if (isExperience == false) {
                        String toSendToken = friend.getTopic_tome();
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", toSendToken);
                        MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName());
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
        RelativeLayout healthLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_health);
        healthLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(HealthH5Fragment.class.getName());
            }
        });
        RelativeLayout locationLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_location);
        locationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location and trajectory pages both get the friend id as a decimal string
                // under fId; for example, id 42 gives "42".
                Bundle data = new Bundle();
                data.putString("fId", "" + friend.getFriend_id());
                MainFragmentController.getInstance().chgFragment(LocationWebFragment.class.getName(), data);
            }
        });

        RelativeLayout traceLay = (RelativeLayout) convertView.findViewById(R.id.rl_master_history_trace);
        traceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("fId", "" + friend.getFriend_id());
                MainFragmentController.getInstance().chgFragment(TrajectoryWebFragment.class.getName(), data);
            }
        });
        return convertView;
    }

    /**
     * Reads the unread map, stored as JSON under the user's id followed by UnReadMsgBean (user 12
     * uses "12UnReadMsgBean"), removes this friend's entry and writes the map back. An empty
     * stored string skips parsing, and a null parse result is replaced by an empty map, so remove
     * never runs on null.
     */
    @Override
    public void onStop() {
        super.onStop();
        Map<Long, UnReadMsgBean> ulist = new HashMap<>();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type typeToken = new com.google.gson.reflect.TypeToken<Map<Long, UnReadMsgBean>>() {}.getType();
        String str = SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", "");
        if (!str.equals("")) {
            ulist = (Map<Long, UnReadMsgBean>) gson.fromJson(str, typeToken);
        }
        if (ulist == null) {
            ulist = new HashMap<Long, UnReadMsgBean>();
        }
        try {
            if (friend != null) {
                // When friend is null, the id a send button left under curfriend is removed
                // instead. Any failure here is printed and the map is still saved.
                ulist.remove(friend.getFriend_id());
            } else {
                Long curFid = (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                if (curFid != null) {
                    ulist.remove(curFid.longValue());
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        Log.e("sub", "remove=" + gson.toJson(ulist));
        //存进shp
        SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", gson.toJson(ulist));
    }

    /**
     * Each call replaces messageSender with a new AvatarPicker, so onActivityResult only reaches
     * the picker of the latest gallery launch. The token is set before the gallery opens.
     */
    public void sendToTopic(String toSendToken) {
        messageSender = new AvatarPicker(getOwner(), null);
        messageSender.setToken(toSendToken);
        messageSender.launchGallery(StringResolver.getString(R.string.send_image));
    }

    /**
     * Every activity result goes to the current picker, which is left to match the request code
     * itself. Before the first sendToTopic call there is no picker, so results are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (messageSender != null)
            messageSender.onGalleryResult(requestCode, resultCode, data);
    }

    /**
     * Runs each time the page is shown, in this order: refresh friend, update the name, trim the
     * notification string, rebuild the list. refreshHistory runs last because it may fill a null
     * friend from curfriend or leave the page.
     */
    @Override
    public void onShow() {
        super.onShow();
        if(friend!=null){
            // friend is the copy read when the page was made; the stored one has the rename
            FriendInfo stored = SdkInterfaceManager.getHostApplicationItf().get_friendById(friend.getFriend_id());
            if (stored != null) {
                friend = stored;
            }
            String aName = friend.getFriend_alias_name();
            if (aName != null) {
                nameView.setText(aName);
            } else {
                String name = friend.getUser_name();
                if (name != null) {
                    nameView.setText(name);
                } else {
                    nameView.setText(friend.getUser_tel());
                }
            }
        }
        // msgNotify holds JSON entries, each followed by a semicolon. The entry whose receiver is
        // this user and whose sender is this friend is cut out, so with "A;B;" and B matching, the
        // stored string becomes "A;".
        String msgNotify = SdkPreferenceUtil.getInstance().getString("msgNotify", "");
        if (!TextUtils.isEmpty(msgNotify)) {
            MsgNotify m = new MsgNotify();
            m.setRevUID(String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getId()));
            // If friend is null, getFriend_id throws and the catch uses the id stored under
            // curfriend as the sender instead.
            try {
                m.setSenderUID(String.valueOf(friend.getFriend_id()));
            } catch (Exception e) {
                long w = (Long)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                Log.e("sub","error uid="+w);
                m.setSenderUID(""+w);
            }
            String j = JsonUtils.objectToJson(m);
            if (msgNotify.contains("" + j)) {
                String replace = msgNotify.replace(j + ";", "");
                SdkPreferenceUtil.getInstance().setString("msgNotify", replace);
            }

        }

        refreshHistory();
    }
    /**
     * Clears historyList and rebuilds it from the host's history for friend, read from the
     * database named after the identity plus ".db". A null friend is looked up by curfriend; with
     * no id or no match the controller goes back and the list stays empty.
     */
    public void refreshHistory() {
        historyList.clear();
        if(friend ==null){
            Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
            if(obj==null){
                MainFragmentController.getInstance().chgFragment("back");
                return;
            }
            long fid = (Long) obj;
            friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(fid);
        }
        if (friend == null) {
            MainFragmentController.getInstance().chgFragment("back");
            return;
        }
        List<VideoHistory> videoHistories = SdkInterfaceManager.getHostApplicationItf().getHistoryById(getOwner(), SdkPreferenceUtil.getInstance().getIdentity() + ".db", "" + friend.getFriend_id());
        // tmpDate0 starts at the current time, so records from today get no separator. When a
        // record's day differs from tmpDate0's day, a type 2 row showing that date in the
        // date_format pattern goes in before it and tmpDate0 moves to that record. Records from
        // the same day that follow directly then add no row. A time that fails to parse is
        // printed, and its record is still added without a separator.
        Date tmpDate0 = new Date();
        for (int i = 0; i < videoHistories.size(); i++) {
            VideoHistory vi = videoHistories.get(i);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = formatter.parse(vi.getTime());
                SimpleDateFormat formatterTmp2 = new SimpleDateFormat("yyyy-MM-dd");
                String s1 = formatterTmp2.format(date);
                String s2 = formatterTmp2.format(tmpDate0);
                // insert a date separator row when the day changes
                if (!s1.equalsIgnoreCase(s2)) {
                    VideoHistory v0 = new VideoHistory();
                    v0.setMsg_type(2);
                    SimpleDateFormat format2 = new SimpleDateFormat(StringResolver.getString(R.string.date_format));
                    v0.setTime(format2.format(date));
                    historyList.add(v0);
                    tmpDate0 = date;
                }
            }catch(Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            historyList.add(vi);
        }
        historyAdapter.notifyDataSetChanged();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    /**
     * Returns the position of the first entry with the given id, or -1 for a null, empty or
     * unmatched list. For ids [5, 9] and fid 9, pos goes to 0 and then 1, and 1 is returned.
     */
    private int indexOfFriend(List<FriendInfo> list, long fid) {
        int pos = -1;
        if (list == null || list.size() <= 0) {
            return pos;
        }
        for (FriendInfo finfo : list) {
            pos++;
            if (finfo.getFriend_id() == fid) {
                return pos;
            }
        }
        return -1;
    }
    @Override
    public String getRealName() {
        return "History";
    }
}
