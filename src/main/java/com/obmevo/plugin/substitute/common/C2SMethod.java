package com.obmevo.plugin.substitute.common;

import android.os.Handler;
import android.os.Looper;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.common.c2c.MngFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.entity.UserLocationInfo;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * Requests to the server (paths in PlugInC2SApi), each named for what it asks.
 */
public class C2SMethod {

    /** How often a busy staff member's status is asked again. */
    private static final long STATUS_POLL_MS = 60 * 1000;
    private static final int BUSY = 1;
    private static Handler statusTimer;
    private static int statusRound;

    /**
     * Rates a finished order; rating is the number of stars given.
     */
    public static void evaluateOrder(String orderId, int rating) {
        OrderInfo order = new OrderInfo();
        order.setOrder_id(orderId);
        order.setService_evaluation(String.valueOf(rating));
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.EVALUATE_ORDER_URL,
                PlugInC2SApi.EVALUATE_ORDER_URL_PARAMETER, order, toastCallback(R.string.commit_success, R.string.commit_fail));
    }

    /**
     * Adds the friend named in the notice to this account. When another account asked for it,
     * that account gets the new friend list back (1028); this account's own invite
     * (MasterInvite3Fragment, sent by no one) ends its loading page. The home then fetches the list.
     */
    public static void requestAddFriend(final MngFriendNotification notification) {
        final FriendInfo friend = notification.getFriendInfo();
        final boolean own = notification.getSenderUid() == 0 || notification.getSenderUid() == SdkInterfaceManager.getHostApplicationItf().get_me().getId();
        RelationInfo relation = new RelationInfo();
        relation.setFriend_id(friend.getFriend_id());
        relation.setFriend_alias_name(friend.getFriend_alias_name());
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relation, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_success));
                if (!own) {
                    GetFriendNotification list = new GetFriendNotification();
                    list.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                    list.setNotify_type(1028);
                    HostC2CMethod.send("" + notification.getSenderUid(), list);
                } else {
                    ChatFragmentNavigator.hideChat();
                }
                Object home = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                if (home instanceof ContactListUIItf) {
                    ((ContactListUIItf) home).refreshMystatus();
                }
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_fail) + "(" + code + ")");
                if (own) {
                    ChatFragmentNavigator.hideChat();
                }
            }
        });
    }

    public static void uploadLocation(double latitude, double longitude) {
        UserLocationInfo info = new UserLocationInfo();
        info.setLatitude_value(String.valueOf(latitude));
        info.setLongitude_value(String.valueOf(longitude));
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_LOCATION_URL,
                PlugInC2SApi.UPLOAD_LOCATION_URL_PARAMETER, info, logCallback("uploadlocation"));
    }

    /**
     * Asks for this staff member's status; the reply (PeopleBase, ppl_busy_status 0 = free) goes
     * to callback.
     */
    public static void getMXStatus(ResultCallback callback) {
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.GET_SERVICE_STAFFMEMBER_BUSY_STATUS_URL, null, null, callback);
    }

    /**
     * While the staff member is busy, the status is asked again every minute and each busy reply
     * goes to callback; the asking stops once the status is free again.
     */
    public static void startLeisureStatusTimer(final ResultCallback callback) {
        if (statusTimer == null) {
            statusTimer = new Handler(Looper.getMainLooper());
        }
        statusTimer.removeCallbacksAndMessages(null);
        final int round = ++statusRound;
        statusTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Runnable again = this;
                getMXStatus(new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        if (round != statusRound) {
                            return;
                        }
                        PeopleBase status = JsonUtils.jsonToBean(result, PeopleBase.class);
                        if (status != null && status.getPpl_busy_status() != 0) {
                            callback.processMessage(result);
                            statusTimer.postDelayed(again, STATUS_POLL_MS);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        if (round != statusRound) {
                            return;
                        }
                        statusTimer.postDelayed(again, STATUS_POLL_MS);
                    }
                });
            }
        }, STATUS_POLL_MS);
    }

    /**
     * Marks this staff member busy, so no orders are sent to them (used when logging out).
     */
    public static void setBusyStatus(ResultCallback callback) {
        statusRound++;
        if (statusTimer != null) {
            statusTimer.removeCallbacksAndMessages(null);
        }
        PeopleBase status = new PeopleBase();
        status.setPpl_busy_status(BUSY);
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_URL,
                PlugInC2SApi.UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_PARAMETER, status, callback);
    }

    /**
     * Sends an order action (for example PlugInC2SApi.COMPLETE_ORDER_URL) with a note.
     */
    public static void operateOrder(String orderId, String url, String note) {
        OrderInfo order = new OrderInfo();
        order.setOrder_id(orderId);
        order.setOrder_note(note);
        SdkInterfaceManager.getHostNetItf().c2s_cmd(url, PlugInC2SApi.ORDER_URL_PARAMETER, order,
                toastCallback(R.string.operate_success, R.string.fail));
    }

    private static ResultCallback toastCallback(final int ok, final int failed) {
        return new ResultCallback() {
            @Override
            public void processMessage(String result) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(ok));
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(failed) + "(" + code + ")");
            }
        };
    }

    private static ResultCallback logCallback(final String what) {
        return new ResultCallback() {
            @Override
            public void processMessage(String result) {
                SdkInterfaceManager.getHostApplicationItf().addlog(what + " ok");
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().addlog(what + " error:" + code);
            }
        };
    }
}
