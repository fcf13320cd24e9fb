/*
 * Handles a peer's status notification: it marks the sender online (value 2) in the host's friend
 * data and in any visible contact list, then may start an outgoing call. When the global map's
 * "agencyCall" is "1" and the sender resolves to an agency service, it records that contact in
 * "ogServices" and opens a call-out fragment, unless a call screen is already showing. When an
 * "ecServices" list exists, it marks the matching entry online. A background thread guarded by
 * sWaiting then waits until "waitingemcall" is cleared and, on the UI thread, calls the online
 * entry with the lowest position. All of this state is shared through the host application's
 * global map.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.CheckNotification;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.entity.EmergentCallBean;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallStatusNotifyProcess implements NotificationProcessItf {
    private static final AtomicBoolean sWaiting = new AtomicBoolean(false);

    @Override
    public void process(String msg) {

        try {

            // If parsing yields null, the next line throws and the outer catch ends processing, so
            // nothing below runs.
            CheckNotification note = JsonUtils.jsonToBean(msg, CheckNotification.class);
            long uid = note.getUid();
            SdkInterfaceManager.getHostApplicationItf().removeOffline(uid);
            FriendInfo f1 = new FriendInfo();
            f1.setFriend_id(uid);
            f1.setTopic_aboutme(note.getTopic_aboutme());
            f1.setTopic_tome(note.getTopic_tome());
            f1.setUser_online(2);
            f1.setDev_status(note.getDev_status());
            f1.setFriend_flag(0);
            SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f1);
            // The cached "experienceList" is patched only while SubContactFragment is the current
            // screen; testing for null first keeps equals from being called on a missing tag.
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                List<FriendInfo> oldflst = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (oldflst != null && oldflst.size() > 0) {
                    for (FriendInfo f : oldflst) {
                        // There is no break, so every entry with this uid is updated and redrawn,
                        // not just the first.
                        if (f.getFriend_id() == uid) {
                            f.setUser_online(2);
                            ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).updateFriendStatus(f);
                        }
                    }
                }
            }
            // Only the exact string "1" enables the automatic agency call; a missing key or any
            // other value skips the whole block.
            String isAgencyCall = (String) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
            Log.e("sub", "uid=" + note.getSenderUid() + "," + isAgencyCall);
            if (isAgencyCall != null && isAgencyCall.equals("1")) {
                FriendInfo f = CommonUtils.getAgencyService(note.getSenderUid());
                if (f != null) {
                    ChatFragmentNavigator.hideChat();
                    f.setUser_online(2);
                    f.setDev_status(note.getDev_status());
                    f.setFriend_flag(0);
                    // The list is created when absent, and contains() keeps the same contact from
                    // being added twice. It is then written back so a newly created list is
                    // stored.
                    List<FriendInfo> fl = (ArrayList<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (fl == null) fl = new ArrayList<>();
                    if (!fl.contains(f)) {
                        fl.add(f);
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ogServices", fl);
                    // The call screen opens only when no tag is set or the current tag is neither
                    // "call_in" nor "call_out", so a call already on screen is not replaced.
                    if (MainFragmentController.getInstance().currentTag == null || (!MainFragmentController.getInstance().currentTag.equals("call_in") && !MainFragmentController.getInstance().currentTag.equals("call_out"))) {
                        // Whether the "wdmjcallfragment" key is present decides between
                        // WDMJCallFragment and CallFragment.
                        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                            if (f != null) {
                                // The host's selected friend is set before the fragment is built
                                // for the same contact. A null fragment is logged and returns from
                                // process, which also skips the emergency-list step below.
                                SdkInterfaceManager.getHostApplicationItf().set_selFriend(f);
                                WDMJCallFragment fragment = WDMJCallFragment.createInstance(f);
                                if (fragment == null) {
                                    SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                    return;
                                }
                                fragment.setIsCallOut(true);
                                MainFragmentController.getInstance().chgFragment("call_out");

                            } else
                                SdkInterfaceManager.getHostApplicationItf().
                                        toast(StringResolver.getString(R.string.no_customer_service_online)
                                        );
                        } else {
                            if (f != null) {
                                SdkInterfaceManager.getHostApplicationItf().set_selFriend(f);
                                CallFragment fragment = CallFragment.createInstance(f);
                                if (fragment == null) {
                                    SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                    return;
                                }
                                fragment.setIsCallOut2(true);
                                MainFragmentController.getInstance().chgFragment("call_out");
                            } else
                                SdkInterfaceManager.getHostApplicationItf().
                                        toast(StringResolver.getString(R.string.no_customer_service_online)
                                        );
                        }
                    }
                }
            }
            // This step runs only for a non-empty list; a missing or empty "ecServices" ends
            // processing here.
            List<EmergentCallBean> calls = (ArrayList<EmergentCallBean>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
            if (calls != null && calls.size() > 0) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecoutoftime");
                // The host friend list is tried first and the agency-service lookup is the
                // fallback; if both give null, no entry is marked online, but the waiter below can
                // still start.
                FriendInfo f = SdkInterfaceManager.getHostApplicationItf().get_friendById(note.getSenderUid());
                if (f == null) {
                    f = CommonUtils.getAgencyService(note.getSenderUid());
                }
                Log.e("sub", "f=" + f);
                if (f != null) {
                    f.setUser_online(2);
                    f.setDev_status(note.getDev_status());
                    f.setFriend_flag(0);
                    for (EmergentCallBean bean : calls) {
                        if (bean.getFriendId() == f.getFriend_id()) {
                            bean.setFriendInfo(f);
                            bean.setIsonline(true);
                            break;
                        }
                    }
                }
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().
                        put("ecServices", calls);
                // compareAndSet runs only when no call screen is showing, so the flag is never
                // claimed without a thread being started. While a waiter is already running, this
                // notification only updates the list, and the waiter reads the newest list when it
                // wakes.
                if ((MainFragmentController.getInstance().currentTag == null || (!MainFragmentController.getInstance().currentTag.equals("call_in") && !MainFragmentController.getInstance().currentTag.equals("call_out"))) && sWaiting.compareAndSet(false, true)) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // wait while an emergency call is still pending
                                    while (SdkInterfaceManager.getHostApplicationItf().
                                            getGlobalMap().
                                            get("waitingemcall") != null) {
                                        // The thread polls every 100 ms. An interrupt is printed
                                        // and polling continues, so the thread only leaves once
                                        // "waitingemcall" is gone.
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                    // The flag is released before the UI work is posted, so a new
                                    // notification may start another waiter while this one's
                                    // runnable is still pending.
                                    sWaiting.set(false);
                                    // If no owner activity exists, nothing is called, and the flag
                                    // has already been released.
                                    if (MainFragmentController.getInstance().getOwner() != null)
                                        MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ChatFragmentNavigator.hideChat();
                                                // The list is read again on the UI thread because
                                                // notifications may have changed it during the wait.
                                                List<EmergentCallBean> calls = (ArrayList<EmergentCallBean>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
                                                if (calls == null) return;
                                                // Numeric positions are compared as numbers, so 2 sorts
                                                // before 10.
                                                Collections.sort(calls, new Comparator() {
                                                    @Override
                                                    public int compare(Object oldValue, Object newValue) {
                                                        // Bridges the raw Comparator signature to the typed
                                                        // overload below.
                                                        return compare((EmergentCallBean) oldValue, (EmergentCallBean) newValue);
                                                    }

                                                    public int compare(EmergentCallBean oldValue, EmergentCallBean newValue) {
                                                        // Integer.compare returns only a sign, so large
                                                        // positions cannot overflow as a subtraction could.
                                                        // Entries with equal positions keep their previous
                                                        // order because Collections.sort is stable.
                                                        return Integer.compare(oldValue.getPostion(), newValue.getPostion());
                                                    }
                                                });
                                                for (EmergentCallBean bean : calls) {

                                                    Log.e("sub", "call=" + bean.isIsonline() + "=" + bean.getFriendId() + "=" + bean.getFriendInfo().getUser_name() + "," + bean.getFriendInfo().getUser_online() + "," + bean.getPostion() + "," + bean.isIscalled());
                                                }
                                                FriendInfo mycalled = null;
                                                // Picks the first online entry in position order and
                                                // marks only that one as called. Example: positions
                                                // 1 offline, 2 online, 3 online → position 2 is
                                                // called.
                                                for (int index = 0; index < calls.size(); index++) {
                                                    if (calls.get(index).isIsonline()) {
                                                        mycalled = calls.get(index).getFriendInfo();
                                                        calls.get(index).setIscalled(true);
                                                        Log.e("sub", "called=" + calls.get(index).getFriendId() + "=" + calls.get(index).getFriendInfo().getUser_name() + "," + calls.get(index).getFriendInfo().getUser_online() + "," + calls.get(index).getPostion() + "," + calls.get(index).isIscalled());
                                                        break;
                                                    }
                                                }
                                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", calls);
                                                // "startemCall" is set to "1" even when no entry was
                                                // online.
                                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("startemCall", "1");

                                                CallFragment fragment = null;
                                                if (mycalled != null) {
                                                    SdkInterfaceManager.getHostApplicationItf().set_selFriend(mycalled);
                                                    fragment = CallFragment.createInstance(mycalled);
                                                }
                                                // The same log line covers both cases, no online
                                                // entry and a failed fragment build; either way no
                                                // call screen is opened.
                                                if (fragment == null) {
                                                    SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                                    return;
                                                }
                                                fragment.setIsCallOut2(true);
                                                MainFragmentController.getInstance().chgFragment("call_out");
                                            }
                                        });
                                }
                            }).start();
                }
            }
        } catch (
                Exception e
                ) {
            // Only exceptions from process on the calling thread reach here; the waiter thread and
            // its UI runnable are not covered by this catch.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
