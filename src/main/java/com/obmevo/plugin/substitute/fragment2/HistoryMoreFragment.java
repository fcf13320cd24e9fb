/*
 * Shows the more-options page for the current friend and sends each row to another page through
 * MainFragmentController.chgFragment: health, location, trajectory, renaming, remote setting,
 * timer, invite list and deleting the friend. initView builds and wires the view once from the
 * friend field. onShow later reloads the stored friend so that a rename shows when the page comes
 * back. Deleting goes through a confirm dialog into deleteFriend, which either edits the locally
 * held experience list or sends a server request that deleteCallback finishes. The friendId field
 * carries the id from deleteFriend to deleteCallback, so deleteFriend must have run before the
 * callback uses it.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.LogErrorDialog;
import com.obmevo.plugin.substitute.fragment.ChatFragment;
import com.obmevo.plugin.substitute.fragment3.HealthH5Fragment;
import com.obmevo.plugin.substitute.fragment3.LocationWebFragment;
import com.obmevo.plugin.substitute.fragment3.TrajectoryWebFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

public class HistoryMoreFragment extends ChatFragment {
    RelativeLayout rlName;
    View rootView;
    TextView nameText;
    TextView moreBack;
    TextView moreDel;
    View divider1;
    View divider2;
    View divider3;
    View divider4;
    View divider6;
    View divider7;
    RelativeLayout rlHealthCheck;
    RelativeLayout rlLocation;
    private LinearLayout bottomView;
    RelativeLayout rlReminder;
    private long friendId = 0;//使用者id：发送删除好友请求时所用
    private List<FriendInfo> experienceList;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_master_history_more, container, false);

        // A missing friend or a friend id of -2 sends the controller back at once and returns the
        // bare inflated layout with no listeners or text set; nameText then stays null, which
        // onShow checks for.
        if (friend == null || friend.getFriend_id() == -2) {
            MainFragmentController.getInstance().chgFragment("back");
            return rootView;
        }

        divider1 = V.f(rootView, R.id.view_1);
        divider2 = V.f(rootView, R.id.view_2);
        divider3 = V.f(rootView, R.id.view_3);
        divider4 = V.f(rootView, R.id.view_4);
        bottomView = (LinearLayout) V.f(rootView, R.id.btm_view);

        rlHealthCheck = (RelativeLayout) V.f(rootView, R.id.rl_master_jksj);
        rlLocation = (RelativeLayout) V.f(rootView, R.id.rl_master_dtdw);
        rlReminder = (RelativeLayout) V.f(rootView, R.id.rl_master_hdgj);
        divider6 = V.f(rootView, R.id.view_6);
        divider7 = V.f(rootView, R.id.view_7);
        // When the "nowristwatch" function is on, the health, location and trajectory rows and
        // dividers 6 and 7 are hidden; their listeners are still set below but cannot be tapped
        // while the rows are gone.
        if (QMCoreApi.judgeFunction("nowristwatch")) {
            rlHealthCheck.setVisibility(View.GONE);
            rlLocation.setVisibility(View.GONE);
            rlReminder.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);
        }

        rlHealthCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(HealthH5Fragment.class.getName());
            }
        });
        rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target page gets the friend id as a string under "fId", e.g. id 1234 becomes
                // "1234"; friend is read at click time, so a friend replaced in onShow is the one
                // passed.
                Bundle bundle = new Bundle();
                bundle.putString("fId", friend.getFriend_id() + "");
                MainFragmentController.getInstance().chgFragment(LocationWebFragment.class.getName(), bundle);
            }
        });
        rlReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fId", friend.getFriend_id() + "");
                MainFragmentController.getInstance().chgFragment(TrajectoryWebFragment.class.getName(), bundle);
            }
        });

        moreBack = (TextView) V.f(rootView, R.id.tv_back);
        moreBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        moreDel = (TextView) V.f(rootView, R.id.tv_friend_del);
        moreDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted unless the OK button of this dialog is pressed; its text is
                // the delete string followed by a question mark.
                final LogErrorDialog dialog =
                        CommonUtils.showDialog(StringResolver.getString(R.string.delete_ecp) + "?");
                dialog.setOkListener(new View.OnClickListener() {//ok
                    @Override
                    public void onClick(View v) {
                        Log.e("sub", "friendInfo=" + friend.getFriend_id());
                        deleteFriend(friend.getFriend_id());
                        dialog.dismiss();
                        // The two checks run in order: if this page is still current it is left,
                        // and if that uncovers MasterHistoryFragment it is left too, so the user
                        // ends up below the history page.
                        if (MainFragmentController.getInstance().currentTag != null
                                && MainFragmentController.getInstance().currentTag.equals(HistoryMoreFragment.class.getName())) {
                            MainFragmentController.getInstance().chgFragment("back");
                        }

                        if (MainFragmentController.getInstance().currentTag != null
                                && MainFragmentController.getInstance().currentTag.equals(MasterHistoryFragment.class.getName())) {
                            MainFragmentController.getInstance().chgFragment("back");
                        }

                    }
                });
            }
        });

        rlName = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_name);
        rlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(ModifyFriendNameFragment.class.getName());
            }
        });
        nameText = (TextView) rootView.findViewById(R.id.tv_master_history_more_name);
        // The alias shown here is the one read when the page is built; onShow replaces it after a
        // rename.
        nameText.setText(friend.getFriend_alias_name());

        ((ImageView) rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");

            }
        });

        RelativeLayout rlRemoteSetting = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_remotesetting);
        RelativeLayout rlTimer = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_timer);
        RelativeLayout rlInviteList = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_friendlst);

        // The bottom section opens in three cases: the friend's phone equals the signed-in user's
        // phone, CommonUtils.isAgencyService returns true, or bit 0x40 of friend_flag is set; e.g.
        // a flag of 0x41 qualifies and 0x01 does not.
        if (friend.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                || CommonUtils.isAgencyService(friend) || (friend.getFriend_flag() & 0x40) > 0) {
            bottomView.setVisibility(View.VISIBLE);
            rlRemoteSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any user_online value other than 2, read at click time, shows the offline
                    // toast and does not open the page; the timer row below uses the same check.
                    if (friend.getUser_online() != 2) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_can_not_remote_setting));
                        return;
                    }
                    MainFragmentController.getInstance().chgFragment(RemoteSettingFragment.class.getName());
                }
            });


            rlTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friend.getUser_online() != 2) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_can_not_setting_alarm_clock));
                        return;
                    }
                    MainFragmentController.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                }
            });


            rlRemoteSetting.setVisibility(View.VISIBLE);
            rlTimer.setVisibility(View.VISIBLE);
            rlInviteList.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);

            // Both global map keys are removed each time this section is built, so later reads of
            // them find no entry left from an earlier visit.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("getfriendlst");
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("remoteSetting");

            rlInviteList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainFragmentController.getInstance().chgFragment(InviteFragment.class.getName());
                }
            });
        } else {
            // For any other friend the three rows and four dividers are hidden and none of the
            // three rows gets a listener.
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
            rlRemoteSetting.setVisibility(View.GONE);
            rlTimer.setVisibility(View.GONE);
            rlInviteList.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Handles the server reply to the delete request sent by deleteFriend and relies on friendId
     * having been set there.
     */
    ResultCallback deleteCallback = new ResultCallback() {
        @Override
        public void processMessage(String requestResult) {
            // On success it hides the chat opened by showChatAndToast, removes the friend from the
            // host data by friendId, leaves the current page, and also leaves
            // MasterHistoryFragment if that page is then current, before showing the success
            // toast.
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().del_friend(friendId);
            MainFragmentController.getInstance().chgFragment("back");
            if (MainFragmentController.getInstance().currentTag != null
                    && MainFragmentController.getInstance().currentTag.equals(MasterHistoryFragment.class.getName())) {
                MainFragmentController.getInstance().chgFragment("back");
            }
            SdkInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.remove_success));
        }

        @Override
        public void onError(int errorCode) {
            SdkInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.remove_fail));

            ChatFragmentNavigator.hideChat();
        }
    };

    /**
     * Returns the position of the first entry whose friend id matches, or -1 for a null or empty
     * list or no match; e.g. ids [5, 9, 3] with friendId 9 step index to 0, then 1, and return 1.
     */
    public int indexOfFriend(List<FriendInfo> reEntryList,long friendId){
        if(reEntryList!=null&&reEntryList.size()>0){
            int index=-1;
            for(FriendInfo friendInfo:reEntryList){
                index++;
                if(friendInfo.getFriend_id()==friendId){
                    return index;
                }
            }
        }

        return -1;
    }
    /**
     * friendid删除护理对象
     *
     * @param friendid
     */
    @SuppressWarnings("unchecked")
    private void deleteFriend(long friendid) {
        // Kept in the field because deleteCallback reads it when the reply arrives.
        friendId = friendid;//封装用户id
//(1)如果是vip体验需要本地操作,把计数置为false
        experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");

        //判断列表中是否包含改体验用户，如果有移除数据
        int index = indexOfFriend(experienceList, friendid);
        // A friend found in the experience list is removed only locally: the shorter list is put
        // back under the same key, the "getexperiencexjb" preference is set to "false", and the
        // view held under "contactview" is forced to refresh; no server request is made in this
        // case.
        if (index > -1) {
            experienceList.remove(index);
            //保存本地
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceList);
            SdkPreferenceUtil.getInstance().setString("getexperiencexjb", "false");
            ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("contactview")).refreshMystatusforce();
        } else {

            // Otherwise a chat with the removing message is shown and the request goes to
            // "/app/relation/delfriend" with a RelationInfo that carries only the friend id;
            // deleteCallback handles the reply.
            ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.removing_linkman));
            RelationInfo rinfo = new RelationInfo();
            rinfo.setFriend_id(friendid);
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo",
                    rinfo, deleteCallback);
        }


    }

    @Override
    public String getRealName() {
        return "HistoryMore";
    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            // Skipped when initView returned early, because nameText was never set then.
            if (nameText != null) {
                // friend is the copy read when the page was made; the stored one has the rename
                FriendInfo stored = SdkInterfaceManager.getHostApplicationItf().get_friendById(friend.getFriend_id());
                // If the host has no stored friend for this id, the old copy is kept and its alias
                // is shown again.
                if (stored != null) {
                    friend = stored;
                }
                nameText.setText(friend.getFriend_alias_name());
            }
        } catch (Exception e) {
            // Any exception here is only printed, so a failed refresh leaves the previous name on
            // screen.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
