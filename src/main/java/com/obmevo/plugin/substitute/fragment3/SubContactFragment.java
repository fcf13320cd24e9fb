package com.obmevo.plugin.substitute.fragment3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.bluetooth.BluetoothConnectionHandler;
import com.obmevo.plugin.substitute.bluetooth.BluetoothStatusCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.ImageMethod;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.BluetoothSearchDialog;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.fragment.BookingRecordFragment;
import com.obmevo.wdmj.fragment.HealthAssessFragment;
import com.obmevo.wdmj.fragment.HealthMonitoringPager;
import com.obmevo.wdmj.fragment.HealthRecordPager;
import com.obmevo.wdmj.fragment.HealthSignPager;
import com.obmevo.wdmj.fragment.OnlineBookingFragment;
import com.obmevo.wdmj.fragment.OnlineConsultationFragment;
import com.obmevo.wdmj.fragment.RealNamePager;
import com.obmevo.wdmj.net.InterfaceMethodManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The home page of the device (mode "yjh.device"): the device's own name and state, a card for
 * every contact (tap to call), and the way to the album, the settings and, with the "wdmj" feature,
 * the health page. It registers itself as the host's "contactview", so logins by serial number and
 * friend changes reach it.
 */
public class SubContactFragment extends BaseFragment implements ContactListUIItf, BluetoothStatusCallback {
    private TextView nameView;
    private TextView statusView;
    private TextView ringView;
    private TextView dialView;
    private TextView albumView;
    /** Shown while friend requests wait (NewFriendRequestProcessor); opens them. */
    private TextView newFriendView;
    private ImageView photoView;
    private GridView contactGrid;
    private FrameLayout healthLayout;
    /** The health page: its entries above healthLayout, which holds the page shown. */
    private View healthArea;
    private final List<FriendInfo> friends = new ArrayList<FriendInfo>();
    private CommonAdapter<FriendInfo> adapter;
    /** The contact chosen from outside (setPhoneNumber / setContactName); tapping the bar calls it. */
    private FriendInfo selectedFriend;
    private final LinkedList<String> newPictures = new LinkedList<String>();

