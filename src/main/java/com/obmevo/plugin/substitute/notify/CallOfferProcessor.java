/*
 * Reacts to a call offer only while the call screen tagged call_out or call_in is current. Offers
 * from senders already in the CallUtils received-offer list are logged and ignored. A callpostion
 * entry in the global map makes the offer start a third-party call and is then removed; otherwise
 * the offer invites a call on the call fragment.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class CallOfferProcessor implements NotificationProcessItf {
    @Override
    public void process(String jsonStr)
    {
        Notification notification = JsonUtils.jsonToBean(jsonStr, Notification.class);
        // On any other screen the offer is dropped without a log.
        if(MainFragmentController.getInstance().currentTag!=null&&(MainFragmentController.getInstance().currentTag.equals("call_out")||MainFragmentController.getInstance().currentTag.equals("call_in")))
        {
            if(CallUtils.getInst().getRev_offer_uids().contains(notification.getSenderUid()))
            { // offer已处理，不做处理
                SdkInterfaceManager.getHostApplicationItf().addlog("ignore offer");
            }
            else if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion") != null )
            {
                // The call_out fragment is tried first; any exception, such as a null result or a
                // failed cast, falls back to the call_in fragment.
                try {
                    ((CallFragment) MainFragmentController.getInstance().getFragmentByTag("call_out")).startThirdCall();
                } catch (Exception e) {
                    ((CallFragment) MainFragmentController.getInstance().getFragmentByTag("call_in")).startThirdCall();
                }
                // Removed so that only one offer starts the third call.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
            }
            else
            {
                try {
                    // The invite goes ahead when the first peer slot is null or belongs to the
                    // sender; any exception, such as get(0) on an empty list or a missing call_out
                    // fragment, falls back to inviting on call_in.
                    if (CallUtils.getInst().getPeer_info_list().get(0)==null||CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()==notification.getSenderUid()) {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
                        ((CallFragment) MainFragmentController.getInstance().getFragmentByTag("call_out")).inviteCall();
                    }
                } catch (Exception e) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
                    ((CallFragment) MainFragmentController.getInstance().getFragmentByTag("call_in")).inviteCall();
                }
            }
        }
    }
}
