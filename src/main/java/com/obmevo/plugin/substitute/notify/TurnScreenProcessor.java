/*
 * Stores the device rotation from a turn-screen notification as the TurnScreen preference string.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.obmevo.plugin.substitute.entity.TurnScreenNotification;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

public class TurnScreenProcessor implements NotificationProcessItf {
    @Override
    public void process(String jsonStr)
    {
        com.obmevo.plugin.substitute.entity.TurnScreenNotification notification = JsonUtils.jsonToBean(jsonStr, com.obmevo.plugin.substitute.entity.TurnScreenNotification.class);
        Log.e("sub","TurnScreen="+notification.getDev_rotation() );
        // Only the exact value positive stores "0"; any other value, e.g. reverse, stores "1", and
        // a missing rotation throws because equals is called on it.
        if(notification.getDev_rotation().equals("positive"))
        {
            SdkPreferenceUtil.getInstance().setString("TurnScreen", "0");
        }else {
            SdkPreferenceUtil.getInstance().setString("TurnScreen", "1");
        }
    }
}