    @Override
    public String getRealName() {
        return "SubContact";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_contact, container, false);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);
        nameView = V.f(view, R.id.tv_subcontact_myname);
        statusView = V.f(view, R.id.tv_subcontact_status);
        ringView = V.f(view, R.id.tv_subcontact_ring);
        dialView = V.f(view, R.id.tv_subcontact_dial);
        albumView = V.f(view, R.id.tv_subcontact_album);
        photoView = V.f(view, R.id.civ_subcontact_myphoto);
        contactGrid = V.f(view, R.id.gv_subcontact_contacts);
        healthLayout = V.f(view, R.id.fl_subcontact_health);
        healthArea = V.f(view, R.id.ll_subcontact_health);
        adapter = new CommonAdapter<FriendInfo>(getOwner(), friends, R.layout.item_sub_contact) {
            @Override
            public void convert(ViewHolder holder, FriendInfo friend) {
                holder.setText(R.id.tv_subcontact_item_name, displayName(friend));
                TextView status = holder.getView(R.id.tv_subcontact_item_status);
                boolean online = friend.getUser_online() == 2;
                status.setText(StringResolver.getString(online ? R.string.subcontact_online : R.string.subcontact_offline));
                status.setTextColor(online ? Color.parseColor("#31b153") : Color.GRAY);
                loadPhoto(friend.getUser_photo(), (ImageView) holder.getView(R.id.civ_subcontact_item_photo));
            }
        };
        contactGrid.setAdapter(adapter);
        contactGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                call(friends.get(position));
            }
        });
        dialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFriend != null) {
                    call(selectedFriend);
                }
            }
        });
        // the status line ("请绑定设备账号" with no account): scan the base's code, which links the
        // base whose serial number gives the account
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MasterGetQrFragment.class.getName());
            }
        });
        newFriendView = V.f(view, R.id.tv_subcontact_newfriend);
        newFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("newlist", newFriends());
                MainFragmentController.getInstance().chgFragment(NewFriendFragment.class.getName(), data);
            }
        });
        BluetoothConnectionHandler.bindCallback(this);
        V.f(view, R.id.tv_subcontact_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactPage();
            }
        });
        View healthTab = V.f(view, R.id.tv_subcontact_health);
        healthTab.setVisibility(CommonUtils.judgeFunction("wdmj") ? View.VISIBLE : View.GONE);
        healthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthPage();
            }
        });
        View.OnClickListener healthEntry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthEntry(v.getId());
            }
        };
        for (int id : new int[]{R.id.tv_health_sign, R.id.tv_health_record, R.id.tv_health_monitoring, R.id.tv_health_real_name,
                R.id.tv_health_booking, R.id.tv_health_booking_record, R.id.tv_health_assess, R.id.tv_health_consultation}) {
            V.f(view, id).setOnClickListener(healthEntry);
        }
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photos that came in are handed to the album, as the call screens do.
                Bundle data = new Bundle();
                data.putSerializable("newpic_list", new LinkedList<String>(newPictures));
                newPictures.clear();
                refreshAlbumBadge();
                MainFragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), data);
            }
        });
        V.f(view, R.id.tv_subcontact_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(SettingFragment.class.getName());
            }
        });
        refreshUserInfo();
        refreshRingState();
        changeListOnly();
        if (SdkInterfaceManager.getHostApplicationItf().get_me() == null) {
            login();
        } else {
            refreshContacts();
            loadSelfPeople();
        }
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (nameView != null) {
            refresh();
            refreshContacts();
        }
    }

    private static String displayName(FriendInfo f) {
        if (f.getFriend_alias_name() != null && !f.getFriend_alias_name().equals("")) {
            return f.getFriend_alias_name();
        }
        return f.getUser_name() != null ? f.getUser_name() : "" + f.getUser_tel();
    }

    private void loadPhoto(String photo, ImageView into) {
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (photo != null && !photo.equals("") && me != null && me.getImage_server_ip() != null) {
            ImageMethod.loadByPicasso(getOwner(), "http://" + me.getImage_server_ip() + photo, into);
        }
    }

    private void setStatus(final int textId) {
        if (getOwner() == null || statusView == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(StringResolver.getString(textId));
            }
        });
    }

    private void call(FriendInfo friend) {
        if (friend.getUser_online() != 2) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.subcontact_contact_offline));
            return;
        }
        CommonUtils.startCallFragment(friend);
    }

    // ---- logging in with the serial-number account (identity and password in the preferences)

    public void login() {
        String id = SdkPreferenceUtil.getInstance().getIdentity();
        String pw = SdkPreferenceUtil.getInstance().getPassword();
        if (id == null || id.isEmpty()) {
            setStatus(R.string.subcontact_no_account);
            return;
        }
        setStatus(R.string.subcontact_logging_in);
        QMCoreApi.loginUser(id, pw, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                SdkPreferenceUtil.getInstance().setIsLogin(true);
                refreshUserInfo();
                refreshContacts();
                loadSelfPeople();
            }

            @Override
            public void onError(int code) {
                setStatus(R.string.subcontact_offline);
            }
        });
    }

    /** Logs in again after the stored credentials changed. */
    public void relogin() {
        SdkInterfaceManager.getHostNetItf().closeConnetion();
        SdkInterfaceManager.getHostApplicationItf().set_me(null);
        login();
    }

    /** The serial number gave the first credentials. */
    public void onIdentityInitialized() {
        login();
    }

    /** The serial number gave other credentials than the stored ones. */
    public void onIdentityRefreshed() {
        relogin();
    }

    public void onKickedOff() {
        setStatus(R.string.subcontact_kicked_off);
    }

    public void onUserNotExist() {
        setStatus(R.string.subcontact_user_not_exist);
    }

    public void onUsbConnected() {
        setStatus(R.string.subcontact_usb_connected);
        refresh();
    }

    // ---- the Bluetooth link to the base (BluetoothConnectionHandler), shown in the status line

    @Override
    public void showStatus(final String text) {
        if (getOwner() == null || statusView == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(text);
            }
        });
    }

    /** The search dialog lists the bases found and connects the one picked. */
    @Override
    public void startScan() {
        BluetoothSearchDialog.getInstance(getOwner(), this).show();
    }

    @Override
    public void onDeviceReady() {
        refresh();
    }

    // the page shows nothing more of the base than the status line
    @Override
    public void onDisconnected() {
    }

    @Override
    public void clearDeviceInfo() {
    }

    @Override
    public void onDeviceAuthorized() {
    }

    @Override
    public void onDeviceUnavailable() {
    }

    @Override
    public void onDeviceBound() {
    }

    // ---- what the page shows

    public void refresh() {
        refreshUserInfo();
        refreshRingState();
        changeListOnly();
        refreshAlbumBadge();
    }

    public void refreshUserInfo() {
        if (getOwner() == null || nameView == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (me == null) {
                    nameView.setText("");
                    return;
                }
                nameView.setText(me.getUser_name() != null ? me.getUser_name() : SdkPreferenceUtil.getInstance().getIdentity());
                statusView.setText(StringResolver.getString(me.getUser_online() == 2 ? R.string.subcontact_online : R.string.subcontact_offline));
                loadPhoto(me.getUser_photo(), photoView);
            }
        });
    }

    /** Shows the do-not-disturb mark while the ring is off. */
    public void refreshRingState() {
        if (getOwner() == null || ringView == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ringView.setVisibility(SdkPreferenceUtil.getInstance().getCallringring() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Fetches the friend list from the server, keeping the online states already known. */
    public void refreshContacts() {
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (me != null) {
                    // a device without a master's number takes the next bind request as its master's
                    // (BindRequestProcessor), as after ContactRefreshProc's and FriendSyncProcessor's fetch
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", me.getUser_tel() == null);
                }
                if (s == null) {
                    return;
                }
                FriendListResult result = JsonUtils.jsonToBean(s, FriendListResult.class);
                List<FriendInfo> list = result == null ? null : result.getFriendlst();
                if (list == null) {
                    return;
                }
                List<FriendInfo> old = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                if (old != null) {
                    for (FriendInfo f : list) {
                        for (FriendInfo o : old) {
                            if (o.getFriend_id() == f.getFriend_id()) {
                                f.setUser_online(o.getUser_online());
                                break;
                            }
                        }
                    }
                }
                SdkInterfaceManager.getHostApplicationItf().set_friendList(list);
                changeListOnly();
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().addlog("getfriend:" + code);
            }
        });
    }

    @Override
    public void refreshMystatus() {
        refreshUserInfo();
        refreshContacts();
    }

    @Override
    public void refreshMystatusforce() {
        refreshUserInfo();
        refreshContacts();
    }

    /** Redraws the cards from the host's friend list. */
    @Override
    public void changeListOnly() {
        if (getOwner() == null || adapter == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (friends) {
                    friends.clear();
                    List<FriendInfo> list = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                    if (list != null) {
                        // only accepted contacts (flag 10 or 11, the master's 75 included) get a card
                        for (FriendInfo f : list) {
                            if ((f.getFriend_flag() & 63) == 10 || (f.getFriend_flag() & 63) == 11) {
                                friends.add(f);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                newFriendView.setVisibility(newFriends().isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** The friend requests not answered yet: flag 30, as the phone's new-friend page takes them. */
    private ArrayList<FriendInfo> newFriends() {
        ArrayList<FriendInfo> requests = new ArrayList<FriendInfo>();
        List<FriendInfo> list = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        if (list != null) {
            for (FriendInfo f : list) {
                if ((f.getFriend_flag() & 63) == 30) {
                    requests.add(f);
                }
            }
        }
        return requests;
    }

    /** A friend's state changed (e.g. came online); its card is updated. */
    public void updateFriendStatus(FriendInfo friend) {
        synchronized (friends) {
            for (FriendInfo f : friends) {
                if (f.getFriend_id() == friend.getFriend_id()) {
                    f.setUser_online(friend.getUser_online());
                }
            }
        }
        if (getOwner() != null && adapter != null) {
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** Calls the contact with this user id, or else the one whose name or number is `contact`. */
    public void callContact(long contactUserId, String contact) {
        FriendInfo friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(contactUserId);
        if (friend == null) {
            friend = findFriend(contact);
        }
        if (friend == null) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.subcontact_contact_not_found));
            return;
        }
        call(friend);
    }

    private FriendInfo findFriend(String key) {
        for (FriendInfo f : friends) {
            if (key.equals(f.getUser_tel()) || key.equals(f.getUser_name()) || key.equals(f.getFriend_alias_name())) {
                return f;
            }
        }
        return null;
    }

    /** Picks out the contact with this number; the bar above the cards then calls it. */
    public void setPhoneNumber(String phoneNumber) {
        select(findFriend(phoneNumber));
    }

    /** Picks out the contact with this name; the bar above the cards then calls it. */
    public void setContactName(String name) {
        select(findFriend(name));
    }

    private void select(FriendInfo friend) {
        if (friend == null) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.subcontact_contact_not_found));
            return;
        }
        selectedFriend = friend;
        showContactPage();
        dialView.setText(getOwner().getString(R.string.subcontact_call_selected, displayName(friend)));
        dialView.setVisibility(View.VISIBLE);
        contactGrid.smoothScrollToPosition(friends.indexOf(friend));
    }

    /**
     * The device's own person record: the person the health pages are about (oldmenInfo), and
     * their health platform id.
     */
    private void loadSelfPeople() {
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                SdkPreferenceUtil.getInstance().setString("oldmenInfo", s);
                PeopleBase people = JsonUtils.jsonToBean(s, PeopleBase.class);
                if (people != null) {
                    InterfaceMethodManager.getUserInfo(people.getPpl_IDnumber());
                }
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().addlog("getselfpeopleinfo:" + code);
            }
        });
    }

    public void showHealthPage() {
        showHealthPage(HealthSignPager.getView(getOwner()));
        HealthSignPager.getInstances().setName();
        HealthSignPager.getInstances().getMonitorPlan();
    }

    /** The health entries: the pager pages in the health area, the others as pages of their own. */
    private void showHealthEntry(int id) {
        if (id == R.id.tv_health_sign) {
            showHealthPage();
        } else if (id == R.id.tv_health_record) {
            showHealthPage(HealthRecordPager.getView(getOwner()));
            HealthRecordPager.getInstances().setName();
            HealthRecordPager.getInstances().initData();
        } else if (id == R.id.tv_health_monitoring) {
            showHealthPage(HealthMonitoringPager.getView(getOwner()));
            HealthMonitoringPager.getInstances().setName();
            HealthMonitoringPager.getInstances().initData();
            HealthMonitoringPager.getInstances().getHealthSugest();
        } else if (id == R.id.tv_health_real_name) {
            showHealthPage(RealNamePager.getView(getOwner()));
            RealNamePager.getInstances().setNameID();
            RealNamePager.getInstances().initData();
            RealNamePager.getInstances().getStatus();
        } else if (id == R.id.tv_health_booking) {
            MainFragmentController.getInstance().chgFragment(OnlineBookingFragment.class.getName());
        } else if (id == R.id.tv_health_booking_record) {
            MainFragmentController.getInstance().chgFragment(BookingRecordFragment.class.getName());
        } else if (id == R.id.tv_health_assess) {
            MainFragmentController.getInstance().chgFragment(HealthAssessFragment.class.getName());
        } else {
            MainFragmentController.getInstance().chgFragment(OnlineConsultationFragment.class.getName());
        }
    }

    private void showHealthPage(View page) {
        healthLayout.removeAllViews();
        healthLayout.addView(page);
        healthArea.setVisibility(View.VISIBLE);
        contactGrid.setVisibility(View.GONE);
    }

    /** The real-name page's ID-card photo (RealNamePicture) comes back here from MainActivity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RealNamePager.getInstances() != null) {
            RealNamePager.getInstances().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showContactPage() {
        healthArea.setVisibility(View.GONE);
        healthLayout.removeAllViews();
        contactGrid.setVisibility(View.VISIBLE);
    }

    // ---- photos that arrived for the album

    /** New photos were saved to the album; the album button counts them until it is opened. */
    public void addNewPictures(LinkedList<String> pictures) {
        if (pictures != null) {
            newPictures.addAll(pictures);
        }
        refreshAlbumBadge();
    }

    public void showNewPictures(LinkedList<String> pictures) {
        addNewPictures(pictures);
    }

    private void refreshAlbumBadge() {
        if (getOwner() == null || albumView == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                albumView.setText(newPictures.isEmpty() ? StringResolver.getString(R.string.subcontact_album)
                        : getOwner().getString(R.string.subcontact_new_pictures, newPictures.size()));
            }
        });
    }
}
