package com.obmevo.plugin.substitute.message;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.listener.XJBVideoCallListener;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

/**
 * Call events from the SDK. An invitation (a peer's offer) opens the incoming call page for that
 * peer; the call page itself follows the rest of the call.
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
    public void connected(FriendInfo friend) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call connected:" + friend.getFriend_id());
    }

    @Override
    public void onBye(String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call bye:" + userId);
    }

    @Override
    public void onBusy(String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call busy:" + userId);
    }

    @Override
    public void onAccept(String userId) {
        SdkInterfaceManager.getHostApplicationItf().addlog("call accepted:" + userId);
    }
}
