package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.CheckNotification;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.FriendPagerAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.PeopleInfoApp;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.MsgNotify;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.NotifyFragment;
import com.obmevo.plugin.substitute.fragment3.ShopFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.PagerContainer;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts itself into the host global map under contactview in initView and removes that entry in
 * onDestroy; the list-refresh entry points changeListOnly, refreshMystatus and
 * refreshMystatusforce are overrides.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener, ContactListUIItf {

    PagerContainer pagerContainer;
    ViewPager viewPager;
    private ListView contactListView;

    /**
     * One adapter serves both modes: it backs the pager and is also given the contact ListView
     * through setupListView, so cards and list show the same friendList.
     */
    FriendPagerAdapter contactAdapter;
    CircleImageView myPhoto;
    /**
     * Replaced on each openImageSender call and kept so onActivityResult can forward the gallery
     * result; null until the first call.
     */
    AvatarPicker imageSender;

    /**
     * Badge text and icon are switched together by setTipVisible; the icon opens NotifyFragment.
     */
    TextView newMessageTip;
    ImageView messageIcon;

    private TextView moreText;
    private TextView serviceAppText;

    /**
     * Backdrop behind the pager, visible in card mode and gone in list mode.
     */
    private View vpBg;

    /**
     * Full-screen backdrop inside the popup; tapping it closes the popup, and onClick sets its
     * alpha to 0.1 in card mode or 0.4 in list mode.
     */
    private View bgView;

    /**
     * Anchor the popup is centred on, and the header whose background colour follows the display
     * mode.
     */
    private RelativeLayout viewPagerContainer;

    private RelativeLayout listBgLayout;

    /**
     * Both are built once in initMorePopup; bgView, moreListView and morePopup stay null until
     * then.
     */
    private ListView moreListView;
    private PopupWindow morePopup;


    /**
     * Set by updateTipState when the preference keyed by the own user id is non-empty.
     */
    private boolean hasNewMessage;


    /**
     * Preference file ContactShowMode; its showMode key holds "card" or "list" and is rewritten
     * each time the mode is toggled.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Time of the last request accepted by updateContactList; while it is 0, refreshMystatus skips
     * its current-fragment check, and refreshMystatusforce resets it to 0.
     */
    long lastUpdateTime = 0;
    /**
     * Counts logo taps for the log-upload gesture, together with lastClickTime.
     */
    int clickCount = 0;

    /**
     * Filtered, ordered friends handed to contactAdapter; friendListCallback, changeListOnly and
     * the offline branch of refreshMystatus clear it and refill it in place.
     */
    List<FriendInfo> friendList = new ArrayList<FriendInfo>();

    long lastClickTime = 0;
    /**
     * Lets the online branch of refreshMystatus load the avatar on its first run only.
     */
    private boolean firstRefresh = true;

    @Override
    public String getRealName() {
        return "Contact";
    }

    /**
     * Inflates the layout, wires the header controls, registers this fragment in the host map,
     * sets up the pager and popup, then applies the saved display mode. The mode must be read from
     * preferences before initMorePopup, because the popup picks its icon set from showMode;
     * showCardMode or showListMode runs after it because both style moreListView, which
     * initMorePopup creates.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_master_contact,
                container, false);


        pagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        vpBg = view.findViewById(R.id.view_vp_bg);
        contactListView = (ListView) view.findViewById(R.id.lv_contact);
        viewPagerContainer= (RelativeLayout) view.findViewById(R.id.viewPagerContainer);
        listBgLayout= (RelativeLayout) view.findViewById(R.id.rl_lv_bg);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        serviceAppText=(TextView) view.findViewById(R.id.tv_master_service_app);
        // Only when the UI language is English does the More label switch to the bundled font
        // asset.
        if (CommonUtils.isEnLanguage()){
            Typeface typeFace=Typeface.createFromAsset(getOwner().getAssets(),"fonts/SegoeUI-Regular.ttf");
            moreText.setTypeface(typeFace);
        }
        moreText.setOnClickListener(this);
        // Dropping experienceList here means the next updateContactList requests the experience
        // entries again, as long as the getexperiencexjb preference is still "true".
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");

        myPhoto = (CircleImageView) view.findViewById(R.id.civ_master_contact_myphoto);

        myPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MasterSettingFragment2.class.getName());
            }
        });

        ImageView appLogo = (ImageView) view.findViewById(R.id.iv_master_contact_logo);
        appLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap more than 10 s after the previous one restarts the count at 1, otherwise
                // it adds one. Once clickCount is 3, the next tap takes the else branch whatever
                // its timing, clears the state and asks the host to upload its log. Example: taps
                // at 0 s, 2 s and 4 s give counts 1, 2, 3; a fourth tap at 5 s or at 60 s triggers
                // the upload.
                if (clickCount < 3) {
                    long nowTime = System.currentTimeMillis();

                    if (nowTime - lastClickTime > 10000) {
                        clickCount = 1;
                    } else {
                        clickCount++;
                    }
                    lastClickTime = nowTime;
                } else {
                    clickCount = 0;
                    lastClickTime = 0;
                    SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_logcat));
                    //上传日志
                    SdkInterfaceManager.getHostApplicationItf().uploadLog();
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.upload_logcat_started));
                }
            }
        });

        messageIcon = (ImageView) view.findViewById(R.id.iv_master_contact_message);

        messageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(NotifyFragment.class.getName());

            }
        });

        newMessageTip = (TextView) view
                .findViewById(R.id.tv_master_contact_newmessage);
        // friendList is still empty here, so only the stored message entry for the own user can
        // turn the badge on.
        updateTipState(0);


        viewPager = pagerContainer.getViewPager();
        // The adapter starts with null data and a reference to this fragment; the offscreen limit
        // equals the page count so every card stays built, and it is reapplied whenever the list
        // changes.
        contactAdapter = new FriendPagerAdapter(null, this);
        viewPager.setAdapter(contactAdapter);
        viewPager.setOffscreenPageLimit(contactAdapter.getCount());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        // Lets neighbouring cards draw outside the pager's bounds, which together with the page
        // margin shows the edges of adjacent cards.
        viewPager.setClipChildren(false);
        prefs=SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("ContactShowMode",Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();

        // Defaults to card mode when nothing has been saved yet.
        showMode=prefs.getString("showMode",cardMode);
        initMorePopup();
        if (showMode.equals(cardMode)){
            showCardMode();
        }else {
            showListMode();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The badge shows if either check passes: some current friend has a pending entry inside the
     * msgNotify preference, or the preference keyed by the own user id is non-empty. For each
     * friend it serialises a MsgNotify with sender = friend id and receiver = own id and looks for
     * that JSON text as a substring of the stored string, so a match needs JsonUtils to produce
     * the same field order and formatting as the stored entries. get_me() must return a user here.
     */
    public void updateTipState(int isFriendListReady) {
        String tmpMsgNotift = SdkPreferenceUtil.getInstance().getString("msgNotify", "");
        boolean hasRevFriendConfirm = false;

        List<FriendInfo> tmpUserList = friendList;

        // The scan is skipped when friendList is empty or nothing is stored, and it stops at the
        // first match.
        if (tmpUserList != null
                && tmpUserList.size() > 0 && (!TextUtils.isEmpty(tmpMsgNotift))) {
            // 每次判断是否有添加联系人消息
            for (FriendInfo fInfo : tmpUserList) {
                MsgNotify item = new MsgNotify();
                item.setSenderUID(String.valueOf(fInfo.getFriend_id()));
                item.setRevUID(String.valueOf(SdkInterfaceManager
                        .getHostApplicationItf().get_me().getId()));
                if (tmpMsgNotift.contains(JsonUtils.objectToJson(item))) {
                    hasRevFriendConfirm = true;
                    break;
                }
            }
        }

        hasNewMessage = !TextUtils.isEmpty(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager
                .getHostApplicationItf().get_me().getId() + "", ""));

        setTipVisible(hasRevFriendConfirm || hasNewMessage);

    }

    /**
     * Stores the decision under needShowTip in the global map even when nothing changes on screen.
     * The icon's visibility stands for the current state, so views are touched only when it
     * differs; the icon is made unclickable while hidden.
     */
    private void setTipVisible(boolean visible) {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", visible);
        if (visible) {
            if (messageIcon.getVisibility() != View.VISIBLE) {
                newMessageTip.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setClickable(true);
            }
        } else {
            if (messageIcon.getVisibility() != View.GONE) {
                newMessageTip.setVisibility(View.GONE);
                messageIcon.setVisibility(View.GONE);
                messageIcon.setClickable(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
    }

    /**
     * Order: avatar, badge, refreshMystatus (location and contact list), plugin-version check,
     * upload of the own plugin version, then the app_start_complete flag.
     */
    @Override
    public void onShow() {
        super.onShow();


        AvatarLoader.loadAvatar(myPhoto, SdkInterfaceManager.getHostApplicationItf().get_me());
        // needShowTip is used here only to hide the badge; a stored true leaves the views as they
        // are, and showing is done by updateTipState and the list code.
        Object showTipObj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needShowTip");
        if (showTipObj != null) {
            boolean needShow = ((Boolean) showTipObj);
            if (!needShow) {
                setTipVisible(needShow);
            }
        }
        refreshMystatus();

        Object update_canceled = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("update_canceled");

        // While update_canceled is absent, each onShow asks the host to run check_plugin_version
        // with tipHandler, whose what == 1 message opens the update dialog; iCheckPlugin is then
        // set to false.
        if (update_canceled == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.phone_version_detection));
            SdkInterfaceManager.getHostApplicationItf().hostMethod(
                    "check_plugin_version", null, tipHandler);
            SdkInterfaceManager
                    .getHostApplicationItf()
                    .getGlobalMap()
                    .put("iCheckPlugin",
                            false);

        }

        // Both outcomes of the version upload end with ChatFragmentNavigator.hideChat; success
        // also writes a log line.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String json) {
                SdkInterfaceManager.getHostApplicationItf().addlog(
                        "Update Plugin_version Suc");
                ChatFragmentNavigator.hideChat();
            }

            @Override
            public void onError(int iReason) {
                ChatFragmentNavigator.hideChat();
            }
        };

        UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();

        if (userInfo != null) {
            Log.e("sub", "maintopic=" + userInfo.getTopic_tome());
            Log.i("sub", "userInfo.getPlugin_version()=" + userInfo.getPlugin_version());
            // Sends /app/user/update when the plugin version is missing or differs from the
            // hard-coded string, after writing that string into the user object first.
            if (userInfo.getPlugin_version() == null || !userInfo.getPlugin_version().equals("1.2.200220a")) {
                userInfo.setPlugin_version("1.2.200220a");
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update",
                        "userinfo", userInfo, callback);
            }
        }
        // Set to "1" on every onShow, not only the first.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");
    }


    /**
     * Fixed strings saved to preferences; showMode starts as listMode but initView replaces it
     * from preferences before any row is bound.
     */
    private final String cardMode = "card";
    private final String listMode = "list";
    private String showMode = listMode;
    /**
     * Parallel lists for the popup rows: entry i of each describes row i, so every add to one
     * needs the matching add to the other under the same conditions. moreAdapter is given
     * moreIcons as its data.
     */
    private List<Integer> moreIcons = new ArrayList<Integer>();
    private List<String> moreTexts = new ArrayList<String>();
    /**
     * Binding reads the label from moreTexts by row position, so moreTexts needs at least as many
     * entries as moreIcons.
     */
    private CommonAdapter<Integer> moreAdapter = new CommonAdapter<Integer>(getOwner(), moreIcons, R.layout.item_master_more) {
        @Override
        public void convert(ViewHolder holder, Integer item) {
            bindMoreItem(holder, item);
        }


        // Text colour and row shape follow showMode: white drawables in card mode, gray in list
        // mode; row 0 gets the top shape, the last row the bottom shape, the rest the centre
        // shape. With a single row, position 0 is checked first, so it gets the top shape.
        public void bindMoreItem(final ViewHolder holder, final Integer iconId) {
            ImageView icon = (ImageView) holder.getItemView().findViewById(R.id.iv_item_icon);
            TextView describe = (TextView) holder.getItemView().findViewById(R.id.tv_item_describe);
            describe.setText(moreTexts.get(holder.getPosition()));
            icon.setImageResource(iconId);
            if (showMode.equals(cardMode)) {
                describe.setTextColor(getOwner().getResources().getColor(R.color.title_bg));
            } else {
                describe.setTextColor(getOwner().getResources().getColor(R.color.title_bg_list));
            }


            View itemView = holder.getItemView();
            if (holder.getPosition() == 0) {
                itemView.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_top_style : R.drawable.pop_gray_top_style);
            } else if (holder.getPosition() == moreIcons.size() - 1) {
                itemView.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_bottom_style : R.drawable.pop_gray_bottom_style);
            } else {
                itemView.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_center_style : R.drawable.pop_gray_center_style);
            }

        }


    };


    /**
     * Receives the /app/relation/getfriend reply, both from updateContactList and at the end of
     * the experience chain.
     */
    ResultCallback friendListCallback = new ResultCallback() {

        @Override
        public void processMessage(String json) {
            // Replies that arrive after isFinished() reports true change nothing.
            if (isFinished()) {
                return;
            }

            // The host's previous list is used to carry each friend's online and device status
            // across by matching friend id; it must be non-null when the reply has entries.
            List<FriendInfo> mUserInfoList = SdkInterfaceManager.getHostApplicationItf().get_friendList();
            if (json != null) {
                FriendListResult resultList = JsonUtils.jsonToBean(json,
                        FriendListResult.class);
                List<FriendInfo> tmpList = resultList.getFriendlst();
                if (tmpList != null && tmpList.size() == 0) {
                    List<FriendInfo> list = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .get("experienceList");
                }
                // fnum counts entries whose whole flag is 30; it decides below whether the badge
                // is forced on.
                friendList.clear();
                int fnum = 0;
                if (tmpList != null && tmpList.size() > 0) {
                    for (FriendInfo item : tmpList) {
                        // Linear search for each friend, so n friends against m cached entries
                        // cost up to n times m comparisons; the first id match wins.
                        for (FriendInfo item2 : mUserInfoList) {
                            if (item2.getFriend_id() == item.getFriend_id()) {
                                item.setUser_online(item2.getUser_online());
                                item.setDev_status(item2.getDev_status());
                                break;
                            }
                        }

                        // Friends with a topic get a notify message of type 1012, carrying the own
                        // version, id and topics, sent to their topic, and their id is added to
                        // the host's offline list; friends without a topic are given user_online 1
                        // directly.
                        if (item.getTopic_tome() != null && !item.getTopic_tome().isEmpty()) {
                            CheckOLNotification cmd = new CheckOLNotification();
                            cmd.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                            cmd.setNotify_type(1012);
                            cmd.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                            cmd.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            cmd.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(item.getTopic_tome(), cmd);
                            SdkInterfaceManager.getHostApplicationItf().addOfflineList(item.getFriend_id() + "");
                        } else {
                            item.setUser_online(1);
                        }

                        // Only entries whose low six flag bits equal 10 and whose user_type is not
                        // 1 are shown. An entry with the own phone number or with flag bit 64 set
                        // is inserted at index 0, others are appended. Example: flag 74 (64 + 10)
                        // passes, since 74 & 63 = 10, and goes to the front; flag 10 with another
                        // phone is appended; flag 30 is left out. Several front entries end up in
                        // reverse order of arrival.
                        if ((item.getFriend_flag() & 0x003F) == 10 && item.getUser_type() != 1) {
                            //自己放在第一位
                            if ((item.getUser_tel() == null || !item.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) && (item.getFriend_flag() & 64) <= 0) {

                                friendList.add(item);

                            } else {
                                friendList.add(0, item);
                            }

                        }

                        // Compares the whole flag with 30; changeListOnly compares the low six
                        // bits instead, so a flag of 94 (64 + 30) counts there but not here.
                        if (item.getFriend_flag() == 30) {
                            fnum++;
                        }

                    }
                }

                // The host receives the unfiltered reply list and a 5000 ms offline timer; an
                // exception here is printed and the UI update below still runs.
                try {
                    SdkInterfaceManager.getHostApplicationItf().set_friendList(tmpList);
                    SdkInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A flag-30 entry forces the badge on, playing the tip sound once if
                // revAddFriendMsg was true and removing that key. Otherwise updateTipState
                // recomputes from preferences, and since it runs after the rebuild it scans the
                // new friendList.
                if (fnum != 0) {
                    Object newFriend = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("revAddFriendMsg");
                    if (newFriend != null && (boolean) newFriend) {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("revAddFriendMsg");
                        SdkInterfaceManager.getHostApplicationItf().playTipSound();
                    }
                    setTipVisible(true);
                } else {
                    updateTipState(0);
                }

                contactAdapter.updateFriends(friendList);
                contactAdapter.notifyDataSetChanged();

                // The list view setup is skipped when the raw reply text is exactly "[]".
                if (!json.equals("[]")) {
                    contactAdapter.setupListView(contactListView);
                }
                viewPager.setOffscreenPageLimit(contactAdapter.getCount());

                // When showNewBindFriend (set by markNewBindFriend) and bindTopic are both in the
                // map, the pager jumps to the first friend whose topic equals bindTopic; both keys
                // are removed whether or not a friend matched.
                Object bindTopicObj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic");
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("showNewBindFriend") != null && bindTopicObj != null) {

                    String topic = (String) bindTopicObj;
                    for (FriendInfo topicItem : friendList) {
                        if (topicItem != null && !TextUtils.isEmpty(topicItem.getTopic_tome()) && topicItem.getTopic_tome().equals(topic)) {
                            int tIndex = friendList.indexOf(topicItem);
                            viewPager.setCurrentItem(tIndex);

                            break;
                        }
                    }

                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bindTopic");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("showNewBindFriend");
                }
            }
            // Runs for every reply that is not discarded by isFinished, including a null one.
            SdkInterfaceManager.getHostNetItf().startReconnect(false);
            Log.w("sub", "更新联系人成功");
        }

        // Codes 9, 4 and 12 stop here; any other code reruns onShow after 200 ms, which starts the
        // whole refresh path again.
        @Override
        public void onError(int iReason) {
            Log.e("sub", "GET_FRIEND_URL:" + iReason);
            if (iReason != 9 && iReason != 4
                    && iReason != 12
                    ) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onShow();

                    }
                }, 200);
            }

        }

    };

    /**
     * First step of the experience chain: once /app/testconnect answers, it requests
     * /app/getexperiencexjb, whose reply goes to experienceHandlerCallback.
     */
    ResultCallback experienceCallback = new ResultCallback() {

        @Override
        public void processMessage(String json) {
            if (isFinished()) {
                return;
            }
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceHandlerCallback);
        }


        // Same retry rule as friendListCallback: codes 9, 4 and 12 stop, anything else reruns
        // onShow after 200 ms.
        @Override
        public void onError(int iReason) {

            if (iReason != 9 && iReason != 4
                    && iReason != 12
                    ) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onShow();

                    }
                }, 200);
            }

        }

    };

    ResultCallback experienceHandlerCallback = new ResultCallback() {

        // A null reply ends the chain without any friend-list request.
        @Override
        public void processMessage(String json) {

            Log.e("sub", "experienceHander=" + json);
            if (isFinished()) {
                return;
            }
            if (json != null) {
                FriendListResult resultList = JsonUtils.jsonToBean(json,
                        FriendListResult.class);
                List<FriendInfo> tmpList = resultList.getFriendlst();
                if (tmpList != null && tmpList.size() > 0) {
                    // Entry 0 gets the exp_user string and entry i (i at least 1) gets that string
                    // followed by i + 1, so three entries with a label X become X, X2, X3. Each
                    // also gets friend_flag 10 and an empty phone, so it passes the display filter
                    // and is not sorted to the front as the own entry.
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (i == 0) {
                            tmpList.get(i).setUser_name(StringResolver.getString(R.string.exp_user));
                        } else {
                            tmpList.get(i).setUser_name(StringResolver.getString(R.string.exp_user) + (i + 1));
                        }
                        tmpList.get(i).setFriend_flag(10);
                        tmpList.get(i).setUser_tel("");
                    }
                    // Cached only when the reply has entries; an empty reply leaves experienceList
                    // absent, so the next updateContactList runs this chain again.
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", tmpList);

                }
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
            }

        }

        // Same retry rule: codes 9, 4 and 12 stop, anything else reruns onShow after 200 ms.
        @Override
        public void onError(int iReason) {

            Log.e("sub", "experienceHanderonError=" + iReason);

            if (iReason != 9 && iReason != 4
                    && iReason != 12
                    ) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onShow();

                    }
                }, 200);
            }

        }

    };

    /**
     * Keeps the update dialog to at most one showing for the fragment's lifetime, however often
     * the version check reports what == 1.
     */
    private boolean updateDialogShown = false;
    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment.
     */
    Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !updateDialogShown) {
                updateDialogShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                builder.setTitle(StringResolver.getString(R.string.yjh_warning));
                builder.setMessage(StringResolver.getString(R.string.find_new_version));

                builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.cancel_update_plugin));
                        dialog.dismiss();
                    }
                });
                // Confirming asks the host to run check_plugin_update, then toasts and logs;
                // cancelling only logs.
                builder.setPositiveButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        SdkInterfaceManager.getHostApplicationItf().hostMethod(
                                "check_plugin_update", null, null);
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.download_plugin));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.download_plugin));

                    }
                });

                builder.show();
            }

        }

    };


    /**
     * Once a request has been made (lastUpdateTime non-zero), it returns at once unless
     * MainFragmentController's currentTag is this class's name. It then requests the location and
     * branches on the own user's online value: 1 marks all friends offline and rebuilds the list
     * from the host cache with no server call; any other value fetches from the server through
     * updateContactList.
     */
    @Override
    public void refreshMystatus() {

        if (lastUpdateTime != 0) {
            if (MainFragmentController.getInstance().currentTag == null
                    || !MainFragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                return;
            }
        }
        try {
            SdkInterfaceManager.getHostApplicationItf().hostMethod("doMyLoc", "", new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    // The location reply carries "lat;lon" text split on ';'. Example:
                    // "31.2;121.5" uploads 31.2 and 121.5; text without ';' throws an index
                    // exception that is caught and printed, so nothing is uploaded.
                    if (msg.what == 11111) {

                        try {
                            String lat = ((String) msg.obj).split(";")[0];
                            String lon = ((String) msg.obj).split(";")[1];
                            Log.e("sub", "Latitude=" + lat + ",Longitude=" + lon);
                            C2SMethod.uploadLocation(Double.valueOf(lat), Double.valueOf(lon));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Returning false lets the Handler's own handleMessage run after this
                    // callback.
                    return false;
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // get_me() is checked for null here, but the online branch below calls it again without a
        // check.
        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
            Log.e("sub", "（离线）");
            SdkInterfaceManager.getHostApplicationItf().setAllFriendOffline();

            // The rebuild is posted to the UI thread because it touches the adapter and views.
            getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    List<FriendInfo> mUserInfoList = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                    friendList.clear();
                    for (FriendInfo item : mUserInfoList) {
                        // Same filter as friendListCallback but without reordering, so the own and
                        // bit-64 entries keep their cached positions.
                        if ((item.getFriend_flag() & 0x003F) == 10 && item.getUser_type() != 1) {
                            friendList.add(item);
                        }
                    }

                    contactAdapter.updateFriends(friendList);
                    contactAdapter.notifyDataSetChanged();
                    contactAdapter.setupListView(contactListView);
                    viewPager.setOffscreenPageLimit(contactAdapter.getCount());
                }
            });

        } else {
            Log.e("sub", "（在线）");

            if (firstRefresh) {
                firstRefresh = false;
                AvatarLoader.loadAvatar(myPhoto, SdkInterfaceManager.getHostApplicationItf().get_me());
            }

            // Subject to the 200 ms throttle in updateContactList.
            updateContactList();


            CommonUtils.showOrHideNetTips(false);
            // Only user categories 3 and 4 fetch the people info that labels serviceAppText.
            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==3||SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo",null, null, new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        // The label is the people name when non-null, else the service_app string;
                        // a non-empty merchant name is appended after '-', so names A and B give
                        // "A-B". On error the view is shown with whatever text it already had.
                        PeopleInfoApp info=JsonUtils.jsonToBean(result,PeopleInfoApp.class);
                        String serviceAppName=StringResolver.getString(R.string.service_app);
                        if (info.getPpl_name()!=null){
                            serviceAppName=info.getPpl_name();
                        }
                        if (info.getPpl_merchant_info()!=null&&!info.getPpl_merchant_info().equals("")&&info.getPpl_merchant_info().getPpl_name()!=null&&!info.getPpl_merchant_info().getPpl_name().equals("")){
                            serviceAppName+="-"+info.getPpl_merchant_info().getPpl_name();
                        }
                        serviceAppText.setText(serviceAppName);
                        serviceAppText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(int error) {
                            serviceAppText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

    }

    /**
     * The pager jump in friendListCallback also needs bindTopic in the global map. If
     * updateContactList is throttled, nothing is fetched now and the key waits for the next
     * friend-list reply.
     */
    public void markNewBindFriend() {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("showNewBindFriend", "1");
        updateContactList();
    }

    /**
     * Rebuilds friendList from the host's cached list with the same filter and ordering as
     * friendListCallback, without any request, then updates the badge and both views.
     */
    @Override
    public void changeListOnly() {

        List<FriendInfo> mUserInfoList = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        friendList.clear();
        int fnum = 0;
        for (FriendInfo item : mUserInfoList) {
            if ((item.getFriend_flag() & 0x003F) == 10 && item.getUser_type() != 1) {

                //自己放在第一位
                if ((item.getUser_tel() == null || !item.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) && (item.getFriend_flag() & 64) <= 0) {

                    friendList.add(item);

                } else {
                    friendList.add(0, item);
                }
            }

            if ((item.getFriend_flag() & 0x003F) == 30) {
                fnum++;
            }
        }

        if (fnum != 0) {
            setTipVisible(true);
        } else {
            updateTipState(0);
        }


        contactAdapter.updateFriends(friendList);
        contactAdapter.notifyDataSetChanged();
        contactAdapter.setupListView(contactListView);
        viewPager.setOffscreenPageLimit(contactAdapter.getCount());

    }

    /**
     * Resetting to 0 skips the current-fragment check in refreshMystatus and makes the 200 ms
     * throttle in updateContactList pass, since now minus 0 is always at least 200.
     */
    @Override
    public void refreshMystatusforce() {
        lastUpdateTime = 0;
        refreshMystatus();
    }


    /**
     * A call within 200 ms of the last accepted one returns without doing anything and does not
     * move the timestamp. Example: calls at 1000, 1150 and 1250 ms send requests at 1000 and 1250
     * only, because 1150 is 150 ms after 1000 and 1250 is 250 ms after it.
     */
    private void updateContactList() {

        long nowTime = System.currentTimeMillis();
        if (nowTime - lastUpdateTime < 200)
            return;
        lastUpdateTime = nowTime;
        Log.w("联系人列表界面", "更新联系人");
        SdkInterfaceManager.getHostApplicationItf().addlog("updateListView");
        // The experience chain runs while the getexperiencexjb preference is "true" (the default
        // when unset) and no experienceList is cached; it ends in a friend-list request but does
        // not request the operator list.
        if (SdkPreferenceUtil.getInstance().getString("getexperiencexjb", "true").equals("true") && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList") == null) {
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, experienceCallback);
        } else {


            SdkInterfaceManager.getHostNetItf().c2s_cmd(
                    "/app/relation/getfriend", null, null, friendListCallback);

            // For each operator with a topic, sends a notify message of type 1104 carrying that
            // topic to that same topic; errors are ignored.
            SdkInterfaceManager.getHostNetItf().c2s_cmd(
                    "/app/user/getoperatorlist", null, null, new ResultCallback() {

                        @Override
                        public void processMessage(String json) {
                            if (json != null) {
                                FriendListResult resultList = JsonUtils.jsonToBean(json,
                                        FriendListResult.class);
                                List<FriendInfo> tmpList = resultList.getFriendlst();
                                for (FriendInfo item : tmpList) {
                                    if (item.getTopic_tome() != null) {
                                        CheckNotification cmd = new CheckNotification();
                                        cmd.setNotify_type(1104);
                                        cmd.setTopic_tome(item.getTopic_tome());
                                        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(item.getTopic_tome(), cmd);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int iReason) {

                        }

                    });

        }

    }


    /**
     * Each call makes a new picker with the given uid as token and opens the gallery titled with
     * the send_image string.
     */
    public void openImageSender(String uid) {
        imageSender = new AvatarPicker(getOwner(), null);
        imageSender.setToken(uid);
        imageSender.launchGallery(StringResolver.getString(R.string.send_image));
    }

    /**
     * Every result goes to the latest picker, whatever the request code; onGalleryResult receives
     * the code to match.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imageSender != null)
            imageSender.onGalleryResult(requestCode, resultCode, data);
    }

    /**
     * Builds the popup once, guarded by morePopup being null. Rows in order: toggle mode, add
     * contact, the call_tyj row when face2face is off, the call-service row when nocallservice is
     * off and the user's service_provider_flag is not 1 and category is not 2, then a store row
     * (category 0 or 1 with bind_type 1) or a work-order row (category 3 or 4), each only when
     * noshop is off.
     */
    private void initMorePopup() {
        if (morePopup == null) {
            View popView = LayoutInflater.from(MainFragmentController.getInstance().getOwner()).inflate(R.layout.pop_contact_more,null);
            moreListView= (ListView) popView.findViewById(R.id.lv_master_more);
            // Card mode uses the black icon set and list mode the other; both branches add icons
            // under the same conditions as the text list below, keeping the lists aligned.
            if (showMode.equals(cardMode)){
                moreIcons.add(R.drawable.change_show_way_black);
                moreIcons.add(R.drawable.add_more_black);
                if (!QMCoreApi.judgeFunction("face2face"))
                    moreIcons.add(R.drawable.call);
                if (!QMCoreApi.judgeFunction("nocallservice") && SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                    moreIcons.add(R.drawable.call);

            }else {
                moreIcons.add(R.drawable.change_show_way);
                moreIcons.add(R.drawable.add_more);
                if (!QMCoreApi.judgeFunction("face2face"))
                    moreIcons.add(R.drawable.call_2);
                if (!QMCoreApi.judgeFunction("nocallservice")&& SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                    moreIcons.add(R.drawable.call_2);

            }
            moreTexts.add(StringResolver.getString(R.string.toggle_display_mode));
            moreTexts.add(StringResolver.getString(R.string.add_contact));
            if (!QMCoreApi.judgeFunction("face2face"))
                moreTexts.add(StringResolver.getString(R.string.call_tyj));
            if (!QMCoreApi.judgeFunction("nocallservice")&& SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                moreTexts.add(StringResolver.getString(R.string.callservice));

            bgView=popView.findViewById(R.id.view_bg);

            Log.e("sub", "getService_provider_flag=" + SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + ";bindType=" + SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type()+";category="+SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category());
            final UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
            Log.e("sub", "userInfo.getUser_category()=" + me.getUser_category());
            // The else-if belongs to the inner if, so neither the store row nor the work-order row
            // is added when me is null.
            if (me != null)
                if (((me.getUser_category() == 1)||me.getUser_category() == 0)&& me.getBind_type()==1){
                    if (!CommonUtils.judgeFunction("noshop")){
                        addIconByMode(R.drawable.shop_black,R.drawable.sub_contact_shop);
                        moreTexts.add(StringResolver.getString(R.string.master_store));
                    }
                }else if ((me.getUser_category() == 3)||(me.getUser_category() == 4)){
                    if (!CommonUtils.judgeFunction("noshop")){
                        addIconByMode(R.drawable.work_order_balck,R.drawable.work_order_white);
                        moreTexts.add(StringResolver.getString(R.string.master_workorder_management));
                    }
                }


            // Actions depend on row position, except positions 3 and 4, which compare the label:
            // the call-service text calls callKefu, any other label opens ShopFragment or
            // WorkOrderFragment by user category.
            moreListView.setAdapter(moreAdapter);
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This local String hides the moreText TextView field inside the listener.
                    String moreText = moreTexts.get(position);
                    switch (position) {
                        // The list view visible with the pager gone means list mode, so it
                        // switches to card; any other state switches to list. Both row lists are
                        // cleared and rebuilt for the new mode, the mode is saved with commit,
                        // which writes synchronously, then the popup closes and the adapter
                        // refresh recolours the rows.
                        case 0: {
                            moreIcons.clear();
                            moreTexts.clear();
                            if (contactListView.getVisibility() == View.VISIBLE && pagerContainer.getVisibility() == View.GONE) {

                                showMode = cardMode;
                                moreIcons.add(R.drawable.change_show_way_black);
                                moreIcons.add(R.drawable.add_more_black);
                                if (!QMCoreApi.judgeFunction("face2face"))
                                    moreIcons.add(R.drawable.call);
                                if (!QMCoreApi.judgeFunction("nocallservice")&& SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                                    moreIcons.add(R.drawable.call);
                                showCardMode();

                            } else {

                                showMode = listMode;
                                moreIcons.add(R.drawable.change_show_way);
                                moreIcons.add(R.drawable.add_more);
                                if (!QMCoreApi.judgeFunction("face2face"))
                                    moreIcons.add(R.drawable.call_2);
                                if (!QMCoreApi.judgeFunction("nocallservice")&& SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                                    moreIcons.add(R.drawable.call_2);
                                showListMode();


                            }
                            moreTexts.add(StringResolver.getString(R.string.toggle_display_mode));
                            moreTexts.add(StringResolver.getString(R.string.add_contact));
                            if (!QMCoreApi.judgeFunction("face2face"))
                                moreTexts.add(StringResolver.getString(R.string.call_tyj));
                            if (!QMCoreApi.judgeFunction("nocallservice")&& SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1&&SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()!=2)
                                moreTexts.add(StringResolver.getString(R.string.callservice));

                            final UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                            if (me != null && me != null)
                                if (((me.getUser_category() == 1)||me.getUser_category() == 0)&& me.getBind_type()==1){
                                    if (!CommonUtils.judgeFunction("noshop")){
                                        addIconByMode(R.drawable.shop_black,R.drawable.sub_contact_shop);
                                        moreTexts.add(StringResolver.getString(R.string.master_store));
                                    }
                                }else if ((me.getUser_category() == 3)||(me.getUser_category() == 4)){
                                    if (!CommonUtils.judgeFunction("noshop")){
                                        addIconByMode(R.drawable.work_order_balck,R.drawable.work_order_white);
                                        moreTexts.add(StringResolver.getString(R.string.master_workorder_management));
                                    }
                                }

                            L.e("listMoreImageID.size=" + moreIcons.size());

                            prefsEditor.putString("showMode",showMode);
                            prefsEditor.commit();
                            morePopup.dismiss();
                            moreAdapter.notifyDataSetChanged();

                            break;
                        }
                        case 1:
                            contactAdapter.showAddMenu();
                            morePopup.dismiss();
                            break;
                        // Starts a call with the first cached experience entry after setting its
                        // user_online to 2; nothing happens when experienceList is missing or
                        // empty.
                        case 2:
                            morePopup.dismiss();

                            List<FriendInfo> list = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                            if (list != null && list.size() > 0) {
                                FriendInfo experienceUser = list.get(0);
                                experienceUser.setUser_online(2);
                                CommonUtils.startCallFragment(experienceUser);
                            }
                            break;
                        case 3:
                            morePopup.dismiss();
                            if (moreText.equals(StringResolver.getString(R.string.callservice))) {
                                CommonUtils.callKefu();
                            }else{
                                final UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                                if (me != null)
                                    if (((me.getUser_category() == 1)||me.getUser_category() == 0)&& me.getBind_type()==1){
                                        MainFragmentController.getInstance().chgFragment(
                                                ShopFragment.class.getName());
                                    }else if  ((me.getUser_category() == 3)||(me.getUser_category() == 4)){
                                        MainFragmentController.getInstance().chgFragment(
                                                WorkOrderFragment.class.getName());
                                    }

                            }
                            break;
                        case 4:
                            morePopup.dismiss();
                            if (moreText.equals(StringResolver.getString(R.string.callservice))) {
                                CommonUtils.callKefu();
                            }else{
                                final UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                                if (me != null)
                                    if (((me.getUser_category() == 1)||me.getUser_category() == 0)&& me.getBind_type()==1){
                                        MainFragmentController.getInstance().chgFragment(
                                                ShopFragment.class.getName());
                                    }else if  ((me.getUser_category() == 3)||(me.getUser_category() == 4)){
                                        MainFragmentController.getInstance().chgFragment(
                                                WorkOrderFragment.class.getName());
                                    }

                            }
                    }
                }
            });
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            // Full-screen and focusable (last argument true); the touch interceptor returns false,
            // so touches are not consumed and still reach the popup's views.
            morePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            morePopup.setOutsideTouchable(true);
            morePopup.setTouchable(true);
            morePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });

            // Colour 0 is fully transparent, so only bgView's alpha darkens the screen behind the
            // menu.
            ColorDrawable background = new ColorDrawable(0);

            morePopup.setBackgroundDrawable(background);
        }
    }

    /**
     * Adds the card or list variant of a row icon for the current showMode; the caller adds the
     * matching text.
     */
    private void addIconByMode(int cardIcon,int listIcon){
        if(showMode.equals(cardMode)){
            moreIcons.add(cardIcon);
        }else {
            moreIcons.add(listIcon);
        }
    }

    /**
     * Only the More label is handled: it toggles the popup centred on viewPagerContainer. The
     * backdrop alpha is set even when morePopup is null, which needs bgView to exist, as
     * initMorePopup sets it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_more) {
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            } else {

                if (morePopup != null) {
                    morePopup.showAtLocation(viewPagerContainer, Gravity.CENTER, 0, 0);
                }
                if (showMode.equals(cardMode)){
                    bgView.setAlpha(0.1f);
                }else {
                    bgView.setAlpha(0.4f);
                }

            }
        }
    }

    /**
     * Does nothing when the popup is absent or already hidden.
     */
    public void dismissMorePopup(){
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * Hides the pager and its backdrop, shows the list background, and uses list colours for the
     * header and the dark popup background; a cache colour hint of 0 keeps the list from painting
     * a solid colour while scrolling.
     */
    private void showListMode(){
        vpBg.setVisibility(View.GONE);
        listBgLayout.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
        viewPagerContainer.setBackgroundColor(getOwner().getResources().getColor(R.color.title_bg_list));
        moreListView.setBackgroundResource(R.drawable.pop_bg_black2);
        moreListView.setCacheColorHint(0);
    }
    /**
     * Mirror of showListMode: pager and backdrop visible, list background hidden, card header
     * colour and light popup background.
     */
    private void showCardMode(){
        vpBg.setVisibility(View.VISIBLE);
        listBgLayout.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.VISIBLE);
        viewPagerContainer.setBackgroundColor(getOwner().getResources().getColor(R.color.title_bg));
        moreListView.setBackgroundResource(R.drawable.pop_bg_white2);
        moreListView.setCacheColorHint(0);
    }



}
