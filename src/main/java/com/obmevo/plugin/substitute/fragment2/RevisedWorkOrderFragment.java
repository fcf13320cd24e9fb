/*
 * Lets the user reassign the current nursing order to another care worker. When the view is built,
 * the screen fetches the available staff for the person and order ids held in the host's global
 * map. workerListBean keeps the full server list. workers is the list the adapter shows; it is
 * either refilled from the server or narrowed by a local name search. Tapping a worker opens a
 * detail panel whose confirm button sends the reassignment with an optional reason. On success the
 * screen steps back one or two levels and refreshes whichever list screen is then current.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.CareWorkerInfo;
import com.obmevo.plugin.substitute.entity.CareWorkerListBean;
import com.obmevo.plugin.substitute.entity.OldMenBean;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 改派工单
 * 窗口
 */
public class RevisedWorkOrderFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private EditText searchEdit;
    private FrameLayout searchBgLayout;
    private TextView hintView;

    private ListView workerList;
    private CommonAdapter<CareWorkerInfo> adapter;
    /**
     * The same list object is handed to the adapter at construction and again in each setData
     * call. It is always cleared and refilled in place, so the adapter never holds a stale copy.
     */
    private List<CareWorkerInfo> workers = new ArrayList<CareWorkerInfo>();
    /**
     * Last full staff list from the server; local filtering always starts from it. Narrowing and
     * then widening the keyword therefore works without a new request.
     */
    private CareWorkerListBean workerListBean;

    private LinearLayout detailLayout;
    private TextView nameView;
    private TextView levelView;
    private TextView infoView;
    private ImageView photoView;

    private EditText reasonEdit;    //改派原因编辑

    private TextView cancelButton;    //取消按钮
    private TextView okButton;    //确定按钮

    /**
     * Set before each edit to the text as it stood, trimmed and upper-cased.
     */
    String lastKeyword = "";    //搜索关键字

    @Override
    public String getRealName() {
        return "RevisedWorkOrder";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_sperson, container, false);

        searchEdit = (EditText) view.findViewById(R.id.input_search_query);
        searchBgLayout = (FrameLayout) view.findViewById(R.id.chang_bg);
        hintView = (TextView) view.findViewById(R.id.hint_txt);

        titleView = V.f(view,R.id.tv_title);
        backButton = V.f(view,R.id.iv_back);

        detailLayout = V.f(view,R.id.ll_info_detail);

        nameView = V.f(view,R.id.tv_name);
        levelView = V.f(view,R.id.tv_level);
        infoView = V.f(view,R.id.tv_info);

        cancelButton = V.f(view,R.id.btn_cancel);
        okButton = V.f(view,R.id.btn_ok);

        workerList = V.f(view,R.id.my_list_view);

        photoView = V.f(view,R.id.tv_pic);

        reasonEdit = V.f(view,R.id.ed_reason);

        titleView.setText("改派工单");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // The watcher only switches the search box's background and hint. Filtering or reloading
        // waits for the keyboard's search action.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                lastKeyword = searchEdit.getText().toString().trim().toUpperCase();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    // An empty box gets the search_puin background with the hint visible; any text
                    // switches to the shuru background and hides the hint.
                    if (editable.toString().equals("")) {
                        searchBgLayout.setBackgroundResource(R.drawable.search_puin);
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        searchBgLayout.setBackgroundResource(R.drawable.shuru);
                        hintView.setVisibility(View.GONE);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled. An empty box reloads the full list from the
                // server, and any text filters the cached list locally. The keyboard is hidden in
                // both cases, and returning false leaves the event unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if(searchEdit.getText().toString().equals("")){
                        // Same request body as the initial load: person id and order id from the
                        // global map, both cast to Long, plus the signed-in user's sub category.
                        OldMenBean oldMenBean = new OldMenBean();
                        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                        if(obj != null){
                            oldMenBean.setId((Long) obj);
                        }
                        obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                        if (obj != null) {
                            oldMenBean.setOrder_id((Long)obj);
                        }
                        oldMenBean.setPpl_type_sub(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo",
                                oldMenBean, new ResultCallback() {
                                    @Override
                                    public void processMessage(String msg) {
                                        Log.e("sub", "oldMenBean=" + msg);
                                        com.google.gson.Gson gson = new com.google.gson.Gson();
                                        workerListBean = gson.fromJson(msg, CareWorkerListBean.class);
                                        workers.clear();
                                        // A null response or a null staff list leaves the shown
                                        // list empty instead of throwing.
                                        if (workerListBean != null && workerListBean.getStaffList() != null) {
                                            workers.addAll(workerListBean.getStaffList());
                                        }
                                        adapter.setData(workers);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(int errCode) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
                                    }
                                });
                    }else {
                        filterWorkers(searchEdit.getText().toString());
                    }
                    InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });

        /**
         * 照护人员列表适配器
         */
        adapter = new CommonAdapter<CareWorkerInfo>(getOwner(),workers,R.layout.item_carework) {
            @Override
            public void convert(ViewHolder helper, CareWorkerInfo item) {
                convertItem(helper,item);
            }

            public void convertItem(ViewHolder viewHolder, final CareWorkerInfo item){
                viewHolder.setText(R.id.tv_friend_name,item.getPpl_name());
                CircleImageView imageView = viewHolder.getView(R.id.civ_newfriend_photo);
                // The default photo is set before any load because rows are recycled. Without it,
                // a worker with no photo would show the image of the worker who last used the row.
                imageView.setImageResource(R.drawable.pic_default_photo);
                if(null != item.getPpl_photo() && !item.getPpl_photo().equals("")){
                    String insertPath="http://";
                    String imageServer= SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip();
                    String path=item.getPpl_photo();
                    path=insertPath+imageServer+path;
                    com.squareup.picasso.Picasso.with(RevisedWorkOrderFragment.this.getOwner()).load(path).error(R.drawable.pic_default_photo).into(imageView);
                }
            }
        };
        workerList.setAdapter(adapter);

        workerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Declared final so the confirm listener below can send this worker's id.
                final CareWorkerInfo worker = (CareWorkerInfo)adapterView.getItemAtPosition(i);
                /**
                 * 显示照护人员详情
                 */
                detailLayout.setVisibility(View.VISIBLE);
                nameView.setText(worker.getPpl_name());
                // The skill level is shown followed by the suffix 级.
                levelView.setText(worker.getStaff_skill_level() + "级");
                infoView.setText(worker.getPpl_note());

                // Reset to the default first so the panel never keeps the previously tapped
                // worker's photo if this worker has none or the load fails.
                photoView.setImageResource(R.drawable.pic_default_photo);
                if(null != worker.getPpl_photo() && !worker.getPpl_photo().equals("")){
                    String insertPath="http://";
                    String imageServer= SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip();
                    String path=worker.getPpl_photo();
                    path=insertPath+imageServer+path;
                    com.squareup.picasso.Picasso.with(getOwner()).load(path).error(R.drawable.pic_default_photo).into(photoView);
                }
                // Both buttons are rebound on every row tap, so confirm always acts on the most
                // recently tapped worker.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailLayout.setVisibility(View.GONE);
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order id is stored as a String converted from the Long in the map;
                        // if the key is absent, no order id is set.
                        OrderInfo order = new OrderInfo();
                        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                        if (obj != null) {
                            order.setOrder_id(String.valueOf((Long)obj));
                        }
                        order.setStaffId(worker.getId());
                        // The reason is attached only when the box is non-empty; otherwise
                        // order_note stays unset.
                        if(reasonEdit.getText().toString()!= null && !reasonEdit.getText().toString().equals("")){
                            order.setOrder_note(reasonEdit.getText().toString());
                        }

                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/redispatchorder", "encodeInfo",
                                order, new ResultCallback() {
                                    @Override
                                    public void processMessage(String msg) {
                                        detailLayout.setVisibility(View.GONE);
                                        /**
                                         * 改派后，退出两级窗口
                                         */
                                        MainFragmentController.getInstance().chgFragment("back");
                                        if((MainFragmentController.getInstance().currentTag != null) &&
                                                (MainFragmentController.getInstance().currentTag.equals(WorkOrderInfoFragment.class.getName()))){
                                            MainFragmentController.getInstance().chgFragment("back");
                                        }

                                        /**
                                         * 刷新工单界面数据
                                         */
                                        if((MainFragmentController.getInstance().currentTag != null) &&
                                                (MainFragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName()))){
                                            ((ServiceStaffFragment)(MainFragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName()))).resetOrdersIfFirstPage();
                                        }

                                        /**
                                         * 刷新通讯录界面数据
                                         */
                                        if((MainFragmentController.getInstance().currentTag != null) &&
                                                (MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName()))){
                                            ((ContactMainFragment)(MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName()))).refreshServiceOrdersFirstPage();
                                        }
                                    }

                                    @Override
                                    public void onError(int errCode) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("改派失败,请稍候重试~");
                                    }
                                });
                    }
                });
            }
        });

        // Initial load when the view is created; it uses the same request and handling as a search
        // with an empty box.
        OldMenBean oldMenBean = new OldMenBean();
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if(obj != null){
            oldMenBean.setId((Long) obj);
        }
        obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
        if (obj != null) {
            oldMenBean.setOrder_id((Long)obj);
        }
        oldMenBean.setPpl_type_sub(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo",
                oldMenBean, new ResultCallback() {
                    @Override
                    public void processMessage(String msg) {
                        Log.e("sub", "oldMenBean=" + msg);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        workerListBean = gson.fromJson(msg,CareWorkerListBean.class);
                        workers.clear();
                        if (workerListBean != null && workerListBean.getStaffList() != null) {
                            workers.addAll(workerListBean.getStaffList());
                        }
                        adapter.setData(workers);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errCode) {
                        SdkInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
                    }
                });

        return view;
    }

    /**
     * 匹配照护人员
     * @param keyword   名字关键字
     */
    private void filterWorkers(String keyword){
        // Clears workers and re-adds every cached worker whose name contains the keyword,
        // case-sensitively and without trimming. For example, keyword "Li" keeps both "Li Na" and
        // "Wang Li". If anything throws, such as a worker with a null name, the trace is printed
        // and the adapter is not refreshed.
        try{
            workers.clear();
            if((workerListBean != null) && (workerListBean.getStaffList() != null) && (workerListBean.getStaffList().size() > 0)){
                for(CareWorkerInfo worker : workerListBean.getStaffList()){
                    if((worker.getPpl_name().equals(keyword)) || (worker.getPpl_name().contains(keyword))){
                        workers.add(worker);
                    }
                }
            }
            adapter.setData(workers);
            adapter.notifyDataSetChanged();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * No view id is handled here; every button and list on this screen uses its own anonymous
     * listener.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            default:
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void onStop() {
        super.onStop();
        // Uses the search box's window token to close the keyboard when the fragment stops, so it
        // does not stay open over the next screen.
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
}
