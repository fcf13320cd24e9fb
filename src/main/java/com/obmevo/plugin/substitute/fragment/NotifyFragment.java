/*
 * Shows pending notices for the current user: an order tip read from preferences, friend entries
 * whose flag bits match a fixed value, and message notices parsed from a semicolon-joined
 * preference string. onShow rebuilds all three each time the screen is shown. The friend list
 * feeds the adapter field friendAdapter, whose pass button sends an addfriend request and drops
 * the row on success. Tapping a message stores its sender UID in the host global map as
 * "curfriend" and opens MasterHistoryFragment, while the order tip opens a work-order or order
 * screen chosen by user category. onDestroyView records in "needShowTip" whether anything was left
 * to show.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.entity.MsgNotify;
import com.obmevo.plugin.substitute.entity.OrderStateNotify;
import com.obmevo.plugin.substitute.fragment2.MasterHistoryFragment;
import com.obmevo.plugin.substitute.fragment2.WorkOrderFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class NotifyFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Rebuilt from the host friend list in each onShow; friendAdapter reads it for its count and
     * rows, and the pass callback removes accepted entries from it.
     */
    List<FriendInfo> friends;
    private ListView newFriendList;
    private ListView newMsgList;
    private TextView orderTipText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_notify, container, false);
        orderTipText = (TextView) rootView.findViewById(R.id.tv_has_order);
        orderTipText.setOnClickListener(this);
        ImageView backView = (ImageView) rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainFragmentController.getInstance().chgFragment("back");

            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The order notice is stored under the current user's numeric id as the key, so a notice
        // saved for another account is not read here; an empty string means there is none.
        String orderNotify = SdkPreferenceUtil.getInstance().getString("" + SdkInterfaceManager.getHostApplicationItf().get_me().getId(), "");
        if (!TextUtils.isEmpty(orderNotify)) {
            OrderStateNotify notify = JsonUtils.jsonToBean(orderNotify, OrderStateNotify.class);
            orderTipText.setVisibility(View.VISIBLE);
            orderTipText.setText(notify.getOrderTxt());
        } else {
            orderTipText.setVisibility(View.GONE);
        }

        List<FriendInfo> friendList = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        friends = new ArrayList<FriendInfo>();
        for (FriendInfo friend : friendList) {
            // Keeps friends whose low six flag bits equal 30: a flag of 94 (64 + 30) gives 94 &
            // 0x3f = 30 and is kept, while a flag of 31 is not.
            if ((friend.getFriend_flag() & 0x3f) == 30) {
                friends.add(friend);
            }
        }
        newFriendList = (ListView) rootView.findViewById(R.id.lv_master_notify_newfriend);
        // The adapter field already exists; setting it again after friends is rebuilt makes the
        // list read the new entries.
        newFriendList.setAdapter(friendAdapter);

        String strvalue = SdkPreferenceUtil.getInstance().getString("msgNotify", "");
        String[] msgs = null;
        if (!TextUtils.isEmpty(strvalue)) {
            // The last character is dropped before splitting on ";", so "A;B;" becomes "A;B" and
            // then ["A", "B"].
            msgs = strvalue.substring(0, strvalue.length() - 1).split(";");
        }
        newMsgList = (ListView)rootView.findViewById(R.id.lv_new_msg);
        if (msgs != null) {
            // msgTexts is indexed like msgs, so a slot stays null when its entry is empty or
            // yields no summary.
            String[] msgTexts=new String[msgs.length];
            List<String> meg1 = new ArrayList<>();
            List<String> shownMsgs = new ArrayList<>();
            for (int i = 0; i < msgs.length; i++) {
                if (TextUtils.isEmpty(msgs[i])) {
                    continue;
                }
                msgTexts[i] = buildMsgSummary(friendList,msgs[i]);
            }
            // Compacts both lists in step so meg1 and shownMsgs share positions: with msgs [m0,
            // m1, m2] and no summary for m1, meg1 is [t0, t2] and finalMsgs is [m0, m2], so
            // tapping row 1 opens m2's sender.
            for(int i=0;i<msgTexts.length;i++){
                if(TextUtils.isEmpty(msgTexts[i])){
                    continue;
                }
                meg1.add(msgTexts[i]);
                shownMsgs.add(msgs[i]);
            }
            CommonAdapter msgAdapter = new CommonAdapter(getOwner(), meg1, R.layout.item_new_msg) {
                @Override
                public void convert(ViewHolder holder, Object item) {
                    bindText(holder, (String) item);

                }

                public void bindText(ViewHolder viewHolder, String text) {
                    if (!TextUtils.isEmpty(text)) {
                        viewHolder.setText(R.id.tv_new_msg, text);
                    }

                }
            };
            newMsgList.setAdapter(msgAdapter);
            // Copied into a final array so the click listener indexes entries in the same order as
            // the adapter rows.
            final String[] finalMsgs = shownMsgs.toArray(new String[0]);
            newMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (TextUtils.isEmpty(finalMsgs[position])) {
                        MainFragmentController.getInstance().chgFragment("back");
                        return;
                    }
                    String msg = finalMsgs[position];
                    try {
                        MsgNotify notify = JsonUtils.jsonToBean(msg, MsgNotify.class);
                        // The sender UID is parsed to a Long before it is stored; a parse failure
                        // is caught below and only logged, so no navigation happens.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(notify.getSenderUID()));
                        MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    } catch (Exception e) {
                        Log.e("sub", "e.=" + e.toString());
                    }
                }
            });
        }else{
            // With no stored notices the list gets no adapter, so its count is 0 when
            // onDestroyView checks it.
            newMsgList.setAdapter(null);
        }
    }

    /**
     * Returns row text only when the sender matches a friend id and the receiver UID equals the
     * current user's id. The display name uses a non-empty alias first, then a non-null user name,
     * then the phone number. No match, or any exception while parsing, returns null, and that
     * entry is dropped.
     */
    private String buildMsgSummary(List<FriendInfo> friendList, String msg) {
        try {
            MsgNotify notify = JsonUtils.jsonToBean(msg, MsgNotify.class);
            String curUid = String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
            // 是否给当前账户发的信息
            for (FriendInfo friend : friendList) {
                if (friend.getFriend_id()== Long.valueOf(notify.getSenderUID())&&curUid.equals(notify.getRevUID())) {
                    String friendName = friend.getUser_tel();
                    if(!TextUtils.isEmpty(friend.getFriend_alias_name())){
                        friendName = friend.getFriend_alias_name();
                    }else if(friend.getUser_name()!=null){
                        friendName = friend.getUser_name();
                    }
                    return StringResolver.getString(R.string.receiver) + friendName + StringResolver.getString(R.string.rev_msg);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Any friend row, any message row or a visible order tip sets the flag to true; otherwise
        // it is false. It is written each time the view is destroyed.
        if(newFriendList.getCount()>0||newMsgList.getCount()>0||orderTipText.getVisibility()==View.VISIBLE){
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", true);
        }else {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", false);
        }
        super.onDestroyView();
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onShow. getItem and
     * getItemId return fixed values, and each row is built from friends by its position.
     */
    BaseAdapter friendAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are inflated without a parent; a reused row keeps its old views, and
                // every field below is reset on each bind.
                LayoutInflater  inflater = (LayoutInflater)getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_newfriend,null);
            }
            final FriendInfo friend = friends.get(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
            // User type 4 gets the phone picture; any other type gets the home picture.
            if(friend.getUser_type() == 4){
                iv.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            }else {
                iv.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            }
            CircleImageView circleImageView = (CircleImageView)convertView.findViewById(R.id.civ_newfriend_photo);
            AvatarLoader.loadAvatar(circleImageView, friend);
            TextView namText = (TextView)convertView.findViewById(R.id.tv_friend_name);
            // Unlike the message summary, a non-null alias is used here even when it is empty;
            // only a null alias lets a null user name fall back to the not_remark text.
            if(friend.getFriend_alias_name()!=null){
                namText.setText(friend.getFriend_alias_name());
            }else if(friend.getUser_name()==null){
                namText.setText(StringResolver.getString(R.string.not_remark));
            } else {
                namText.setText(friend.getUser_name());
            }
            TextView phoneText = (TextView)convertView.findViewById(R.id.tv_friend_phone);
            phoneText.setText(friend.getUser_tel());
            TextView manualText  = (TextView)convertView.findViewById(R.id.tv_newfriend_manual);
            manualText.setVisibility(View.GONE);
            //确定
            TextView ensureAdd = (TextView)convertView.findViewById(R.id.tv_newfriend_pass);
            //拒绝
            TextView refuseAdd = (TextView)convertView.findViewById(R.id.tv_newfriend_nopass);
            //三角符号
            ImageView viewImage = (ImageView)convertView.findViewById(R.id.iv_newfriend_opt);
            viewImage.setVisibility(View.GONE);
            ensureAdd.setText(StringResolver.getString(R.string.pass));
            ensureAdd.setVisibility(View.VISIBLE);
            ensureAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultCallback friendCallback = new ResultCallback() {
                        @Override
                        public void processMessage(String response) {
                            // Returns early when isFinished() reports true, so a late response
                            // does not touch the list or the adapter.
                            if (isFinished()) {
                                return;
                            }
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.has_passed));
                            // Removing the captured friend and notifying the adapter shrinks the
                            // list without rebuilding it; the next onShow rebuilds it from the
                            // host.
                            friends.remove(friend);
                            friendAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int err) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_error) + "(" + err + ")");
                        }
                    };
                    SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.ensure_connection_people));
                    RelationInfo relationinfo = new RelationInfo();
                    relationinfo.setFriend_alias_name(friend.getFriend_alias_name());
                    relationinfo.setFriend_id(friend.getFriend_id());
                    // Sends the alias and friend id as "relationinfo" to the addfriend endpoint;
                    // the row stays until the callback reports success.
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relationinfo, friendCallback);
                    return;
                }
            });
            // Only the pass action is offered: the refuse button, the manual text and the triangle
            // image are all hidden.
            refuseAdd.setVisibility(View.GONE);
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_has_order){
            // User categories 3 and 4 open WorkOrderFragment; every other category opens
            // MyOrderFragment.
            if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==3||SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
                MainFragmentController.getInstance().chgFragment(WorkOrderFragment.class.getName());
            }else{
                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        }
    }

    @Override
    public String getRealName() {
        return "Notify";
    }
}
