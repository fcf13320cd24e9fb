/*
 * Shows a non-cancelable list of friends from which one is chosen to call. The first friend starts
 * selected, and tapping a row replaces the selection and redraws the list so only rows whose
 * friend id matches show the selected icon. OK puts serivcecall into the global map, starts the
 * call fragment for the selected friend and closes; Cancel only closes. The dialog is sized from a
 * 466 x 600 area on a 720 x 1280 design.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public  class OrderCallDialog extends Dialog {

    private Context context;
    private float widthRatio;
    private float heightRatio;
    private ListView listView;
    private CommonAdapter<FriendInfo> adapter;
    /**
     * Replaced by the constructor argument, which the adapter then uses directly as its data.
     */
    private List<FriendInfo> friends = new ArrayList<>();

    public TextView cancelButton;
    public View divider;
    public TextView okButton;

    /**
     * Stays null when the list is null or empty, which makes OK show a toast instead of calling.
     */
    private FriendInfo selectedFriend = null;

    public OrderCallDialog(Context context, List<FriendInfo> friendInfos) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.friends = friendInfos;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_order_call, null);
        // Must precede the size computation; e.g. on a 1080 x 1920 screen, 466 x 600 becomes 699 x
        // 900 pixels.
        initScreenRatio();
        CommonUtils.hideAppBackBtn();
        int resultWidth = (int) (466 * widthRatio);
        int viewHeight = (int) (600 * heightRatio);
        setContentView(view, new LinearLayout.LayoutParams(resultWidth, viewHeight));

        // Back presses and outside taps do not close it, so only OK and Cancel do.
        setCancelable(false);
        listView = (ListView) V.f(view,R.id.my_listview);
        if (friends!=null && friends.size()>0){
            selectedFriend = friends.get(0);
        }
        adapter = new CommonAdapter<FriendInfo>(MainFragmentController.getInstance().getOwner(),friends,R.layout.item_order_call) {
            @Override
            public void convert(ViewHolder holder, FriendInfo friendInfo) {
                bindItem(holder,friendInfo);
            }

            public void bindItem(ViewHolder holder, FriendInfo friendInfo){
                ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                // Rows are matched to the selection by friend id, not by object identity.
                if (selectedFriend !=null && selectedFriend.getFriend_id() == friendInfo.getFriend_id()){
                    iv_icon.setImageResource(R.drawable.pic_sel);
                }else{
                    iv_icon.setImageResource(R.drawable.pic_no_sel);
                }
                // Each row shows the user name followed by the device serial in parentheses.
                tv_name.setText(friendInfo.getUser_name()+"("+friendInfo.getDevice_serial_num()+")");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendInfo selectedItem = (FriendInfo) parent.getItemAtPosition(position);
                selectedFriend = selectedItem;
                // Redraws every row so the previously selected icon is cleared.
                adapter.notifyDataSetChanged();

            }
        });

        cancelButton = (TextView) V.f(view,R.id.btn_cancel);
        divider = V.f(view,R.id.line);
        okButton = (TextView) V.f(view,R.id.btn_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the dialog stays open after the toast.
                if (selectedFriend == null){
                    SdkInterfaceManager.getHostApplicationItf().toast("请选择您要呼叫的老人");
                    return;
                }
                // The flag is written before the call fragment starts.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("serivcecall","true");
                CommonUtils.startCallFragment(selectedFriend);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Same 720 x 1280 scaling as in the bind dialog; if reading the metrics throws, the ratios
     * remain zero.
     */
    public void initScreenRatio() {

        try {
            int screenWidth;
            int screenHeight;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            widthRatio = screenWidth / 720f;
            heightRatio = screenHeight / 1280f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Restores the back button hidden in onCreate.
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();

    }
}
