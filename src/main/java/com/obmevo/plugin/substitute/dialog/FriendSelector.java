package com.obmevo.plugin.substitute.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * During a call, lists the online friends not yet in it inside the call screen's invite panel.
 * Choosing one stores its index under "callpostion" and asks the call screen to invite it.
 */
public class FriendSelector {
    public List<FriendInfo> friendList = new ArrayList<FriendInfo>();

    private final Activity activity;
    private final View inviteLayout;
    private final CallFragment callFragment;
    private ListView listView;

    public FriendSelector(Activity activity, View inviteLayout, CallFragment callFragment) {
        this.activity = activity;
        this.inviteLayout = inviteLayout;
        this.callFragment = callFragment;
    }

    /**
     * Reloads the list from the host's friends: online ones (status 2) not already in the call.
     */
    public void getFriends() {
        friendList.clear();
        List<FriendInfo> all = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        if (all != null) {
            for (FriendInfo f : all) {
                if (f.getUser_online() == 2 && CallUtils.getInst().getPeerInfoById(f.getFriend_id()) == null
                        && !CallUtils.getInst().isAreadyCall(f.getTopic_tome())) {
                    friendList.add(f);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (FriendInfo f : friendList) {
            String name = f.getFriend_alias_name() != null ? f.getFriend_alias_name()
                    : f.getUser_name() != null ? f.getUser_name() : f.getUser_tel();
            names.add(name);
        }
        if (listView == null) {
            listView = new ListView(activity);
            ((ViewGroup) inviteLayout).addView(listView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("callpostion", position);
                    dismiss();
                    if (callFragment != null) {
                        callFragment.startThirdCall();
                    }
                }
            });
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
    }

    public void show() {
        inviteLayout.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        inviteLayout.setVisibility(View.GONE);
    }
}
