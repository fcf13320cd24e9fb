/*
 * Refreshes contacts when a friend request is refused: a status-bar icon is added, and if a
 * contact view is registered in the host's global map, the friend list is fetched and the view's
 * own status redrawn. The fetch callback merges the server list with the previous one, keeping
 * known online states. It sends an online check to each friend with a topic and marks the rest. It
 * then orders the entries and stores the result in the host.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class ContactRefreshProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {
        SdkInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.getString(R.string.refuse_friend_reqeust));
		// The contact view is read from the "contactview" key; without one nothing is fetched.
		// refreshMystatus runs right after the request is sent, before its response arrives.
		if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null&&SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
			fetchFriendList();
            ((ContactListUIItf)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
	}

    private void fetchFriendList()
    {
        // Fetches only in the "yjh.device" start mode and only while the current fragment is not
        // SubContactFragment; otherwise no request is made.
        if(PluginCommon.start_mode.equals("yjh.device")&&!MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
            ResultCallback app_onResult = new ResultCallback() {
                @Override
                public void processMessage(String s) {
                    Log.e("sub", "s=" + s);
					// A user with no phone number sets "isBindViewShow" true and stops here,
					// leaving the friend list and reconnect untouched; otherwise the flag is
					// cleared and processing continues.
					if (SdkInterfaceManager.getHostApplicationItf().get_me() != null){
                        if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()==null){
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",true);
                            return;
                        }else{
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
                        }
                    }
					SdkInterfaceManager.getHostNetItf().startReconnect(false);
					// The previous list is read before set_friendList replaces it, so online
					// states can be carried over.
					List<FriendInfo> oldlist=SdkInterfaceManager.getHostApplicationItf().get_friendList();
                    // A null response skips the list update but still logs success.
                    if (s != null) {
                        FriendListResult friendListResult = JsonUtils.jsonToBean(s, FriendListResult.class);
                        List<FriendInfo> list = friendListResult.getFriendlst();
                        if (list == null) list = new ArrayList<FriendInfo>();
						List<FriendInfo> newList=new ArrayList<FriendInfo>();
                        if(SdkInterfaceManager.getHostApplicationItf().get_me() != null){
                            // For bind type 1 a synthetic agency entry goes first: own phone
                            // number, online 2, flag 10, user type 1. A non-empty "agencyService"
                            // list supplies its photo and its name, with the customer-service
                            // suffix added unless the language is English.
                            if (SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                                List<FriendInfo> agencyList = (List<FriendInfo>)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                                FriendInfo friendInfo=new FriendInfo();
                                friendInfo.setUser_tel(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                                friendInfo.setUser_online(2);//添加中介客服,默認标示在线
                                friendInfo.setFriend_flag(10);
                                friendInfo.setUser_type(1);
                                friendInfo.setUser_name(StringResolver.getString(R.string.agency_service));
                                list.add(0, friendInfo);
                                if (agencyList!= null && agencyList.size() > 0) {
                                    if (CommonUtils.isEnLanguage()){
                                        list.get(0).setUser_name(agencyList.get(0).getUser_name());
                                    }else{
                                        list.get(0).setUser_name(agencyList.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
                                    }
                                    list.get(0).setUser_photo(agencyList.get(0).getUser_photo());
                                }
                            }
                        }
                        // An exception during the merge is printed and skips storing the new list
                        // and starting the offline timer.
                        try {
                            if (list != null && list.size() > 0) {
                                for (FriendInfo f : list) {
                                    // 沿用旧列表中的在线状态
                                    for (FriendInfo old : oldlist) {
                                        if (old.getFriend_id() == f.getFriend_id()) {
                                            f.setUser_online(old.getUser_online());
                                            break;
                                        }
                                    }
                                    // An agent entry, user type 1 whose phone number equals the
                                    // text of the user's service provider flag, is set online 2
                                    // without a check; provider flag 7 matches phone "7".
                                    if (f.getUser_type() == 1 && String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(f.getUser_tel())) {//代理商在线
                                        f.setUser_online(2);
                                    } else {
                                        //向对方终端发送在线检查
                                        if (f.getTopic_tome() != null && !f.getTopic_tome().isEmpty()) {
                                            CheckOLNotification checkOLNotification = new CheckOLNotification();
                                            checkOLNotification.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                            checkOLNotification.setNotify_type(1012);
                                            checkOLNotification.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                                            checkOLNotification.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                            checkOLNotification.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                            if(DeviceStateManager.getInstance().getState()==3)
                                                checkOLNotification.setDev_status("xjb");
                                            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), checkOLNotification);
                                            //插入列表，定时发出确认在线包
                                            SdkInterfaceManager.getHostApplicationItf().addOfflineList(""+f.getFriend_id());
                                        } else {
                                            f.setUser_online(1);//其他用户
                                        }
                                    }
                                    // Ordering looks at the low six bits of the flag: 0x4A & 0x3F
                                    // is 10, so it qualifies. A qualifying entry with the user's
                                    // own phone number and user type 1 or 4 is inserted at the
                                    // front, so several such entries end up in reverse order; all
                                    // others are appended in server order. The synthetic agency
                                    // entry meets this test.
                                    if ((f.getFriend_flag()&0x3F)==10||(f.getFriend_flag()&0x3F)==11) {
                                        if(f.getUser_tel()!=null&&f.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())&&(f.getUser_type()==1||f.getUser_type()==4))
                                            newList.add(0,f);
                                        else
                                            newList.add(f);
                                    } else {
                                        newList.add(f);
                                    }
                                }
                            }
                            // The merged list replaces the host's, then the offline timer starts
                            // with 5000, after all checks were sent.
                            SdkInterfaceManager.getHostApplicationItf().set_friendList(newList);
                            SdkInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                        }catch(Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    Log.w("sub", "更新联系人成功");
                }

                // Errors are only logged; the list and bind flag stay as they were.
                @Override
                public void onError(int code) {
                    Log.e("sub", "GET_FRIEND_URL:" + code);
                }
            };
            // No parameters are sent; the callback gets the JSON body.
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, app_onResult);
        }
    }

}
