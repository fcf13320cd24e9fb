package com.obmevo.plugin.substitute.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.ImageMethod;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab of ContactMainFragment: the friends it hands over, with their online state; a
 * tap opens that friend's history. For service staff the tab also shows whether they are idle (mode
 * 0) or serving (mode 1).
 */
public class NewContactFragment extends BaseFragment {
    private final List<FriendInfo> friends = new ArrayList<FriendInfo>();
    private CommonAdapter<FriendInfo> adapter;
    private TextView modeView;
    private TextView emptyView;
    private int tabMode = -1;

    @Override
    public String getRealName() {
        return "NewContact";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_contact, container, false);
        modeView = V.f(view, R.id.tv_new_contact_mode);
        emptyView = V.f(view, R.id.tv_new_contact_empty);
        ListView list = V.f(view, R.id.lv_new_contact);
        adapter = new CommonAdapter<FriendInfo>(getOwner(), friends, R.layout.item_new_contact) {
            @Override
            public void convert(ViewHolder holder, FriendInfo f) {
                String name = f.getFriend_alias_name() != null && !f.getFriend_alias_name().equals("")
                        ? f.getFriend_alias_name() : f.getUser_name() != null ? f.getUser_name() : "" + f.getUser_tel();
                holder.setText(R.id.tv_new_contact_name, name);
                TextView status = holder.getView(R.id.tv_new_contact_status);
                boolean online = f.getUser_online() == 2;
                status.setText(StringResolver.getString(online ? R.string.subcontact_online : R.string.subcontact_offline));
                status.setTextColor(online ? Color.parseColor("#31b153") : Color.GRAY);
                UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (f.getUser_photo() != null && me != null && me.getImage_server_ip() != null) {
                    ImageMethod.loadByPicasso(getOwner(), "http://" + me.getImage_server_ip() + f.getUser_photo(),
                            (ImageView) holder.getView(R.id.civ_new_contact_photo));
                } else {
                    ((ImageView) holder.getView(R.id.civ_new_contact_photo)).setImageResource(android.R.drawable.sym_def_app_icon);
                }
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FriendInfo f = friends.get(position);
                SdkInterfaceManager.getHostApplicationItf().set_selFriend(f);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(f.getFriend_id()));
                MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
            }
        });
        show();
        return view;
    }

    /** Shows this list of friends (a copy is kept). */
    public void refreshContacts(List<FriendInfo> list) {
        friends.clear();
        if (list != null) {
            friends.addAll(list);
        }
        show();
    }

    /** 0: the staff member is idle, 1: serving an order. */
    public void setTabMode(int mode) {
        tabMode = mode;
        show();
    }

    private void show() {
        if (adapter == null || getOwner() == null) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                modeView.setVisibility(tabMode < 0 ? View.GONE : View.VISIBLE);
                if (tabMode >= 0) {
                    modeView.setText(StringResolver.getString(tabMode == 0 ? R.string.new_contact_idle : R.string.new_contact_busy));
                }
            }
        });
    }
}
