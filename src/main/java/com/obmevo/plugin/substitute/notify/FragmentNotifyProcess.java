/*
 * Parses the message as a RemoteEcpNotification, hides the chat view, and hands the notification
 * to whichever of two fragments MainFragmentController reports as current, using each fragment's
 * class name as its tag.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.RemoteSettingFragment;
import com.obmevo.plugin.substitute.fragment2.RemoteTimerFragment;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;

public class FragmentNotifyProcess implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        RemoteEcpNotification notification = JsonUtils.jsonToBean(msg, RemoteEcpNotification.class);
        ChatFragmentNavigator.hideChat();

        // When no fragment is current, or the current one is neither the settings nor the timer
        // fragment, the parsed notification is dropped once the chat is hidden.
        if (MainFragmentController.getInstance().currentTag != null) {
            if (MainFragmentController.getInstance().currentTag.equals(RemoteSettingFragment.class.getName())) {
                // The cast relies on the fragment registered under this tag being a
                // RemoteSettingFragment.
                RemoteSettingFragment settingFragment = (RemoteSettingFragment) MainFragmentController.getInstance().getFragmentByTag(RemoteSettingFragment.class.getName());
                settingFragment.bindNotification(notification);
            } else if (MainFragmentController.getInstance().currentTag.equals(RemoteTimerFragment.class.getName())) {
                RemoteTimerFragment remoteTimerFragment = (RemoteTimerFragment) MainFragmentController.getInstance().getFragmentByTag(RemoteTimerFragment.class.getName());
                remoteTimerFragment.updateSetting(notification);
            }

        }
    }
}
