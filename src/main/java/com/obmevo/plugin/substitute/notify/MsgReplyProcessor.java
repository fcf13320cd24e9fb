/*
 * Handles a message-reply notification by refreshing the history text of an open call screen. Work
 * happens only when "wdmjcallfragment" is present in the host's global map. Then, if the current
 * tag is "call_out" or "call_in", the WDMJCallFragment registered under that tag has
 * getHistoryText called on it.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.plugin.substitute.entity.MsgReplyNotification;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class MsgReplyProcessor implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        MsgReplyNotification _msg = JsonUtils.jsonToBean(msg, MsgReplyNotification.class);

        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
            // The current tag holds one value at a time, so at most one of these two branches runs
            // per notification.
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals("call_out")) {
                WDMJCallFragment inOutFragment = (WDMJCallFragment) MainFragmentController
                        .getInstance().getFragmentByTag("call_out");
                inOutFragment.getHistoryText();
            }

            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals("call_in")) {
                WDMJCallFragment inInFragment = (WDMJCallFragment) MainFragmentController
                        .getInstance().getFragmentByTag("call_in");
                inInFragment.getHistoryText();
            }
        }
    }
}
