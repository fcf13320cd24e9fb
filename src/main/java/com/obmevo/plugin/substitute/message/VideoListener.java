package com.obmevo.plugin.substitute.message;

import android.os.Handler;
import android.os.Looper;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.listener.XJBVideoCallListener;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

/**
 * Call events from the SDK. An invitation (a peer's offer) opens the incoming call page for that
 * peer; the rest of the call (connected, bye, busy, accepted) goes to the call page shown.
 */
public class VideoListener implements XJBVideoCallListener {

    @Override
    public void onInvite(String fromID, List<FriendInfo> to) {
        FriendInfo caller = null;
        for (FriendInfo f : to) {
            if (String.valueOf(f.getFriend_id()).equals(fromID)) {
                caller = f;
                break;
            }
        }
        if (caller == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("invite from unknown:" + fromID);
            return;
        }
        WakeLockMgr.getInst(SdkInterfaceManager.getHostApplicationItf().getApplication()).showScreen(0);
        SdkInterfaceManager.getHostApplicationItf().set_selFriend(caller);
        Object page;
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
            page = WDMJCallFragment.createInstance(caller);
        } else {
            page = CallFragment.createInstance(caller);
        }
        if (page == null) {
            // Already in a call with this peer: its page is showing.
            return;
        }
        CallUtils.getInst().setIsCallOut(false);
        MainFragmentController.getInstance().chgFragment("call_in");
    }

    @Override
    public void connected(final FriendInfo friend) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call connected:" + friend.getFriend_id());
        toPage(new PageEvent() {
            @Override
            public void toCall(CallFragment page) {
                page.onConnected(friend);
            }

            @Override
            public void toWdmj(WDMJCallFragment page) {
                page.getConnected(friend);
            }
        });
    }

    @Override
    public void onBye(final String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call bye:" + userId);
        toPage(new PageEvent() {
            @Override
            public void toCall(CallFragment page) {
                page.onPeerHangUp(userId);
            }

            @Override
            public void toWdmj(WDMJCallFragment page) {
                page.getBye(userId);
            }
        });
    }

    @Override
    public void onBusy(String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call busy:" + userId);
        // the busy notice (1005) as the call page reads it
        Notification busy = new Notification();
        busy.setNotify_type(1005);
        busy.setSenderUid(Long.valueOf(userId));
        final String notice = JsonUtils.objectToJson(busy);
        toPage(new PageEvent() {
            @Override
            public void toCall(CallFragment page) {
                page.handleCallNotification(notice);
            }

            @Override
            public void toWdmj(WDMJCallFragment page) {
                page.getBusy(notice);
            }
        });
    }

    @Override
    public void onAccept(final String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call accepted:" + userId);
        toPage(new PageEvent() {
            @Override
            public void toCall(CallFragment page) {
                page.onOtherAnswer(userId);
            }

            @Override
            public void toWdmj(WDMJCallFragment page) {
                page.getAccept(userId);
            }
        });
    }

    private interface PageEvent {
        void toCall(CallFragment page);

        void toWdmj(WDMJCallFragment page);
    }

    /**
     * Hands the event to the call page registered as "call_frag", on the main thread: at once when
     * the SDK reports from there (a hang-up reports before it clears the peer list), else posted.
     */
    private static void toPage(final PageEvent event) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Object page = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                if (page instanceof CallFragment) {
                    event.toCall((CallFragment) page);
                } else if (page instanceof WDMJCallFragment) {
                    event.toWdmj((WDMJCallFragment) page);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
