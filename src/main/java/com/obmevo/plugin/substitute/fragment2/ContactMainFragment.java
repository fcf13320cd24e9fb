package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.CheckNotification;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.UnReadMsgBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment3.ShopFragment2;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ContactMainFragment extends BaseFragment implements View.OnClickListener, ContactListUIItf {

    private FrameLayout mainFrame;
    private LinearLayout llContacts, llGroup, llCollection, llMine, llDiscover;
    private ImageView ivContacts, ivGroup, ivCollection, ivMine, ivDiscover;
    private TextView tvContacts, tvGroup, tvCollection, tvMine, tvDiscover, tvUnreadNum;

    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    NewContactFragment contactsFragment; // 联系人
    ServiceStaffFragment groupFragment; // 工单
    ShopFragment2 collectionFragment; // 商城
    ShopFragment discoverFragment;
    MasterSettingFragment meFragment; // 个人

    List<FriendInfo> friends = new ArrayList<FriendInfo>();
    long lastUpdateTime = 0;
    private int currentTab = 0;

    @Override
    public String getRealName() {
        return "NewPhoneMain";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newphonemain, container, false);

        mainFrame = (FrameLayout) V.f(view, R.id.main_fl);
        llContacts = (LinearLayout) V.f(view, R.id.ll_lxr);
        llGroup = (LinearLayout) V.f(view, R.id.ll_gd);
        llCollection = (LinearLayout) V.f(view, R.id.ll_sc);
        llMine = (LinearLayout) V.f(view, R.id.ll_wd);
        llDiscover = (LinearLayout) V.f(view, R.id.ll_gi);

        ivContacts = (ImageView) V.f(view, R.id.iv_lxr);
        ivGroup = (ImageView) V.f(view, R.id.iv_gd);
        ivCollection = (ImageView) V.f(view, R.id.iv_sc);
        ivMine = (ImageView) V.f(view, R.id.iv_wd);
        ivDiscover = (ImageView) V.f(view, R.id.iv_gi);

        tvContacts = (TextView) V.f(view, R.id.tv_lxr);
        tvGroup = (TextView) V.f(view, R.id.tv_gd);
        tvCollection = (TextView) V.f(view, R.id.tv_sc);
        tvMine = (TextView) V.f(view, R.id.tv_wd);
        tvDiscover = (TextView) V.f(view, R.id.tv_gi);

        tvUnreadNum = (TextView) V.f(view, R.id.tv_unread_tol_num);

        // 注册事件
        llContacts.setOnClickListener(this);
        llGroup.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        llMine.setOnClickListener(this);
        llDiscover.setOnClickListener(this);

        if(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1){
            llCollection.setVisibility(View.VISIBLE);
        }else {
            llCollection.setVisibility(View.GONE);
        }

        if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
            llGroup.setVisibility(View.VISIBLE);
        }else {
            llGroup.setVisibility(View.GONE);
        }

        tvContacts.setText(getOwner().getResources().getText(R.string.DEVICE_NAME));

        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("update_canceled") == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.phone_version_detection));
            SdkInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_version", null, updateHandler);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iCheckPlugin", false);
        }

        ResultCallback pluginVersionCallback = new ResultCallback() {
            @Override
            public void processMessage(String param) {
                SdkInterfaceManager.getHostApplicationItf().addlog("Update Plugin_version Suc");
                ChatFragmentNavigator.hideChat();
            }

            @Override
            public void onError(int code) {
                ChatFragmentNavigator.hideChat();
            }
        };
        UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (userInfo != null) {
            Log.e("sub", "maintopic=" + userInfo.getTopic_tome());
            Log.i("sub", "userInfo.getPlugin_version()=" + userInfo.getPlugin_version());
            if (userInfo.getPlugin_version() == null ||
                    !userInfo.getPlugin_version().equals("1.2.200220a")) {
                userInfo.setPlugin_version("1.2.200220a");
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", userInfo, pluginVersionCallback);
            }
        }

        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");

        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (contactsFragment == null) {
            contactsFragment = new NewContactFragment();
        }
        transaction.replace(R.id.main_fl, contactsFragment);
        transaction.commit();

        return view;
    }

    /**
     * 重置底部tab图标颜色
     */
    private void resetTabIcons() {
        ivContacts.setImageResource(R.drawable.lxr1);
        ivGroup.setImageResource(R.drawable.gd1);
        ivCollection.setImageResource(R.drawable.sc1);
        ivMine.setImageResource(R.drawable.wd1);
        ivDiscover.setImageResource(R.drawable.pic_lrga);

        tvContacts.setTextColor(Color.parseColor("#999999"));
        tvGroup.setTextColor(Color.parseColor("#999999"));
        tvCollection.setTextColor(Color.parseColor("#999999"));
        tvMine.setTextColor(Color.parseColor("#999999"));
        tvDiscover.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_lxr:
                    currentTab = 0;
                    resetTabIcons();
                    ivContacts.setImageResource(R.drawable.lxr2);
                    tvContacts.setTextColor(Color.parseColor("#e32832"));

                    transaction = fragmentManager.beginTransaction();
                    if (contactsFragment == null) {
                        contactsFragment = new NewContactFragment();
                    }
                    transaction.replace(R.id.main_fl, contactsFragment);
                    transaction.commit();
                    break;

                case R.id.ll_sc:
                    currentTab = 2;
                    resetTabIcons();
                    ivCollection.setImageResource(R.drawable.sc2);
                    tvCollection.setTextColor(Color.parseColor("#e32832"));

                    transaction = fragmentManager.beginTransaction();
                    if (collectionFragment == null) {
                        collectionFragment = new ShopFragment2();
                    }
                    transaction.replace(R.id.main_fl, collectionFragment);
                    transaction.commit();
                    break;

                case R.id.ll_gd:
                    currentTab = 1;
                    resetTabIcons();
                    ivGroup.setImageResource(R.drawable.gd2);
                    tvGroup.setTextColor(Color.parseColor("#e32832"));

                    transaction = fragmentManager.beginTransaction();
                    if (groupFragment == null) {
                        groupFragment = new ServiceStaffFragment();
                    }
                    transaction.replace(R.id.main_fl, groupFragment);
                    transaction.commit();
                    groupFragment.clearCurrentTab();
                    break;

                case R.id.ll_wd:
                    currentTab = 4;
                    resetTabIcons();
                    ivMine.setImageResource(R.drawable.wd2);
                    tvMine.setTextColor(Color.parseColor("#e32832"));

                    transaction = fragmentManager.beginTransaction();
                    if (meFragment == null) {
                        meFragment = new MasterSettingFragment();
                    }
                    transaction.replace(R.id.main_fl, meFragment);
                    transaction.commit();
                    break;

                case R.id.ll_gi:
                    currentTab = 3;
                    resetTabIcons();
                    ivDiscover.setImageResource(R.drawable.pic_lrga);
                    tvDiscover.setTextColor(Color.parseColor("#e32832"));

                    transaction = fragmentManager.beginTransaction();
                    if (discoverFragment == null) {
                        discoverFragment = new ShopFragment();
                    }

                    transaction.replace(R.id.main_fl, discoverFragment);
                    transaction.commit();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshMystatusforce();
    }

    @Override
    public void refreshMystatus() {
        Log.e("sub", "refreshMystatus");
        if (getOwner() == null) return;
        if (lastUpdateTime == 0 ||
                (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName()))) {
            if (getOwner() != null) {
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == 11111) {
                                    try {
                                        String Latitude = ((String) msg.obj).split(";")[0];
                                        String Longitude = ((String) msg.obj).split(";")[1];
                                        Log.e("sub", "Latitude=" + Latitude + ",Longitude=" + Longitude);
                                        C2SMethod.uploadLocation(Double.valueOf(Latitude), Double.valueOf(Longitude));
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                                return false;
                            }
                        });
                        SdkInterfaceManager.getHostApplicationItf().hostMethod("doMyLoc", "", handler);
                    }
                });
            }
            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
                Log.e("sub", "（离线）");
                // 置设备状态为离线和相关属性
                SdkInterfaceManager.getHostApplicationItf().setAllFriendOffline();
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<FriendInfo> friendInfos = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                        friends.clear();
                        for (FriendInfo friendInfo : friendInfos) {
                            if ((friendInfo.getFriend_flag() & 0x3f) == 10 &&
                                    friendInfo.getUser_type() != 1
                            ) {
                                friends.add(friendInfo);
                            }

                        }
                        contactsFragment.refreshContacts(friends);
                    }
                });
            } else {
                Log.e("sub", "（在线）");
                refreshFriendList();
                CommonUtils.showOrHideNetTips(false);
            }
        }
        if (currentTab == 0 && SdkInterfaceManager.getHostApplicationItf().get_me() != null
                && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
            C2SMethod.getMXStatus(new ResultCallback() {
                @Override
                public void processMessage(String param) {
                    PeopleBase peopleInfoApp = JsonUtils.jsonToBean(param, PeopleBase.class);
                    Log.e("sub", "peopleInfoApp.getPpl_busy_status()=" + peopleInfoApp.getPpl_busy_status());
                    if (peopleInfoApp.getPpl_busy_status() == 0) {
                        if (contactsFragment != null) {
                            contactsFragment.setTabMode(0);
                        }
                    } else {
                        if (contactsFragment != null) {
                            contactsFragment.setTabMode(1);
                        }
                        C2SMethod.startLeisureStatusTimer(new ResultCallback() {
                            @Override
                            public void processMessage(String param) {
                                if (contactsFragment != null) {
                                    contactsFragment.setTabMode(1);
                                }
                            }

                            @Override
                            public void onError(int code) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("sub", "getMXStatus=" + code);
                    if (contactsFragment != null) {
                        contactsFragment.setTabMode(0);
                    }
                }
            });

        }

    }

    private void refreshFriendList() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 200) {
            return;
        }
        lastUpdateTime = currentTime;

        Log.w("联系人列表界面", "更新联系人");
        SdkInterfaceManager.getHostApplicationItf().addlog("updateListView");
        if (SdkPreferenceUtil.getInstance().getString("getexperiencexjb", "true").equals("true")) {
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, experienceTestCallback);
        }
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
            @Override
            public void processMessage(String param) {
                if (param != null) {
                    FriendListResult friendListResult = JsonUtils.jsonToBean(param, FriendListResult.class);
                    List<FriendInfo> friends = friendListResult.getFriendlst();//客服列表
                    if (friends.size() > 0) {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("servicename", friends.get(0).getUser_name());
                        changeListOnly();
                    }
                    for (FriendInfo friend : friends) {
                        if (friend.getTopic_tome() != null) {
                            CheckNotification u = new CheckNotification();
                            u.setNotify_type(1104);
                            u.setTopic_tome(friend.getTopic_tome());
                            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend.getTopic_tome(), u);
                        }
                    }
                }
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void processMessage(String param) {
            if (isFinished()) return;
            //更新好友列表
            List<FriendInfo> recvFriendList = SdkInterfaceManager.getHostApplicationItf().get_friendList();//当前好友列表
            if (param != null) {
                lock.lock();
                try {
                    FriendListResult friendListResult = JsonUtils.jsonToBean(param, FriendListResult.class);
                    List<FriendInfo> friendlst = friendListResult.getFriendlst();
                    if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1) {
                        // 本地体验列表中没有机构客服时补上一条
                        int flag = 1;
                        List<FriendInfo> experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                        if (experienceList == null) {
                            experienceList = new ArrayList<>();
                        }
                        if (experienceList.size() > 0) {
                            for (FriendInfo f : experienceList) {
                                if (f.getFriend_id() == (-2)) {
                                    flag = 0;
                                }
                            }
                        }
                        if (flag == 1) {
                            FriendInfo info = new FriendInfo();
                            info.setFriend_id(Long.valueOf("-2"));
                            info.setUser_name("机构客服");
                            info.setUser_online(2);
                            experienceList.add(0, info);
                        }
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceList);
                    } else if (friendlst != null && friendlst.size() == 0) {
                        // 没有好友时使用本地体验列表
                        List<FriendInfo> experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                        if (experienceList != null) {
                            if (CommonUtils.judgeFunction("nb")) {
                                if (experienceList.size() > 0) {
                                    FriendInfo f = experienceList.get(0);
                                    f.setUser_name(StringResolver.getString(R.string.neibei_service));
                                    friendlst.add(f);
                                }
                            } else {
                                friendlst.addAll(experienceList);
                            }
                        }
                    }

                    friends.clear();

                    boolean serviceonline = false;
                    if (friendlst != null && friendlst.size() > 0) {
                        for (FriendInfo f : friendlst) {
                            //保留设备的状态
                            for (FriendInfo recvFriend : recvFriendList) {
                                if (recvFriend.getFriend_id() == f.getFriend_id()) {
                                    f.setUser_online(recvFriend.getUser_online());
                                    f.setDev_status(recvFriend.getDev_status());
                                    break;
                                }
                            }

                            // 好友在线适配
                            if (f.getTopic_tome() != null && !f.getTopic_tome().isEmpty()) {
                                CheckOLNotification u = new CheckOLNotification();
                                u.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                u.setNotify_type(1012);//好友在线状态查询
                                u.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                                u.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                u.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), u);
                                SdkInterfaceManager.getHostApplicationItf().addOfflineList(f.getFriend_id() + "");
                            } else {
                                f.setUser_online(1);
                            }
                            if ((f.getFriend_flag() & 0x3f) == 10 &&
                                    f.getUser_type() != 1
                            ) {
                                if ((f.getUser_tel() != null && f.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()))
                                        || (f.getFriend_flag() & 0x40) > 0) {
                                    friends.add(0, f);//排列顺序（本机//其他设备）
                                } else {
                                    friends.add(f);
                                }

                            }
                            if (f.getFriend_flag() == 30) serviceonline = true;
                        }
                    }
                    try {
                        SdkInterfaceManager.getHostApplicationItf().set_friendList(friendlst);
                        SdkInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    if (serviceonline) {
                        Object revAddFriendMsg = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("revAddFriendMsg");
                        if (revAddFriendMsg != null && (Boolean) revAddFriendMsg) {
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("revAddFriendMsg");
                            SdkInterfaceManager.getHostApplicationItf().playTipSound();
                        }
                    }

                } finally {
                    lock.unlock();
                }
                contactsFragment.refreshContacts(friends);
                Object topic = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic");
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("showNewBindFriend") != null
                        && topic != null) {
                    for (FriendInfo f : friends) {
                        if (f != null && !TextUtils.isEmpty(f.getTopic_tome())) {
                            if (f.getTopic_tome().equals((String) topic)) {
                                friends.indexOf(f);
                                break;
                            }
                        }
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bindTopic");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("showNewBindFriend");
                }

            }
            SdkInterfaceManager.getHostNetItf().startReconnect(false);

            Log.w("sub", "更新联系人成功");
        }

        @Override
        public void onError(int code) {
            Log.e("sub", "GET_FRIEND_URL:" + code);
            if (code != 9
                    && code != 4
                    && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();//表示当服务器出错的时候。重新调用一次
                    }
                }, 200);
            }
        }
    };

    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1 && !updateDialogShown) {//有新版本
                updateDialogShown = true;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getOwner());
                dialog.setTitle(StringResolver.getString(R.string.yjh_warning));
                dialog.setMessage(StringResolver.getString(R.string.find_new_version));
                dialog.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.cancel_update_plugin));
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SdkInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_update", null, null);
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.download_plugin));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.download_plugin));
                    }
                });
                dialog.show();
            }
        }
    };

    Lock lock = new ReentrantLock();
    ResultCallback experienceTestCallback = new ResultCallback() {
        @Override
        public void processMessage(String param) {
            if (isFinished()) return;
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceCallback);

        }

        @Override
        public void onError(int code) {
            if (code != 9
                    && code != 4
                    && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();//表示当服务器出错的时候。重新调用一次
                    }
                }, 200);
            }
        }
    };

    ResultCallback experienceCallback = new ResultCallback() {
        @Override
        public void processMessage(String param) {
            Log.e("sub", "experienceHander=" + param);
            if (isFinished()) return;
            if (param != null) {
                FriendListResult friendListResult = JsonUtils.jsonToBean(param, FriendListResult.class);
                List<FriendInfo> friendlst = friendListResult.getFriendlst();
                if (friendlst != null && friendlst.size() > 0) {
                    for (int i = 0; i < friendlst.size(); i++) {
                        if (i == 0) {
                            friendlst.get(i).setUser_name(StringResolver.getString(R.string.exp_user));
                        } else {
                            friendlst.get(i).setUser_name(StringResolver.getString(R.string.exp_user) + (i + 1));
                        }
                        friendlst.get(i).setFriend_flag(10);
                        friendlst.get(i).setUser_tel("");
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", friendlst);
                }
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
            }
        }

        @Override
        public void onError(int code) {
            Log.e("sub", "experienceHanderonError=" + code);
            if (code != 9
                    && code != 4
                    && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();//表示当服务器出错的时候。重新调用一次
                    }
                }, 200);
            }
        }
    };

    @Override
    public void changeListOnly() {
        List<FriendInfo> allfriends = SdkInterfaceManager.getHostApplicationItf().get_friendList();

        friends.clear();
        for (FriendInfo f : allfriends) {
            if ((f.getFriend_flag() & 0x3f) == 10 &&
                    f.getUser_type() != 1) {
                if ((f.getUser_tel() != null && f.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()))
                        || (f.getFriend_flag() & 0x40) > 0) {
                    friends.add(0, f);//排列顺序（本机//其他设备）
                } else {
                    friends.add(f);
                }
            }
            int i = f.getFriend_flag() & 0x3f;
        }
        contactsFragment.refreshContacts(friends);
    }

    private boolean updateDialogShown = false;

    @Override
    public void refreshMystatusforce() {
        if (currentTab == 0) {
            lastUpdateTime = 0;
            refreshMystatus();
        } else if (currentTab == 4 && meFragment != null) {
            meFragment.onShow();
        }
    }

    public void refreshForNewBindFriend() {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("showNewBindFriend", "1");
        refreshFriendList();
    }

    public void unReadUpdate() {
        Log.e("sub", "unReadUpdate");
        updateUnReadCount();
        if (contactsFragment != null)
            contactsFragment.refreshContacts(friends);
    }

    public void showUnreadNum(int num) {
        if (num != 0) {
            tvUnreadNum.setText(num + "");
            tvUnreadNum.setVisibility(View.VISIBLE);
        } else {
            tvUnreadNum.setVisibility(View.GONE);
        }
    }

    public void loadSelectedItems() {
        // 工单Fragment已创建时才处理
        if (groupFragment != null) {
            groupFragment.loadSelectedItems();
        }
    }
    public void refreshGroup() { loadSelectedItems(); }

    /**
     * 刷新工单列表
     */
    public void refreshServiceOrders() {
        if (groupFragment != null) {
            groupFragment.onShow();
        }
    }
    public void refreshGroupOnShow() { refreshServiceOrders(); }

    public void refreshServiceOrdersFirstPage() {
        if (groupFragment != null) {
            groupFragment.onShow();
            groupFragment.resetOrdersIfFirstPage();
        }
    }

    /**
     * 更新未读消息总数角标
     */
    public void updateUnReadCount() {
        try {
            // 1.计算未读消息总数
            int tolnum = 0;

            Gson gson = new Gson();
            Type type = new TypeToken<Map<Long, UnReadMsgBean>>() {
            }.getType();
            String json = SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", "");
            Map<Long, UnReadMsgBean> map = new HashMap<>();
            if (!json.equals("")) {
                map = gson.fromJson(json, type);
            }
            if (map == null) {
                map = new HashMap<>();
            }

            // 统计好友列表中类型为30的数量
            int service_friends_flag_count = 0;
            List<FriendInfo> allfriends = SdkInterfaceManager.getHostApplicationItf().get_friendList();

            for (FriendInfo f : allfriends) {
                int flag = f.getFriend_flag() & 0x3f;
                if (flag == 30) {
                    ++service_friends_flag_count;
                }
            }
            UnReadMsgBean bean = new UnReadMsgBean();
            bean.setNum(service_friends_flag_count);
            bean.setFriendId(Long.valueOf("-3"));
            map.put(Long.valueOf("-3"), bean);

            if (map.size() > 0) {
                for (Map.Entry<Long, UnReadMsgBean> entry : map.entrySet()) {
                    tolnum += entry.getValue().getNum();
                }
            }
            Log.e("sub", "tolnum=" + tolnum);
            //2.更新主页角标
            showUnreadNum(tolnum);
        } catch (Exception e) {
        }
    }
}
