/*
 * Lists pending friend requests and lets the user approve each one. Each onShow filters the host's
 * friend list by a bit mask on the friend flag and stores the result in friends. The anonymous
 * adapter renders friends directly, so onShow must run before the list asks for rows. Pressing the
 * pass label on a row sends an add-friend command with that friend's id and alias. On success the
 * entry is removed and the list is redrawn. Both back controls return through the shared
 * controller.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.RelationInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class AddNewFriendFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Rows shown by the adapter. It is null until the first onShow and is replaced by a new list
     * on every later onShow.
     */
    List<FriendInfo> friends;
    private ListView listView;
    private LinearLayout emptyView;
    /**
     * Holds no data of its own and reads friends by position on every call. It is bound to the
     * list in onShow.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override // android.widget.Adapter
        public int getCount() {
            return AddNewFriendFragment.this.friends.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, and a new one is inflated only when none is passed in. Every
            // child below is therefore set on each call, so no values are left over from another
            // friend.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AddNewFriendFragment.this.getOwner().getSystemService("layout_inflater");
                convertView = inflater.inflate(R.layout.item_newfriend_2, (ViewGroup) null);
            }
            final FriendInfo friend = AddNewFriendFragment.this.friends.get(position);
            ImageView img_type = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
            // User type 4 selects the phone picture, and every other value falls back to the home
            // picture.
            if (friend.getUser_type() == 4) {
                img_type.setImageDrawable(AddNewFriendFragment.this.getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            } else {
                img_type.setImageDrawable(AddNewFriendFragment.this.getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            }
            ImageView img_pic = (ImageView) convertView.findViewById(R.id.civ_newfriend_photo);
            // Online status is forced to 2 on this row's entry before the avatar loads, so the
            // loader always sees that value.
            friend.setUser_online(2);
            AvatarLoader.loadAvatar(img_pic, friend);
            TextView text_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            // The name falls back from alias to user name, then to the not-remark string when both
            // are null. An empty alias still wins, because only null is checked.
            if (friend.getFriend_alias_name() != null) {
                text_name.setText(friend.getFriend_alias_name());
            } else if (friend.getUser_name() == null) {
                text_name.setText(StringResolver.getString(R.string.not_remark));
            } else {
                text_name.setText(friend.getUser_name());
            }
            TextView text_tel = (TextView) convertView.findViewById(R.id.tv_friend_phone);
            text_tel.setText("来自" + friend.getUser_tel() + "分享");
            TextView text_remind = (TextView) convertView.findViewById(R.id.tv_newfriend_manual);
            // The manual hint, next arrow and reject label are hidden on every bind, which leaves
            // pass as the only action.
            text_remind.setVisibility(View.GONE);
            TextView text_pass = (TextView) convertView.findViewById(R.id.tv_newfriend_pass);
            TextView text_nopass = (TextView) convertView.findViewById(R.id.tv_newfriend_nopass);
            ImageView img_next = (ImageView) convertView.findViewById(R.id.iv_newfriend_opt);
            img_next.setVisibility(View.GONE);
            text_pass.setText(StringResolver.getString(R.string.pass));
            text_pass.setVisibility(View.VISIBLE);
            // A fresh listener is attached on every bind and captures this row's friend. A
            // recycled view therefore always acts on the friend it currently shows.
            text_pass.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ResultCallback rscbk = new ResultCallback() {
                        @Override // com.obmevo.common.plugincommon.ResultCallback
                        public void onError(int errorCode) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_error) + "(" + errorCode + ")");
                        }

                        @Override // com.obmevo.common.plugincommon.ResultCallback
                        public void processMessage(String msg) {
                            // The reply can arrive after the fragment has finished. Returning here
                            // skips the toast and leaves the list untouched.
                            if (AddNewFriendFragment.this.isFinished()) {
                                return;
                            }
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.has_passed));
                            // Removes the first element equal to the captured friend. If onShow
                            // rebuilt friends in between, nothing changes unless the new list
                            // holds such an element.
                            AddNewFriendFragment.this.friends.remove(friend);
                            AddNewFriendFragment.this.adapter.notifyDataSetChanged();
                        }
                    };
                    SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.ensure_connection_people));
                    RelationInfo rin = new RelationInfo();
                    rin.setFriend_alias_name(friend.getFriend_alias_name());
                    rin.setFriend_id(friend.getFriend_id());
                    // Only alias and id are sent, and the result arrives on rscbk.
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", rin, rscbk);
                }
            });
            text_nopass.setVisibility(View.GONE);
            return convertView;
        }
    };

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public String getRealName() {
        return "AddNewFriend";
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_add_newfriend, container, false);
        ((ImageView) this.rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Goes back to the previous fragment. The text back label below does the same.
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        this.emptyView = (LinearLayout) V.f(this.rootView, R.id.ll_empty);
        ((TextView) V.f(this.rootView, R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return this.rootView;
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public void onShow() {
        super.onShow();
        // The host list is read again on every show, so approvals made elsewhere show up once
        // onShow runs.
        List<FriendInfo> originales = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        this.friends = new ArrayList();
        for (FriendInfo info : originales) {
            // Keeps entries whose low six flag bits equal 30, and higher bits are ignored. For
            // example, flag 94 gives 94 & 63 = 30 and is kept, while flag 31 gives 31 and is
            // dropped.
            if ((info.getFriend_flag() & 63) == 30) {
                this.friends.add(info);
            }
        }
        this.listView = (ListView) this.rootView.findViewById(R.id.lv_master_notify_newfriend);
        // The adapter is set again on each show so the list reflects the new friends list. The
        // empty view appears when the filter keeps nothing.
        this.listView.setAdapter(this.adapter);
        this.listView.setEmptyView(this.emptyView);
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        v.getId();
    }
}
