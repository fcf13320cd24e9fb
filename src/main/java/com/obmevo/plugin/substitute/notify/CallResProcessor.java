/*
 * Handles a call response by matching the responding friend against the attendants CallUtils has
 * received. A friend whose offer was already received is skipped. Otherwise the first attendant
 * with the same uid and a flag of wait becomes a FriendInfo, a call to it is started on the
 * current call fragment, and that attendant is removed.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.obmevo.common.bean.FriendInfo;
import com.jalnevo.qmsdk.notification.impl.CallResNotification;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.Iterator;

public class CallResProcessor implements NotificationProcessItf {
    @Override
    public void process(String jsonStr)
    {
        Log.e("sub","CallResNotificationProc="+jsonStr );
        CallResNotification notification = JsonUtils.jsonToBean(jsonStr, CallResNotification.class);
        try {
            // The friend id arrives as a string and is converted to Long for the lookup; a
            // non-numeric id throws and ends in the catch.
            if(CallUtils.getInst()!=null&&CallUtils.getInst().getRev_offer_uids().contains(Long.valueOf(notification.getFriendId())))
            {
                SdkInterfaceManager.getHostApplicationItf().addlog("found offer:"+notification.getFriendId());
                return;
            }
            Attendant attendant=null;
            for(Iterator<Attendant> iterator=CallUtils.getInst().getRev_attent().iterator();iterator.hasNext();)
            {
                attendant= iterator.next();
                SdkInterfaceManager.getHostApplicationItf().addlog("4010:"+attendant.getUid()+","+notification.getFriendId()+","+attendant.getFlag());
                // The uid is compared as text, e.g. uid 42 matches friend id "42"; the flag is
                // trimmed, so " wait " also matches.
                if(notification.getFriendId().equals(""+attendant.getUid())&&attendant.getFlag()!=null&&attendant.getFlag().trim().equals("wait"))
                {
                    FriendInfo ufi=new FriendInfo();
                    ufi.setFriend_id(attendant.getUid());
                    // The attendant's single topic fills both topic fields.
                    ufi.setTopic_tome(attendant.getTopic());
                    ufi.setTopic_aboutme(attendant.getTopic());
                    ufi.setUser_name(attendant.getName());
                    // If neither call screen is current, no call starts but the attendant is still
                    // removed.
                    if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals("call_out"))
                    {
                        ((CallFragment)MainFragmentController.getInstance().getFragmentByTag("call_out")).startCallTo(ufi);
                    }
                    else if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals("call_in"))
                    {
                        ((CallFragment)MainFragmentController.getInstance().getFragmentByTag("call_in")).startCallTo(ufi);
                    }
                    // Removal goes through the collection rather than the iterator, and the return
                    // right after it means the loop never advances once the collection has
                    // changed.
                    CallUtils.getInst().getRev_attent().remove(attendant);
                    return;
                }
            }
        } catch (Exception e){
            // Any failure, including a null notification or fragment, is logged and the
            // notification is dropped.
            Log.e("sub","CallResNotificationProc failed",e);
        }
    }
}
