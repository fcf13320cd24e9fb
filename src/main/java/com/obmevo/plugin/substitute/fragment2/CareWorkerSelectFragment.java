/*
 * Shows the care workers for the person whose id is stored under "peopId" in the host global map,
 * fetched through the host network command "/app/user/longcare/getcareworkerlist". The fetch runs
 * once when the view is built and again whenever a search is submitted with an empty box. A
 * non-empty search filters the last fetched list by name without a network call. Tapping a row
 * opens a detail panel, and confirming there stores the worker under "selperson" in the host
 * global map, navigates back, and tells ExecuteSpecialOrderFragment to refresh if that fragment is
 * then current. The `workers` list is shared by the adapter and by both the fetch and filter
 * paths, which rewrite it in place.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.entity.CareWorkerInfo;
import com.obmevo.plugin.substitute.entity.CareWorkerListBean;
import com.obmevo.plugin.substitute.entity.OldMenBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class CareWorkerSelectFragment extends BaseFragment implements View.OnClickListener {

    private EditText searchInput;
    private FrameLayout searchBackground;
    private TextView hintText;

    private TextView titleView;
    private ImageView backView;
    private LinearLayout detailPanel;
    private TextView nameText;
    private TextView levelText;
    private TextView infoText;
    private ImageView photoView;
    private TextView cancelButton;
    private TextView okButton;
    private ListView listView;
    private CommonAdapter<CareWorkerInfo> adapter;
    /**
     * Full response from the most recent successful fetch; filterWorkers reads from it, so each
     * search starts from the whole list rather than from an earlier filtered result. It stays null
     * until the first fetch succeeds, and a search before then shows an empty list.
     */
    private CareWorkerListBean workerListBean;

    String searchKeyword = "";
    /**
     * The same list object is handed to the adapter, so fetch and filter clear and refill it in
     * place and then notify the adapter.
     */
    private List<CareWorkerInfo> workers = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle bundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_sel_sperson, paramViewGroup, false);
        // initViews must run first, because initListeners uses every view field it assigns.
        initViews(localView);
        initListeners();
        return localView;
    }

    private void initViews(View view){
        searchInput = (EditText)view.findViewById(R.id.input_search_query);
        searchBackground = (FrameLayout)view.findViewById(R.id.chang_bg);
        hintText = (TextView)view.findViewById(R.id.hint_txt);
        titleView = (TextView) V.f(view, R.id.tv_title);
        backView = ((ImageView)V.f(view, R.id.iv_back));
        detailPanel = (LinearLayout) V.f(view, R.id.ll_info_detail);
        nameText = (TextView)V.f(view, R.id.tv_name);
        levelText = (TextView)V.f(view, R.id.tv_level);
        infoText = (TextView)V.f(view, R.id.tv_info);
        cancelButton = (TextView) V.f(view, R.id.btn_cancel);
        okButton = (TextView) V.f(view, R.id.btn_ok);
        listView = (ListView) V.f(view, R.id.my_list_view);
        photoView = (ImageView)V.f(view, R.id.tv_pic);
    }

    private void initListeners() {
        titleView.setText("选择服务人员");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back drops any worker previously stored under "selperson" before leaving
                // the screen.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selperson");
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchKeyword = searchInput.getText().toString().trim().toUpperCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The hint overlay and the search_puin background show only while the box is
                    // empty; any typed text switches to the shuru background and hides the hint.
                    if (s.toString().equals("")) {
                        searchBackground.setBackgroundResource(R.drawable.search_puin);
                        hintText.setVisibility(View.VISIBLE);
                    } else {
                        searchBackground.setBackgroundResource(R.drawable.shuru);
                        hintText.setVisibility(View.GONE);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other editor actions fall through
                // to the final return.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query re-requests the full list from the server, which also undoes
                    // any earlier filter.
                    if (searchInput.getText().toString().equals("")) {
                        OldMenBean oldMenBean = new OldMenBean();
                        Object object = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                        if (object != null) {
                            // The cast requires the "peopId" value to be a Long; any other type
                            // throws ClassCastException here. With no value, the request is sent
                            // with an unset id.
                            oldMenBean.setId((Long) object);
                        }
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getcareworkerlist", "encodeInfo", oldMenBean, new ResultCallback() {
                            @Override
                            public void processMessage(String result) {
                                Gson gson = new Gson();
                                workerListBean = gson.fromJson(result, CareWorkerListBean.class);
                                workers.clear();
                                // A response without a staff list leaves the shown list empty
                                // rather than failing.
                                if (workerListBean.getStaffList() != null) {
                                    workers.addAll(workerListBean.getStaffList());
                                }
                                adapter.setData(workers);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int i) {
                                SdkInterfaceManager.getHostApplicationItf().toast("获取服务人员失败,请稍候重试~");
                            }
                        });
                    } else {
                        // A non-empty query filters the cached server list locally.
                        filterWorkers(searchInput.getText().toString());
                    }
                    //关闭软键盘
                    ((InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        adapter = new CommonAdapter<CareWorkerInfo>(getOwner(), workers, R.layout.item_carework) {
            @Override
            public void convert(ViewHolder holder, CareWorkerInfo item) {
                bindView(holder, item);
            }

            public void bindView(ViewHolder holder, final CareWorkerInfo friendInfo) {
                holder.setText(R.id.tv_friend_name, friendInfo.getPpl_name());
                final CircleImageView photo = (CircleImageView) holder.getView(R.id.civ_newfriend_photo);
                // The placeholder is set before any load, so a worker with no photo, or one whose
                // load fails, shows the default picture rather than whatever the view held before.
                photo.setImageResource(R.drawable.pic_default_photo);
                if (friendInfo.getPpl_photo() != null && !friendInfo.getPpl_photo().equals("")) {
                    String urlString = "http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + friendInfo.getPpl_photo();
                    Picasso.with(CareWorkerSelectFragment.this.getOwner()).load(urlString).error(R.drawable.pic_default_photo).into(photo);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item comes from the adapter, so it is taken from the currently shown
                // (possibly filtered) list.
                final CareWorkerInfo item = (CareWorkerInfo)parent.getItemAtPosition(position);
                detailPanel.setVisibility(View.VISIBLE);
                nameText.setText(item.getPpl_name());
                // The skill level is shown with the suffix "级", so a level of 3 displays as "3级".
                levelText.setText(item.getStaff_skill_level()+"级");
                infoText.setText(item.getPpl_note());
                photoView.setImageResource(R.drawable.pic_default_photo);
                if (item.getPpl_photo() != null && !item.getPpl_photo().equals("")) {
                    String urlString = "http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + item.getPpl_photo();
                    Picasso.with(getOwner()).load(urlString).error(R.drawable.pic_default_photo).into(photoView);
                }


                // Both buttons get new listeners on every row tap, replacing the previous ones, so
                // OK always acts on the most recently tapped worker.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailPanel.setVisibility(View.GONE);
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailPanel.setVisibility(View.GONE);
                        // The selection is stored before navigating back, so it is already in the
                        // global map when the previous screen resumes.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("selperson", item);
                        MainFragmentController.getInstance().chgFragment("back");
                        // After going back, the controller's current tag names the screen now
                        // showing; only when that is ExecuteSpecialOrderFragment is its
                        // refreshCareWorker called directly.
                        if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName())) {
                            ((ExecuteSpecialOrderFragment)MainFragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName())).refreshCareWorker();
                        }
                    }
                });
            }
        });

        // This is the initial load, the same request the empty search sends, made as soon as the
        // view is set up.
        OldMenBean oldMenBean = new OldMenBean();
        Object object = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (object != null) {
            oldMenBean.setId((Long) object);
        }
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getcareworkerlist", "encodeInfo", oldMenBean, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                Gson gson = new Gson();
                workerListBean = gson.fromJson(result, CareWorkerListBean.class);
                workers.clear();
                if (workerListBean.getStaffList() != null) {
                    workers.addAll(workerListBean.getStaffList());
                }
                adapter.setData(workers);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                SdkInterfaceManager.getHostApplicationItf().toast("获取服务人员失败,请稍候重试~");
            }
        });
    }

    private void filterWorkers(String name) {
        try {
            workers.clear();
            // With no cached response or an empty staff list, the loop is skipped and the adapter
            // is refreshed with an empty list.
            if (workerListBean != null && workerListBean.getStaffList() != null && workerListBean.getStaffList().size() > 0) {
                for (CareWorkerInfo info : workerListBean.getStaffList()) {
                    // The match is a case-sensitive substring test, and the equals check is
                    // already covered by contains; for example, "ab" matches "abc" but not "ABC".
                    if (info.getPpl_name().equals(name) || info.getPpl_name().contains(name)) {
                        workers.add(info);
                    }
                }
            }
            adapter.setData(workers);
            adapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View paramView) {
        paramView.getId();
    }

    @Override
    public void onStop() {
        // The soft keyboard is hidden whenever the fragment stops, so it does not remain open over
        // the next screen.
        super.onStop();
        //关闭软键盘
        ((InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public String getRealName() {
        return "SelServicePersonal";
    }
}
