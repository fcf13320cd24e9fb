/*
 * Builds the screen where the user picks emergency contacts for the one-key button. The choices
 * are stored as a JSON list of EmergentFriendBean under the current user's id plus "emlst".
 * Showing the fragment calls requestFriends, and its callback parses the server friend list, may
 * prepend an agency-service entry, merges online states, refreshes the FriendInfo copies inside
 * the stored list and replaces friends. refreshList then rebuilds oneKeyButtons from the stored
 * list (switched on) plus the remaining friends with relation flag 10 or 11 (switched off).
 * Tapping a row adds or removes that friend in storage and calls refreshList again.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.EmergentFriendBean;
import com.obmevo.plugin.substitute.entity.OneKeyButtonBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键按钮紧急联系人设置页面
 */
public class OneKeyButtonFragment extends BaseFragment {

    /**
     * Taken from the host application rather than the activity; the adapter is built with
     * getOwner() instead.
     */
    private Context context;
    private View rootView;

    private ImageView backButton;
    private ListView listView;
    private CommonAdapter<OneKeyButtonBean> adapter;

    /**
     * Rows backing the adapter; refreshList clears and refills this same list object, which the
     * adapter also received in its constructor.
     */
    private List<OneKeyButtonBean> oneKeyButtons=new ArrayList<>();
    /**
     * Latest friend list from the server reply. refreshList uses it both to prune stored entries
     * and to add switched-off rows, and it stays empty until the first reply arrives.
     */
    private List<FriendInfo> friends=new ArrayList<>();


