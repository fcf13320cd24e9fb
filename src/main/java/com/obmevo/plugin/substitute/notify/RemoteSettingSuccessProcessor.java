/*
 * Handles a remote-setting success notification and ignores its JSON. It hides chat, shows a
 * success toast, and leaves the new-timer screen with a "back" change when that screen is current.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.plugin.substitute.fragment2.NewTimerFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class RemoteSettingSuccessProcessor implements NotificationProcessItf{
    @Override
    public void process(String json) {
        ChatFragmentNavigator.hideChat();

        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remote_setting_success));
        // Only the new-timer screen is closed; any other current screen stays as it is.
        if (MainFragmentController.getInstance().currentTag!=null&& MainFragmentController.getInstance().currentTag.equals(NewTimerFragment.class.getName())){
            MainFragmentController.getInstance().chgFragment("back");
        }
    }
}
