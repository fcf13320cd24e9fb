/*
 * Lists the users held under "resultLst" in the host's global map, leaving out the signed-in user
 * and the user stored as "curfriend". initView fills the friends field, reusing a known friend
 * record when one exists, and the adapter then renders each entry with either an invite button or
 * an invited label. Pressing invite leaves the screen, shows a chat toast and sends a type-1025
 * notification. It goes to the server when "curfriend" is the signed-in user and to that friend
 * otherwise. "resultLst" and "curfriend" must both be in the global map before the view is built.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.MngFriendNotification;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class MasterInvite3Fragment extends BaseFragment{

    /**
     * Filled by initView and read by the adapter, so the rows always reflect this list's current
     * contents.
     */
    List<FriendInfo> friends = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_master_invite_3,container,false);
        ImageView iv_close= (ImageView) v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        // The unchecked cast expects a list of UserInfo under this key, and the loop below needs
        // it to be non-null.
        List<UserInfo> resultlst =  (List<UserInfo>)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("resultLst");
        // Clearing first keeps a rebuilt view from showing each user twice.
        friends.clear();
        for(UserInfo resultInfo:resultlst)
        {
            // Unboxing "curfriend" to long requires that key to hold a Long; both the signed-in
            // user and the current friend are left out of the list.
            if( resultInfo.getId() == SdkInterfaceManager.getHostApplicationItf().get_me().getId() ||
                    resultInfo.getId() == (long)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend") )
                continue;
            // A match means the user already has a friend record, whose flag decides whether the
            // row shows as invited.
            FriendInfo tmp = findFriend(resultInfo.getId());
            if (tmp == null){
                // Users without a record get a fresh FriendInfo copied from their UserInfo.
                FriendInfo t=new FriendInfo();
                t.setUser_photo(resultInfo.getUser_photo());
                t.setFriend_id(resultInfo.getId());
                t.setDevice_serial_num(resultInfo.getDevice_serial_num());
                t.setUser_name(resultInfo.getUser_name());
                t.setUser_online(resultInfo.getUser_online());
                t.setUser_tel(resultInfo.getUser_tel());
                t.setUser_type(resultInfo.getUser_type());
                // A flag of 0 never masks to 10 or 20, so new entries always show the invite
                // button.
                t.setFriend_flag(0);
                // Inserting at index 0 puts not-yet-invited entries ahead of the rest, in reverse
                // of their order in resultLst, while invited entries keep their order at the end.
                friends.add(0,t);
            }else
            {
                // Entries with flag 10 or 20 are shown as invited and go to the end of the list
                if( (tmp.getFriend_flag() & 0x3f) == 10 || (tmp.getFriend_flag() & 0x3f) == 20 )
                    friends.add(tmp);
                else
                    friends.add(0,tmp);
            }
        }
        ListView lv_list= (ListView) v.findViewById(R.id.lv_master_inv3_list);
        lv_list.setAdapter(new BaseAdapter() {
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
                // Reuses a recycled row when the list offers one and inflates a new one only
                // otherwise.
                View vv=convertView;
                if (vv==null){
                    LayoutInflater inflater=(LayoutInflater)getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vv=inflater.inflate(R.layout.item_newfriend,null);
                }

                // Declared final so the click listener below can capture this row's entry.
                final FriendInfo f=friends.get(position);
                final ImageView iv_newfriend_type = (ImageView) vv.findViewById(R.id.iv_newfriend_type);
                // Types 4 and 1 get the phone picture and every other type gets the home picture.
                if(f.getUser_type()==4||f.getUser_type()==1){
                    iv_newfriend_type.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
                }
                else{
                    iv_newfriend_type.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
                }
                CircleImageView civ_newfriend_photo= (CircleImageView) vv.findViewById(R.id.civ_newfriend_photo);
                AvatarLoader.loadAvatar(civ_newfriend_photo,f);
                TextView tv_friend_name= (TextView) vv.findViewById(R.id.tv_friend_name);
                // Only a null name falls back to the not-named text; an empty name is shown as
                // blank.
                if( f.getUser_name() == null ){
                    tv_friend_name.setText(StringResolver.getString(R.string.not_named));
                } else {
                    tv_friend_name.setText(f.getUser_name());
                }
                TextView tv_friend_phone= (TextView) vv.findViewById(R.id.tv_friend_phone);
                tv_friend_phone.setText(f.getUser_tel());
                TextView tv_newfriend_manual= (TextView) vv.findViewById(R.id.tv_newfriend_manual);
                // The manual label and the option icon are never used on this screen, so both are
                // hidden on every bind.
                tv_newfriend_manual.setVisibility(View.GONE);
                TextView tv_newfriend_pass= (TextView) vv.findViewById(R.id.tv_newfriend_pass);
                TextView tv_newfriend_unpass= (TextView) vv.findViewById(R.id.tv_newfriend_nopass);
                ImageView iv_newfriend_opt= (ImageView) vv.findViewById(R.id.iv_newfriend_opt);
                iv_newfriend_opt.setVisibility(View.GONE);
                // The 0x3f mask keeps the low six bits, so a flag of 74 (64 + 10) counts as
                // invited, just as 10 does.
                if( (f.getFriend_flag() & 0x3f) == 10 || (f.getFriend_flag() & 0x3f) == 20 ){
                    tv_newfriend_unpass.setText(StringResolver.getString(R.string.invited));
                    tv_newfriend_pass.setVisibility(View.GONE);
                    tv_newfriend_unpass.setVisibility(View.VISIBLE);
                }else{
                    tv_newfriend_pass.setText(StringResolver.getString(R.string.invite));
                    tv_newfriend_pass.setVisibility(View.VISIBLE);
                    // The listener is set again on each bind so that a recycled row acts on its
                    // current entry.
                    tv_newfriend_pass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Read at click time, so the target is whatever "curfriend" holds when
                            // the button is pressed.
                            long curfriend = (long)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                            String phoneNumber = f.getUser_tel();
                            String user_name = f.getUser_name();
                            // A phone number "123" with the name "Bo" gives "123(Bo)", and without
                            // a name the text is just "123".
                            String str=phoneNumber;
                            if(!TextUtils.isEmpty(user_name)){
                                str=str+"("+user_name+")";
                            }

                            // Returns to the previous fragment before the toast is shown and the
                            // notification is sent.
                            MainFragmentController.getInstance().chgFragment("back");
                            ChatFragmentNavigator.showChatAndToast(str);

                            // Carries the chosen entry so the receiver knows which user is being
                            // invited.
                            MngFriendNotification alreadyFriend = new MngFriendNotification();
                            alreadyFriend.setFriendInfo(f);
                            alreadyFriend.setNotify_type(1025);
                            // Inviting for oneself goes to the server, otherwise to the current friend
                            if( curfriend ==  SdkInterfaceManager.getHostApplicationItf().get_me().getId() )
                                C2SMethod.requestAddFriend(alreadyFriend);
                            else
                                HostC2CMethod.send(curfriend+"", alreadyFriend);
                        }
                    });
                    // The invited label is hidden because a recycled row may still show it from an
                    // invited entry.
                    tv_newfriend_unpass.setVisibility(View.GONE);
                }
                return vv;
            }
        });
        return v;
    }

    /**
     * Scans the friend list from front to back and returns the first record whose friend id
     * matches, or null when nothing matches.
     */
    private FriendInfo findFriend( long friendId )
    {
        List<FriendInfo> friendList;
        // In the "yjh.phone" start mode the list comes from the global map and may be absent;
        // start_mode itself must be non-null for this comparison.
        if( PluginCommon.start_mode.equals("yjh.phone"))
            friendList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
        else
            friendList = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        if ( friendList != null )
            for( FriendInfo info : friendList )
                if ( info.getFriend_id() == friendId )
                    return info;
        return null;
    }

    @Override
    public String getRealName() {
        // Returns the fixed name "Invite3" for this fragment.
        return "Invite3";
    }
}
