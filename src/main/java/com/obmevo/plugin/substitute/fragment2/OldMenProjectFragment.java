/*
 * Lists the long-care service items for the elderly person named in the order JSON passed as the
 * "OrderBasicInfoWeb" argument, fetched with "/app/user/longcare/getpeoplelongcareplaninfot".
 * Tapping a row toggles that item in `selectedItems`, capped at four. The OK button accepts only
 * two to four selected items. On success it goes back, then opens NfcStartFragment with a bundle
 * holding the original order JSON and the selected items serialized as an OldMenProject. Row click
 * handlers and the OK button share `selectedItems`, and the adapter reads it to draw each
 * checkbox.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.entity.LongCareItem;
import com.obmevo.plugin.substitute.entity.OldMenBean;
import com.obmevo.plugin.substitute.entity.OldMenProject;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择老人服务项目
 */
public class OldMenProjectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The raw order argument is passed unchanged to NfcStartFragment. It is null when the fragment
     * has no arguments and "1" when the arguments lack that key.
     */
    String orderJson;

    @Override
    public String getRealName() {
        return "SelOldMenProject";
    }

    private TextView titleView;
    private ImageView backView;
    private Button cancelButton;
    private Button okButton;
    private ListView listView;
    private CommonAdapter<LongCareItem> adapter;

    private List<LongCareItem> items = new ArrayList<>();
    /**
     * Keys are item ids converted to strings, so a reloaded item object with the same id still
     * counts as selected. Being a HashMap, it does not keep the order in which items were tapped.
     */
    private Map<String, LongCareItem> selectedItems = new HashMap<>();

    @Override
    protected View initView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle bundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_sel_oldmenporject, paramViewGroup, false);
        initViews(localView);
        initListeners();
        return localView;
    }

    private void initViews(View view) {
        titleView = (TextView) V.f(view, R.id.tv_title);
        backView = ((ImageView) V.f(view, R.id.iv_back));
        cancelButton = (Button) V.f(view, R.id.btn_cancel);
        okButton = (Button) V.f(view, R.id.btn_ok);
        listView = (ListView) V.f(view, R.id.my_list_view);
    }

    private void initListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts below two or above four are rejected with a toast; for example, one item
                // or five items both stop here, and the screen stays open.
                if(selectedItems.size()<2){
                    SdkInterfaceManager.getHostApplicationItf().toast("选择2项以及2项以上项目");
                    return;
                }
                if(selectedItems.size()>4){
                    SdkInterfaceManager.getHostApplicationItf().toast("选择不能超过4项");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("OrderBasicInfoWeb", orderJson);
                OldMenProject oldMenProject = new OldMenProject();
                List<LongCareItem> longCareItems = new ArrayList<LongCareItem>();
                // Values are copied in the map's iteration order, which may differ from the list
                // order on screen.
                for(Map.Entry<String, LongCareItem> item :selectedItems.entrySet()){
                    longCareItems.add(item.getValue());
                }
                oldMenProject.setItemList(longCareItems);
                bundle.putString("OrderLongCareItem", new Gson().toJson(oldMenProject));
                MainFragmentController.getInstance().chgFragment("back");
                MainFragmentController.getInstance().chgFragment(NfcStartFragment.class.getName(), bundle);
            }
        });

        titleView.setText("选择服务项目");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back through the title bar removes the "selmap" entry from the host global
                // map; the cancel button only navigates back.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                MainFragmentController.getInstance().chgFragment("back");
            }
        });


        adapter = new CommonAdapter<LongCareItem>(getOwner(), items, R.layout.product_item) {
            @Override
            public void convert(ViewHolder holder, LongCareItem item) {
                bindView(holder, item);
            }

            public void bindView(ViewHolder holder, final LongCareItem item) {
                holder.setText(R.id.name, item.getItem_name());
                final CheckBox ck = (CheckBox) holder.getView(R.id.ck_fwxn);
                // The checkbox is derived from the map on every bind, so a redrawn row shows the
                // current selection.
                ck.setChecked(selectedItems.containsKey(item.getId()+""));
                // Clicks are taken on the row's name_ll area, and the checkbox is updated by hand
                // to match the map.
                holder.getView(R.id.name_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedItems.containsKey(item.getId()+"")) {
                            selectedItems.remove(item.getId()+"");
                            ck.setChecked(false);
                        } else if (selectedItems.size() >= 4) {
                            ck.setChecked(false);
                            SdkInterfaceManager.getHostApplicationItf().toast("选择不能超过4项");
                        } else {
                            selectedItems.put(item.getId()+"",item);
                            ck.setChecked(true);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        OrderBasicInfoWeb currentInfoWeb = null;
        if (bundle != null) {
            // "1" is the default used to detect a missing key; in that case no parsing happens,
            // and the request goes out without a person id.
            orderJson = bundle.getString("OrderBasicInfoWeb", "1");
            if(!orderJson.equals("1")) {
                currentInfoWeb = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
            }
        }
        OldMenBean param = new OldMenBean();
        if(currentInfoWeb!=null){
            // The person id sent to the server comes from the order's ppl_id field.
            param.setId(currentInfoWeb.getPpl_id());
        }
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getpeoplelongcareplaninfot", "encodeInfo", param, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                Log.e("sub", "s=" + result);
                Gson gson = new Gson();
                OldMenProject oldMenProject = gson.fromJson(result, OldMenProject.class);
                items.clear();
                items.addAll(oldMenProject.getItemList());
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                SdkInterfaceManager.getHostApplicationItf().toast("获取老人服务项目失败,请稍候重试~");
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
