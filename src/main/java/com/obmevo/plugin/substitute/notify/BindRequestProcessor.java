/*
 * Handles an incoming bind request by sending a bind command to the server and reacting to its
 * reply. The isBindViewShow entry in the host global map chooses between binding this device to a
 * master and adding a friend. That choice is kept in bindType and the request's topic in topic,
 * and the shared reply callback reads both fields later. After a successful master bind the reply
 * starts a fast login, whose own callback clears the bind view flag, refreshes contacts and leaves
 * the bind screen.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.jalnevo.qmsdk.entity.NewBindReqNotification;
import com.obmevo.plugin.substitute.entity.NewPhoneNum;
import com.obmevo.plugin.substitute.fragment3.BindFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class BindRequestProcessor implements NotificationProcessItf {

    /**
     * 0 marks a master bind and 1 a friend add; it is set before each request so the reply
     * callback picks the matching toasts and follow-up steps.
     */
    private int bindType = 0;
    /**
     * Reply route taken from the notification; while it is null no reply notification is sent.
     */
    private String topic;

    @Override
    public void process(String jsonStr) {
        final NewBindReqNotification notification = JsonUtils.jsonToBean(jsonStr, NewBindReqNotification.class);

        // Used only as the callback of the fast login after a master bind; both outcomes clear the
        // bind view flag and hide the chat overlay so the UI leaves the waiting state.
        final ResultCallback logincallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Log.d("sub","登录成功");
                // Static flag that other plugin code reads to know a login has happened.
                PluginCommon.isLogin = true;
                Boolean isBindViewShow = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                // Only a stored true is reset to false; an absent key stays absent.
                if (isBindViewShow != null && isBindViewShow) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
                }
                if(null!=SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment)
                    ((SubContactFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshContacts();
                ChatFragmentNavigator.hideChat();

                // Only when the bind screen is on top is the stack cleared and the contact list
                // shown in its place; other screens are left alone.
                if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                    MainFragmentController.getInstance().removeAll();
                    MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                }

            }

            @Override
            public void onError(int i) {
                Boolean isBindViewShow = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if (isBindViewShow != null && isBindViewShow) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
                }
                ChatFragmentNavigator.hideChat();
            }
        };

        // Reply callback for the bind command, shared by both branches; it reads bindType and
        // topic when the server answers, not when the request is sent, so it sees the values from
        // the latest process call on this instance.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // notify the requester that binding succeeded
                if (topic != null) {
                    Notification notification = new Notification();
                    notification.setNotify_type(1009);
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
                }
                // A master bind changes the account, so the user is told to log back in, a fast
                // login of type 2 is started, and type 2 is then saved to preferences.
                if (bindType == 0) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_master_success));
                    ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.log_back_in));
                    SdkInterfaceManager.getHostNetItf().fast_login(2, logincallback);
                    SdkPreferenceUtil.getInstance().setType(2);
                } else {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_success));
                    // No separate null check is needed here because instanceof is false for null.
                    if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment)
                        ((SubContactFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshContacts();
                    if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                        MainFragmentController.getInstance().removeAll();
                        MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                    }
                }
            }

            @Override
            public void onError(int i) {
                // The failure toast follows bindType, then the requester is told of the failure
                // when a topic is known.
                if (bindType == 0) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_master_fail));
                } else {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.add_new_friend_fail));
                }
                // notify the requester that binding failed
                if (topic != null) {
                    Notification notification = new Notification();
                    notification.setNotify_type(1010);
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
                }
            }
        };

        // The bind view stores this flag in the global map; null or false sends the request down
        // the friend-add branch.
        Boolean isBindViewShow = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
        if (isBindViewShow != null && isBindViewShow) {//绑定主管
            try {
                // 先判断是否已绑定
                if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null) {
                    // A device that already has a phone number is not bound again; nothing is sent
                    // and the callback never runs.
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.machine_has_bind));
                    return;
                }

                // Set before the request goes out so the callback takes the master path.
                bindType = 0;
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.start_bind_master));

                // 开始绑定
                NewPhoneNum info = new NewPhoneNum();
                // A non-empty uid takes precedence; with uid "" only the phone number is sent to
                // identify the target.
                if (notification.getUid() != null && !notification.getUid().equals(""))
                    info.setUid(notification.getUid());
                else
                    info.setPhonenum(notification.getPhoneNum());
                // The user type is sent as its decimal string, e.g. 3 becomes "3".
                info.setType(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type() + "");

                // Kept on the instance because the callback, not this method, sends the reply to
                // the requester.
                topic = notification.getTopic();

                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", info, callback);
            } catch (Exception e) {
                // Failures here, such as a null from get_me, are only logged, with no toast from
                // this method.
                ThrowableExtension.printStackTrace(e);
            }
        } else {    //添加好友
            try {
                // 判断是否已绑定
                if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null
                        && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel().equals(
                        notification.getPhoneNum())) {              // 已绑定或者添加好友
                    // The request is refused only when its phone number equals this device's own
                    // number and the sender fails the friend check; e.g. a flag of 114 gives 114 &
                    // 0x3F = 50 and is let through.
                    FriendInfo friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(notification.getSenderUid());
                    // only a known friend whose low six flag bits equal 50 may go on
                    if (friend == null || (friend.getFriend_flag() & 0x3F) != 50) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.machine_has_bind));
                        return;
                    }
                }

                // Set before the request so the callback uses the friend-add toasts and skips the
                // login.
                bindType = 1;
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.start_bind_friend));


                // 开始绑定
                NewPhoneNum info = new NewPhoneNum();
                if (notification.getUid() != null && !notification.getUid().equals(""))
                    info.setUid(notification.getUid());
                else
                    info.setPhonenum(notification.getPhoneNum());
                info.setType(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type() + "");

                // Stored for the callback, as in the master branch.
                topic = notification.getTopic();

                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", info, callback);
            } catch (Exception e) {
                // Failures are only logged, with no toast from this method.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
