/*
 * Applies a voice-change notification's flag to the call screen by calling setNoVideoVisible on
 * the call_in or call_out fragment. Only the fragment whose tag is current is touched; on any
 * other screen the notification is only logged.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.obmevo.plugin.substitute.entity.ChangeYuYinNotification;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;

public class ChangeVoiceProcessor implements NotificationProcessItf {
    @Override
    public void process(String jsonStr)
    {
        Log.e("sub","ChangeYuYinNotificationProc="+jsonStr );
        ChangeYuYinNotification notification = JsonUtils.jsonToBean(jsonStr, ChangeYuYinNotification.class);
        // The two checks are independent, but currentTag can equal only one tag at a time, so at
        // most one fragment is updated.
        if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals("call_in"))
        {
            ((CallFragment)MainFragmentController.getInstance().getFragmentByTag("call_in")).setNoVideoVisible(notification.isFlag());
        }
        if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals("call_out"))
        {
            ((CallFragment)MainFragmentController.getInstance().getFragmentByTag("call_out")).setNoVideoVisible(notification.isFlag());
        }
    }
}