    /**
     * Inflates the layout and wires the views; the list stays empty here and is filled only after
     * onShow triggers requestFriends.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subonekeybutton, container, false);
        context = SdkInterfaceManager.getHostApplicationItf().getApplication();
        initViews();
        initData();
        return rootView;
    }
    /**
     * The back icon and the back text both lead to the controller's "back" change; the icon goes
     * through backClickListener, which also checks the view id.
     */
    private void initViews(){
        //返回
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(backClickListener);

        TextView tback = (TextView) V.f(rootView, R.id.tv_back);
        //tv返回按钮可见
        tback.setVisibility(View.VISIBLE);
        tback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        //列表控件
        listView = (ListView) V.f(rootView, R.id.my_listview);
        // The adapter is given oneKeyButtons itself, and each row is bound through bindItem.
        adapter = new CommonAdapter<OneKeyButtonBean>(getOwner(), oneKeyButtons, R.layout.item_list_onekeybutton) {
            @Override
            public void convert(ViewHolder helper, OneKeyButtonBean item) {
                bindItem(helper,item);
            }
            // Shows the avatar and name, aligns the switch with the bean's isokb flag, and
            // installs the tap handler that edits the stored emergency list.
            public void bindItem(ViewHolder adapter,OneKeyButtonBean bean){
                ImageView imagationView = (ImageView) adapter.getView(R.id.iv_contact);
                TextView nameTextView = (TextView) adapter.getView(R.id.tv_name);
                SwitchView switchView =(SwitchView) adapter.getView(R.id.sv_okb);
                View oneKeyButton =  adapter.getView(R.id.ll_okb);
                AvatarLoader.loadAvatar(imagationView,bean.getFriendInfo());
                // The name falls back from alias to user name to phone number, taking the first
                // non-null value, so an empty alias still wins.
                nameTextView.setText(bean.getFriendInfo().getFriend_alias_name()!=null?bean.getFriendInfo().getFriend_alias_name():bean.getFriendInfo().getUser_name()!=null?bean.getFriendInfo().getUser_name():bean.getFriendInfo().getUser_tel());
               // The switch is set only when it disagrees with the bean: state 4 with isokb false
               // is turned off, and any other state with isokb true is turned on.
               if(switchView.getState()==4){
                   if(!bean.isIsokb()){
                       switchView.setState(false);
                   }
               }else {
                   if(bean.isIsokb()){
                       switchView.setState(true);
                   }
               }
                // The switch's current state, not the bean, decides whether the tap removes the
                // contact (state 4) or adds it. Either way the change is saved and refreshList
                // rebuilds every row from storage.
                oneKeyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //根据开关按钮状态 判断是新增还是删除
                        if(switchView.getState()==4){

                            //拿到被删除的紧急联系人  做删除
                            //获取持久化数据
                            String emJson=SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId()+"emlst","");
                            // Nothing stored means nothing to remove, so the tap is ignored.
                            if(emJson==null||emJson.equals("")){
                                return;
                            }
                            List<EmergentFriendBean> list=JsonUtils.jsonToList(emJson,new TypeToken<List<EmergentFriendBean>>(){}.getType());
                            // At least one emergency contact must remain: with one or zero stored
                            // entries a toast is shown and storage is left unchanged.
                            if(list.size()<=1){
                                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.musthaveone));
                                return;
                            }
                            // Matches by friend id without stopping early, so if several entries
                            // share the id only the last one found is removed. If none matches,
                            // the list is saved back as it was.
                            EmergentFriendBean msgBean=null;
                            for(EmergentFriendBean b:list){
                                if(b.getFriendId()==bean.getFriendInfo().getFriend_id()){
                                    msgBean=b;
                                }
                            }
                            if(msgBean!=null){
                                list.remove(msgBean);
                            }
                            // Saved under the same per-user key that refreshList reads next.
                            SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst",JsonUtils.objectToJson(list));
                            refreshList();

                        }else {
                            //把当前数据变成紧急联系人数据
                            String emJson=SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId()+"emlst","");
                            // Unlike the remove branch, a null parse result here is replaced with
                            // a fresh list, so the first contact can still be added.
                            List<EmergentFriendBean> list=JsonUtils.jsonToList(emJson,new TypeToken<List<EmergentFriendBean>>(){}.getType());
                            if(list==null){
                                list=new ArrayList<>();
                            }
                            EmergentFriendBean  msgBean=new EmergentFriendBean();
                            msgBean.setFriendId(bean.getFriendInfo().getFriend_id());
                            msgBean.setFriendInfo(bean.getFriendInfo());
                            // Marks the entry as a service contact only when the friend id is -2
                            // (the id given to the agency entry in processMessage) and its phone
                            // field equals the user's service provider flag as text; every other
                            // contact is stored with service false.
                            if(bean.getFriendInfo().getFriend_id()==Long.valueOf("-2").longValue()&&bean.getFriendInfo().getUser_tel().equals(""+SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag())){
                                msgBean.setService(true);
                            }else {
                                msgBean.setService(false);
                            }
                            // The new entry goes to the end, so refreshList shows it after the
                            // contacts already stored.
                            list.add(msgBean);
                            SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst",JsonUtils.objectToJson(list));
                            refreshList();
                        }

                    }
                });
            }
        };
        listView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the rows in two passes. First comes every stored emergency contact with isokb true,
     * in stored order. Then comes each friend with relation flag 10 or 11 not already shown, with
     * isokb false. Stored entries therefore appear above the other candidates.
     */
    private void refreshList(){
        oneKeyButtons.clear();
        //先从持久化数据里拿到紧急联系人
        String emJson=SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst","");
        List<EmergentFriendBean> list=JsonUtils.jsonToList(emJson,new TypeToken<List<EmergentFriendBean>>(){}.getType());

        //检测紧急联系人列表 是否更加存储里面脏数据 有 ： 删除脏数据，没有  不变
        for(FriendInfo friend:friends){
            // The flag is masked to its low six bits, so a flag of 74 (64 + 10) counts as 10.
            // Friends whose masked flag is 50 have their stored emergency entry dropped, and the
            // pruned list is written back before the rows are built.
            if((friend.getFriend_flag()&0x3F)==50){
                EmergentFriendBean msgBean=null;
                for(EmergentFriendBean b:list){
                    if(b.getFriendId()==friend.getFriend_id()){
                        msgBean=b;
                        break;
                    }
                }
                if(msgBean!=null){
                    list.remove(msgBean);
                }
            }
        }
        // Written back even when nothing was removed.
        SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst",JsonUtils.objectToJson(list));

        // Rows use the FriendInfo copy held in storage, which processMessage refreshes from the
        // latest reply before calling here.
        if(list!=null&&list.size()>0){
            for(EmergentFriendBean bean:list){
                OneKeyButtonBean oneKeyButtonBean=new OneKeyButtonBean();
                oneKeyButtonBean.setFriendInfo(bean.getFriendInfo());
                oneKeyButtonBean.setIsokb(true);
                oneKeyButtons.add(oneKeyButtonBean);
            }
        }

         //检测联系人是否在紧急列表中
        for(FriendInfo friend:friends) {

            if((friend.getFriend_flag()&0x3F)==10||(friend.getFriend_flag()&0x3F)==11){
                    boolean b=true;
                for (OneKeyButtonBean o:oneKeyButtons){
                    // A friend is skipped when a row with the same friend id already exists. An id
                    // of 0 also sets b false inside the loop, so a friend with id 0 is left out
                    // whenever at least one row exists.
                    if(o.getFriendInfo().getFriend_id()==friend.getFriend_id()||friend.getFriend_id()==0){
                        b = false;
                        break;
                    }
                }
                if(b) {
                    OneKeyButtonBean oneKeyButtonBean = new OneKeyButtonBean();
                    oneKeyButtonBean.setFriendInfo(friend);
                    oneKeyButtonBean.setIsokb(false);
                    oneKeyButtons.add(oneKeyButtonBean);
                }
            }
        }
        // setData is passed the same list object the adapter was constructed with, and
        // notifyDataSetChanged then redraws the rows.
        adapter.setData(oneKeyButtons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each time the fragment is shown, the friend list is fetched again, so the rows follow the
     * latest server data and storage.
     */
    @Override
    public void onShow() {
        super.onShow();
        requestFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {

    }


    /**
     * 返回事件
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check means this listener acts only when it is attached to the back icon.
            int id = v.getId();
            if(id == R.id.iv_back){
                MainFragmentController.getInstance().chgFragment("back");
            }
        }
    };
    @Override
    public String getRealName() {
        return "SubOnekeyButton";
    }
    /**
     * Sends the friend request with no parameters, and the reply arrives in friendCallback. An
     * exception thrown while sending is only printed, and the rows stay as they were.
     */
    public void requestFriends() {
        SdkInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null,null, friendCallback);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    ResultCallback friendCallback  = new ResultCallback() {

        @Override
        public void onError(int resultfromnet) {
          // Network errors are only logged, so the rows and storage keep their previous contents.
          Log.e("sub","GET_FRIEND_URL:"+resultfromnet);
        }

        @Override
        public void processMessage(String result) {
            // The host's current friend list supplies online states, which are copied onto entries
            // in the reply with matching ids.
            final List<FriendInfo> havelist = SdkInterfaceManager.getHostApplicationItf().get_friendList();
            // A null reply skips all processing but still reaches the success log below.
            if (result != null) {
            FriendListResult fl = JsonUtils.jsonToBean(result, FriendListResult.class);
            List<FriendInfo> friendlst = fl.getFriendlst();
            if (friendlst == null) {
                friendlst = new ArrayList<>();
            }
            // Unless the "noneedKF" preference is "1", a user whose bind type is 1 gets a
            // synthetic agency-service contact at position 0. It has id -2, flag 10, user type 1,
            // online state 2 and the user's own phone number.
            if (!SdkPreferenceUtil.getInstance().getString("noneedKF",
                    "0").equals("1")) {
                if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null&&
                        SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                    List<FriendInfo> custsers = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");

                    FriendInfo kefu = new FriendInfo();
                    kefu.setUser_tel(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                    kefu.setUser_online(2);
                    kefu.setFriend_flag(10);
                    kefu.setUser_type(1);
                    kefu.setUser_name(StringResolver.getString(R.string.agency_service));
                    kefu.setFriend_id(-2L);
                    friendlst.add(0, kefu);
                    // When the global "agencyService" list has entries, its first entry supplies
                    // the display name and photo; outside English, the customer-service string is
                    // appended to that name.
                    if (custsers!= null && custsers.size() > 0) {
                        if (CommonUtils.isEnLanguage()) {
                            friendlst.get(0).setUser_name(custsers.get(0).getUser_name());
                        } else {
                            friendlst.get(0).setUser_name(custsers.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
                        }

                        friendlst.get(0).setUser_photo(custsers.get(0).getUser_photo());

                    }
                }
            }
            // newlist becomes the new contents of friends. It keeps reply order, except that the
            // entries chosen below are moved to the front.
            List<FriendInfo> newlist =new ArrayList<>();
                String emJson=SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId()+"emlst","");
                List<EmergentFriendBean> list=JsonUtils.jsonToList(emJson,new TypeToken<List<EmergentFriendBean>>(){}.getType());
                if(list==null){
                    list=new ArrayList<>();
                }
                //紧急联系人列表
                List<FriendInfo> emergentFriends=new ArrayList<>();

                if (friendlst != null && friendlst.size() > 0) {
                    for (FriendInfo newinfo : friendlst) {
                        //更新在线状态
                        for (FriendInfo info : havelist) {
                            // The online state is copied from the first host entry with the same
                            // friend id.
                            if (info.getFriend_id() == newinfo.getFriend_id()) {
                                newinfo.setUser_online(info.getUser_online());
                                break;
                            }
                        }
                        // A type-1 contact whose phone equals the user's service provider flag is
                        // forced to online state 2. Otherwise, a contact with a non-empty topic
                        // gets a check message of notify type 1012 sent to that topic and is added
                        // by id to the host's offline list, and a contact with no topic is set to
                        // state 1.
                        if (newinfo.getUser_type() == 1
                                && String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(newinfo.getUser_tel())) {
                            newinfo.setUser_online(2);
                        } else {
                            if (newinfo.getTopic_tome() != null && !newinfo.getTopic_tome().isEmpty()) {
                                // 刷新在线状态
                                CheckOLNotification checkNotification = new CheckOLNotification();
                                checkNotification.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                checkNotification.setNotify_type(1012);
                                checkNotification.setUid(SdkInterfaceManager.getHostApplicationItf()
                                        .get_me().getId());
                                checkNotification.setTopic_tome(SdkInterfaceManager.getHostApplicationItf()
                                        .get_me().getTopic_tome());
                                checkNotification.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf()
                                        .get_me().getTopic_aboutme());
                                // The device status "xjb" is attached only when the device state
                                // manager reports state 3.
                                if (DeviceStateManager.getInstance().getState() == 3) {
                                    checkNotification.setDev_status("xjb");
                                }
                                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(newinfo.getTopic_tome(), checkNotification);
                                SdkInterfaceManager.getHostApplicationItf().addOfflineList("" + newinfo.getFriend_id());
                            } else {
                                newinfo.setUser_online(1);
                            }
                        }
                        // Friends with masked flag 10 or 11 whose phone equals the user's own and
                        // whose type is 1 or 4, such as the agency entry, go to the front of
                        // newlist. All others are appended in reply order.
                        if ((newinfo.getFriend_flag()&0x3F)== 10 || (newinfo.getFriend_flag()&0x3F)== 11) {

                            if(newinfo.getUser_tel()!=null&&newinfo.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())&&(newinfo.getUser_type() == 1||newinfo.getUser_type() == 4)){
                                emergentFriends.add(0,newinfo);
                                newlist.add(0,newinfo);
                            }else {
                                emergentFriends.add(newinfo);
                                newlist.add(newinfo);
                            }

                        }else {
                            newlist.add(newinfo);
                        }
                        //更新紧急联系人列表
                        for(EmergentFriendBean b:list){
                            // Each stored emergency entry with this friend id receives the fresh
                            // FriendInfo, so names and photos in storage follow the server.
                            if(b.getFriendId()==newinfo.getFriend_id()){
                                b.setFriendInfo(newinfo);
                            }
                        }
                        // The stored list is rewritten once per friend inside the loop, and an
                        // empty reply leaves storage untouched here.
                        SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(list));
                    }
                }

            // friends is replaced by each reply, so only the latest list is kept.
            friends.clear();
            friends.addAll(newlist);
            // Must run after friends is replaced, since refreshList prunes storage and builds the
            // switched-off rows from friends.
            refreshList();
            }

            // Logged for every reply, including a null one.
            Log.w("sub","更新联系人成功");
        }
    };
}
