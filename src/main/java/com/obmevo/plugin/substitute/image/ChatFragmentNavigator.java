/*
 * Static helpers that switch the main fragment controller to LoadingFragment and back, keyed on
 * the controller's currentTag. Both swallow any exception the controller throws.
 */
package com.obmevo.plugin.substitute.image;

import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.LoadingFragment;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ChatFragmentNavigator {

    /**
     * Switches only when LoadingFragment isn't already current, and shows a non-empty message only
     * on that switch, so repeated calls neither switch again nor repeat the toast.
     */
    public static void showChatAndToast(String message) {
        try {
            if (MainFragmentController.getInstance().currentTag == null
                    || !MainFragmentController.getInstance().currentTag.equals(LoadingFragment.class.getName())) {
                MainFragmentController.getInstance().chgFragment(LoadingFragment.class.getName());
                if (message != null && !message.isEmpty()) {
                    SdkInterfaceManager.getHostApplicationItf().toast(message);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Goes "back" only when LoadingFragment is current, so a second call leaves the screen as it
     * is.
     */
    public static void hideChat() {
        try {
            if (MainFragmentController.getInstance().currentTag != null
                    && MainFragmentController.getInstance().currentTag.equals(LoadingFragment.class.getName())) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        }catch (Exception e){

        }
    }
}
