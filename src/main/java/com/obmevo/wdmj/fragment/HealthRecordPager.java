/*
 * Builds a health-archive screen from an inflated layout and fills three lists from three network
 * requests: inspection reports, visit records and medication. Every response goes through the same
 * steps: two meta-tag values are read from the returned HTML, the payload is decoded with the
 * token, and the JSON is parsed into a bean that backs a list adapter. Inspection and visit rows
 * expand on a tap. The tap fires a detail request, and the result is cached in an instance map
 * keyed by the record, so a later rebind of the row can redraw it without fetching again. Widgets
 * live in static fields set by getView. getView must therefore run before initData, setTips,
 * setName or setBMI.
 */
package com.obmevo.wdmj.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.MyListView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.FullwayEncrypter;
import com.obmevo.wdmj.common.HtmlUtils;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.entity.DrugList;
import com.obmevo.wdmj.entity.HealthDrugBean;
import com.obmevo.wdmj.entity.HealthDrugResult;
import com.obmevo.wdmj.entity.HealthRecordDetailBean;
import com.obmevo.wdmj.entity.InspectionReportBean;
import com.obmevo.wdmj.entity.InspectionReportDetail2Bean;
import com.obmevo.wdmj.entity.InspectionReportDetailBean;
import com.obmevo.wdmj.entity.InspectionReportList;
import com.obmevo.wdmj.entity.MedicalRecordBean;
import com.obmevo.wdmj.entity.MedicalRecordList;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthRecordPager extends View {

    /**
     * Holds the context from the latest getView call. It is used for inflating the layout and for
     * every adapter built in the callbacks.
     */
    private static Context ctx;
    /**
     * These widget fields are static and are replaced each time getView inflates a layout.
     * Instance methods therefore write to the most recently inflated views, whichever instance
     * they are called on.
     */
    static ListView visitingList;
    static ListView medicationList;
    static ListView inspectionList;
    static TextView tv_tip;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static CircleImageView img_info_icon;

    static MedicalRecordList medicalRecordList;
    static DrugList drugList;
    static InspectionReportList inspectionReportList;
    /**
     * Tracks which inspection report rows are expanded, keyed by wdid concatenated with
     * createTime. A key mapped to null means the detail request is in flight. A key mapped to a
     * list holds the loaded indicator rows.
     */
    Map<String, Object> jcbgList = new HashMap<>();
    /**
     * Tracks which visit rows are expanded, keyed by wdid. The value is null while loading and the
     * joined diagnosis string once the detail has arrived.
     */
    Map<String, Object> zdjgList = new HashMap<>();

    /**
     * Set only by getView, so it stays null until getView has run once.
     */
    public static HealthRecordPager instances;

    // 返回单例对象
    public static HealthRecordPager getInstances() {
        // Returns null if getView has never been called.
        return instances;
    }

    public HealthRecordPager(Context ctx) {
        super(ctx);
    }

    // 返回视图对象
    public static View getView(Context context) {
        // A call with another context gets a new instance, and ctx is always the latest context.
        if (null == instances || ctx != context) {
            instances = new HealthRecordPager(context);
        }
        ctx = context;
        // Inflates a new layout on every call, even when the instance is reused, so the static
        // widget fields always point at the view returned here.
        return initView();
    }

    public HealthRecordPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthRecordPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with a null parent, so layout attributes on the XML root have no effect until the
     * caller attaches the view to a container.
     */
    private static View initView() {
        View view = LayoutInflater.from(ctx).inflate(
                R.layout.fragment_health_archives, null);
        visitingList = (ListView) view.findViewById(R.id.visitingList);
        medicationList = (ListView) view.findViewById(R.id.medicationList);
        inspectionList = (ListView) view.findViewById(R.id.inspectionList);
        tv_tip = (TextView) V.f(view, R.id.tv_tip);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);
        return view;
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //初始化数据
        getData();
    }

    /**
     * Starts three independent requests. Each callback sets the adapter of its own list, and
     * nothing here orders the callbacks relative to one another.
     */
    public void getData(){
        InterfaceMethodManager.getInspectionReportList(new NetCallBack() {
            @Override
            public void processMessage(int what, String strInfo) {
                // Any exception while extracting, decoding or parsing is printed and swallowed,
                // and the inspection list keeps whatever adapter it had before.
                try{
                    String str = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:keywords");
                    String tokenKey = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:token");
                    FullwayEncrypter fullwayEncrypter = new FullwayEncrypter();
                    String strDeEncrypt = FullwayEncrypter.decode(str,tokenKey);
                    Log.e("sub","getInspectionReportList loaded");
                    InspectionReportBean inspectionReportBean = JsonUtils.jsonToBean(strDeEncrypt, InspectionReportBean.class);
                    // A null bean or a null result list returns early and leaves the previous
                    // adapter and the cache untouched.
                    if (inspectionReportBean != null){
                        if (inspectionReportBean.getResult() == null) {
                            return;
                        }
                        // Clearing the cache before the new adapter exists makes every row of the
                        // fresh list start collapsed.
                        jcbgList.clear();
                        // convert runs each time a row is bound, and rows can be rebound, so it
                        // has to set expanded or collapsed visibility on every call rather than
                        // only on the first.
                        CommonAdapter adapter1 = new CommonAdapter<InspectionReportBean.ResultBean>(ctx, inspectionReportBean.getResult(), R.layout.item_inspection_presentation) {
                            @Override
                            public void convert(ViewHolder holder, InspectionReportBean.ResultBean item) {
                                if (item != null){
                                    View presentation = holder.getView();
                                    TextView tv_hospital = (TextView)presentation.findViewById(R.id.tv_hospital);
                                    TextView tv_date = (TextView)presentation.findViewById(R.id.tv_date);
                                    MyListView resultList = (MyListView)presentation.findViewById(R.id.resultList);
                                    TextView tv_departments = (TextView) V.f(presentation, R.id.tv_departments);
                                    TextView btn_more = (TextView)V.f(presentation,R.id.btn_more);
                                    LinearLayout ll_more = (LinearLayout)V.f(presentation,R.id.ll_more);
                                    tv_hospital.setText(item.getYymc());
                                    SpannableStringBuilder builder = new SpannableStringBuilder("项目：" + item.getBgdlbbmmc());
                                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_aa));
                                    // The span covers characters 0 to 3, which is the
                                    // three-character label prefix, so only the label is coloured
                                    // text_aa and the value after it keeps the default colour.
                                    builder.setSpan(blueSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_departments.setText(builder);
                                    try{
                                        // Keeps the text before the first "T" of the timestamp. A
                                        // value without "T" is shown whole. A null value throws,
                                        // the exception is printed, and the field keeps its
                                        // previous text.
                                        tv_date.setText(item.getJyrq().split("T")[0]);
                                    }catch (Exception e){
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                    // Sets isContain when the row's key is present in the cache,
                                    // whether its value is still null or already loaded.
                                    boolean isContain = false;
                                    for (String key : jcbgList.keySet()){
                                        if (key.equals(item.getWdid()+item.getCreateTime())){
                                            isContain = true;
                                        }
                                    }
                                    // An expanded row whose value is still null shows the panel,
                                    // but its results list keeps whatever adapter it already had.
                                    if (isContain){
                                        ll_more.setVisibility(View.VISIBLE);
                                        resultList.setVisibility(View.VISIBLE);
                                        if (jcbgList.get(item.getWdid()+item.getCreateTime()) != null){
                                            List<InspectionReportDetailBean.ResultBean.ZbBean> listOrder = (ArrayList)jcbgList.get(item.getWdid()+item.getCreateTime());
                                            if (listOrder != null){
                                                // Rebuilds the child adapter from the cached list on
                                                // each bind, so scrolling a row back into view
                                                // redraws its results without another request.
                                                CommonAdapter adapter2 = new CommonAdapter<InspectionReportDetailBean.ResultBean.ZbBean>(ctx, listOrder,
                                                        R.layout.item_inspection_result) {
                                                    @Override
                                                    public void convert(ViewHolder holder, InspectionReportDetailBean.ResultBean.ZbBean item) {
                                                        View presentation = holder.getView();
                                                        TextView name = (TextView) presentation.findViewById(R.id.tv_name);
                                                        TextView result = (TextView) presentation.findViewById(R.id.tv_result);
                                                        TextView tv_range = (TextView) presentation.findViewById(R.id.tv_range);
                                                        name.setText(item.getJczbmc());
                                                        result.setText(item.getJczbjg());
                                                        tv_range.setText(item.getCkz());
                                                    }
                                                };
                                                resultList.setAdapter(adapter2);
                                            }
                                        }
                                    }else{
                                        ll_more.setVisibility(View.GONE);
                                        resultList.setVisibility(View.GONE);
                                    }
                                    // The listener captures this bind's item and resultList. Every
                                    // tap sends a new detail request, and its result overwrites
                                    // the cached entry.
                                    btn_more.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Putting a null placeholder first makes the row count
                                            // as expanded on any rebind that happens before the
                                            // detail arrives.
                                            jcbgList.put(item.getWdid()+item.getCreateTime(),null);
                                            InterfaceMethodManager.getInspectionReportDetail(item.getWdid(),new NetCallBack() {
                                                @Override
                                                public void processMessage(int what, String strInfo){
                                                    try{
                                                        String str = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:keywords");
                                                        String tokenKey = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:token");
                                                        FullwayEncrypter fullwayEncrypter = new FullwayEncrypter();
                                                        String strDeEncrypt = FullwayEncrypter.decode(str,tokenKey);
                                                        Log.e("sub","getInspectionReportDetail loaded");
                                                        InspectionReportDetailBean inspectionReportDetailBean = null;

                                                        // 解析失败时改用单条指标的结构
                                                        InspectionReportDetail2Bean inspectionReportDetail2Bean = null;
                                                        try{
                                                            // Only an exception thrown while parsing as the list
                                                            // shape triggers the single-indicator fallback. A
                                                            // parse that returns null falls through to the
                                                            // branch that uses inspectionReportDetail2Bean.
                                                            inspectionReportDetailBean = JsonUtils.jsonToBean(strDeEncrypt, InspectionReportDetailBean.class);
                                                        }catch (Exception e){
                                                            ThrowableExtension.printStackTrace(e);
                                                            inspectionReportDetail2Bean = JsonUtils.jsonToBean(strDeEncrypt, InspectionReportDetail2Bean.class);
                                                        }
                                                        // The list starts empty, so if extraction below
                                                        // fails an empty list is still cached, and the row
                                                        // shows an expanded but empty panel.
                                                        List<InspectionReportDetailBean.ResultBean.ZbBean> listOrder = new ArrayList<>();
                                                        try{
                                                            if (inspectionReportDetailBean != null){
                                                                // Only the first result entry's indicators are used.
                                                                // An empty result makes get(0) throw, and the
                                                                // exception is caught with the list left empty.
                                                                listOrder.addAll(inspectionReportDetailBean.getResult().get(0).getZb());
                                                            }else{
                                                                // Copies the six fields of the single indicator into
                                                                // the list-shape bean, so one adapter type can
                                                                // render both response shapes.
                                                                InspectionReportDetailBean.ResultBean.ZbBean zbBean = new InspectionReportDetailBean.ResultBean.ZbBean();
                                                                InspectionReportDetail2Bean.ResultBean.ZbBean results = inspectionReportDetail2Bean.getResult().get(0).getZb();
                                                                zbBean.setBgrq(results.getBgrq());
                                                                zbBean.setCkz(results.getCkz());
                                                                zbBean.setJczbjg(results.getJczbjg());
                                                                zbBean.setJczbmc(results.getJczbmc());
                                                                zbBean.setJldw(results.getJldw());
                                                                zbBean.setYcts(results.getYcts());
                                                                listOrder.add(zbBean);
                                                            }
                                                        }catch (Exception e){
                                                            ThrowableExtension.printStackTrace(e);
                                                        }
                                                        Log.e("sub","listOrder.size()="+listOrder.size());
                                                        // Replacing the null placeholder with the list marks
                                                        // the report as loaded for later binds.
                                                        jcbgList.put(item.getWdid()+item.getCreateTime(),listOrder);
                                                        CommonAdapter adapter2 = new CommonAdapter<InspectionReportDetailBean.ResultBean.ZbBean>(ctx, listOrder,
                                                                R.layout.item_inspection_result) {
                                                            @Override
                                                            public void convert(ViewHolder holder, InspectionReportDetailBean.ResultBean.ZbBean item) {
                                                                View presentation = holder.getView();
                                                                TextView name = (TextView) presentation.findViewById(R.id.tv_name);
                                                                TextView result = (TextView) presentation.findViewById(R.id.tv_result);
                                                                TextView tv_range = (TextView) presentation.findViewById(R.id.tv_range);
                                                                name.setText(item.getJczbmc());
                                                                result.setText(item.getJczbjg());
                                                                tv_range.setText(item.getCkz());
                                                            }
                                                        };
                                                        // Sets the adapter on the resultList captured at tap
                                                        // time. notifyDataSetChanged then makes the outer
                                                        // list rebind, and convert rebuilds the results from
                                                        // the cache.
                                                        resultList.setAdapter(adapter2);
                                                        notifyDataSetChanged();
                                                    }catch (Exception e){
                                                        ThrowableExtension.printStackTrace(e);
                                                    }
                                                }

                                                @Override
                                                public void onError(int errorCode) {
                                                    // On failure the key keeps its null value, so after
                                                    // the rebind the row stays expanded with no results
                                                    // shown.
                                                    notifyDataSetChanged();
                                                }

                                            });

                                        }
                                    });
                                }
                            }
                        };
                        // The adapter is attached only after a successful parse with a non-null
                        // result. Until then the inspection list shows nothing new.
                        inspectionList.setAdapter(adapter1);
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }

            }

            @Override
            public void onError(int error) {

            }
        });
        // Visit records follow the same extract, decode and parse steps, and failures are printed
        // and swallowed in the same way.
        InterfaceMethodManager.getMedicalRecordList(new NetCallBack() {
            @Override
            public void processMessage(int what, String strInfo) {
                try{
                    String str = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:keywords");
                    String tokenKey = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:token");
                    FullwayEncrypter fullwayEncrypter = new FullwayEncrypter();
                    String strDeEncrypt = FullwayEncrypter.decode(str,tokenKey);
                    Log.e("sub","getMedicalRecordList loaded");
                    MedicalRecordBean medicalRecordBean = JsonUtils.jsonToBean(strDeEncrypt, MedicalRecordBean.class);
                    if (medicalRecordBean != null) {
                        if (medicalRecordBean.getResult() == null){
                            return;
                        }
                        // Collapses every visit row when a fresh visit list arrives.
                        zdjgList.clear();
                        CommonAdapter adapter = new CommonAdapter<MedicalRecordBean.ResultBean>(ctx, medicalRecordBean.getResult(), R.layout.item_visiting_rceord) {
                            @Override
                            public void convert(ViewHolder holder, MedicalRecordBean.ResultBean item) {
                                if (item != null){
                                    View presentation = holder.getView();
                                    TextView tv_hospital = (TextView)presentation.findViewById(R.id.tv_hospital);
                                    TextView tv_type = (TextView)presentation.findViewById(R.id.tv_type);
                                    TextView tv_date = (TextView)presentation.findViewById(R.id.tv_date);
                                    TextView tv_departments = (TextView) presentation.findViewById(R.id.tv_departments);
                                    final TextView tv_more = (TextView) presentation.findViewById(R.id.tv_more);
                                    // This panel is looked up through the holder by id, while the
                                    // other widgets come from the row view.
                                    LinearLayout diagnose_ll = (LinearLayout) holder.getView(R.id.diagnose_ll);
                                    final TextView tv_diagnose = (TextView) presentation.findViewById(R.id.tv_diagnose);

                                    boolean isContain = false;
                                    for (String key : zdjgList.keySet()){
                                        if (key.equals(item.getWdid())){
                                            isContain = true;
                                        }
                                    }
                                    // An expanded row with a null value (detail still loading)
                                    // shows the panel with whatever diagnosis text the view
                                    // already held.
                                    if (isContain){
                                        diagnose_ll.setVisibility(View.VISIBLE);
                                        if (zdjgList.get(item.getWdid()) != null){
                                            tv_diagnose.setText((String) zdjgList.get(item.getWdid()));
                                        }
                                    }else{
                                        diagnose_ll.setVisibility(View.GONE);
                                    }

                                    tv_more.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The null placeholder expands the row on the next
                                            // rebind even if the detail request later fails.
                                            zdjgList.put(item.getWdid(),null);
                                            InterfaceMethodManager.getMedicalRecordDetail(item.getWdid(),new NetCallBack() {
                                                @Override
                                                public void processMessage(int what, String strInfo) {
                                                    try{
                                                        String str = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:keywords");
                                                        String tokenKey = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:token");
                                                        FullwayEncrypter fullwayEncrypter = new FullwayEncrypter();
                                                        String strDeEncrypt = FullwayEncrypter.decode(str,tokenKey);
                                                        Log.e("sub","getMedicalRecordDetail loaded");
                                                        HealthRecordDetailBean healthRecordDetailBean = JsonUtils.jsonToBean(strDeEncrypt, HealthRecordDetailBean.class);

                                                        String diagnosis = "";
                                                        // Builds the diagnosis text from the result list.
                                                        // Two or more results each add their jzzdsm plus a
                                                        // newline, so "A" and "B" give "A\nB\n". One result
                                                        // gives its jzzdsm with no newline, and zero results
                                                        // give an empty string. A null bean or result list
                                                        // throws, the exception is caught, and the cache
                                                        // keeps its null value.
                                                        if (healthRecordDetailBean.getResult().size()>0){
                                                            if (healthRecordDetailBean.getResult().size()>1){
                                                                for (HealthRecordDetailBean.ResultBean test: healthRecordDetailBean.getResult()){
                                                                    diagnosis = diagnosis + test.getJzzdsm()+"\n";
                                                                }
                                                            }else{
                                                                diagnosis = healthRecordDetailBean.getResult().get(0).getJzzdsm();
                                                            }
                                                        }
                                                        zdjgList.put(item.getWdid(),diagnosis);
                                                        // Writes straight to the captured view and also
                                                        // caches the text, so the rebind triggered next
                                                        // shows the same diagnosis.
                                                        tv_diagnose.setText(diagnosis);
                                                        notifyDataSetChanged();
                                                    }catch (Exception e){
                                                        ThrowableExtension.printStackTrace(e);
                                                    }

                                                }

                                                @Override
                                                public void onError(int errorCode) {
                                                    // Rebinding after a failure shows the row expanded
                                                    // with its placeholder, because the key stays in the
                                                    // cache.
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    });

                                    try{
                                        tv_date.setText(item.getJzrq().split("T")[0]);
                                    }catch (Exception e){
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                    tv_type.setText(item.getJzlx());
                                    // A visit type equal to the literal 急诊 gets red text with the
                                    // border_hosp2 background, and every other type, null
                                    // included, gets deepskyblue text with border_hosp.
                                    if ("急诊".equals(item.getJzlx())){
                                        tv_type.setTextColor(getResources().getColor(R.color.text_red));
                                        tv_type.setBackground(getResources().getDrawable(R.drawable.border_hosp2));
                                    }else{
                                        tv_type.setTextColor(getResources().getColor(R.color.deepskyblue));
                                        tv_type.setBackground(getResources().getDrawable(R.drawable.border_hosp));
                                    }
                                    tv_hospital.setText(item.getYymc());
                                    // The span from 0 to 3 again covers only the three-character
                                    // label prefix.
                                    SpannableStringBuilder builder = new SpannableStringBuilder("科室：" + item.getJzksmc());
                                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_aa));
                                    builder.setSpan(blueSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_departments.setText(builder);
                                }
                            }
                        };
                        visitingList.setAdapter(adapter);
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }

            }

            @Override
            public void onError(int error) {

            }
        });
        // Medication rows are parsed, then grouped before they are shown.
        InterfaceMethodManager.getHealthDrugList(new NetCallBack() {
            @Override
            public void processMessage(int what, String strInfo) {
                try{
                    String str = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:keywords");
                    String tokenKey = HtmlUtils.getMetaFromHtmlByName(strInfo, "fullway:token");
                    FullwayEncrypter fullwayEncrypter = new FullwayEncrypter();
                    String strDeEncrypt = FullwayEncrypter.decode(str,tokenKey);
                    Log.e("sub","getHealthDrugList loaded");
                    HealthDrugBean drugBean = JsonUtils.jsonToBean(strDeEncrypt, HealthDrugBean.class);
                    if (drugBean != null) {
                        if (drugBean.getResult() == null) {
                            return;
                        }
                        // 相邻且医院、开药时间相同的药品合并为一条
                        List<HealthDrugResult> list = new ArrayList();
                        // result always holds the last group created, and each new row is compared
                        // only with it. Rows (A,t1,x), (A,t1,y), (B,t1,z), (A,t1,w) become three
                        // groups: A/t1 with x and y, B/t1 with z, and A/t1 with w.
                        // TextUtils.equals treats two nulls as equal, so rows with a null hospital
                        // and a null time also merge.
                        HealthDrugResult result = new HealthDrugResult();
                        // An empty result leaves list empty, and the adapter then shows no rows.
                        for (int i=0;i<drugBean.getResult().size();i++){
                            // The first row fills the fresh HealthDrugResult, so this branch runs
                            // for the first row only.
                            if (i==0){
                                result.setName(drugBean.getResult().get(i).getYymc());
                                result.setTime(drugBean.getResult().get(i).getKfsj());
                                result.getDrugnames().add(drugBean.getResult().get(i).getXmmc());
                                list.add(result);
                            }else {
                                if (!TextUtils.equals(result.getName(), drugBean.getResult().get(i).getYymc()) || !TextUtils.equals(result.getTime(), drugBean.getResult().get(i).getKfsj())){
                                    result = new HealthDrugResult();
                                    result.setName(drugBean.getResult().get(i).getYymc());
                                    result.setTime(drugBean.getResult().get(i).getKfsj());
                                    result.getDrugnames().add(drugBean.getResult().get(i).getXmmc());
                                    list.add(result);
                                }else{
                                    result.getDrugnames().add(drugBean.getResult().get(i).getXmmc());
                                }
                            }

                        }
                        CommonAdapter adapter = new CommonAdapter<HealthDrugResult>(ctx, list, R.layout.item_medication_list) {
                            @Override
                            public void convert(ViewHolder holder, HealthDrugResult item) {
                                if (item != null){
                                    View presentation = holder.getView();
                                    TextView tv_hospital = (TextView)presentation.findViewById(R.id.tv_hospital);
                                    TextView tv_date = (TextView)presentation.findViewById(R.id.tv_date);
                                    MyListView ll_drug = (MyListView)presentation.findViewById(R.id.ll_drug);
                                    tv_hospital.setText(item.getName());
                                    try{
                                        tv_date.setText(item.getTime().split("T")[0]);
                                    }catch (Exception e){
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                    // ArrayAdapter with only a layout id needs item_drugs to be a
                                    // TextView at its root, and it shows each drug name's
                                    // toString.
                                    ll_drug.setAdapter(new ArrayAdapter(ctx,R.layout.item_drugs,item.getDrugnames()));
                                }
                            }
                        };
                        medicationList.setAdapter(adapter);
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(int error) {

            }

        });

    }



    /**
     * Logs a long string in chunks of the given length. For 250 characters and length 100 it logs
     * characters 0 to 99, recurses on the remaining 150, logs the next 100, then logs the last 50
     * directly. A string no longer than length is logged in one call.
     */
    public static void showLogCompletion(String log, int length) {
        if (log.length() > length) {
            Log.e("HealthDrug", "" + log.substring(0, length));
            if (log.length() - length > length) {
                showLogCompletion(
                        log.substring(length, log.length()), length);
            } else {
                Log.e("HealthDrug", ""
                        + log.substring(length, log.length()));
            }
        } else {
            Log.e("HealthDrug", "" + log);
        }
    }

    /**
     * Writes to the static tv_tip, so getView must have inflated the layout first.
     */
    public void setTips(String tips) {
        tv_tip.setText(tips);
    }

    /**
     * Reads the stored person JSON. A missing or empty value, or the literal "null", returns early
     * and leaves the name, age and avatar as they were.
     */
    public void setName(){
        String oldmenInfo = SdkPreferenceUtil.getInstance().getString(
                "oldmenInfo", "");
        if (oldmenInfo == null || oldmenInfo.equals("") || oldmenInfo.equals("null")){
            return;
        }

        PeopleBase peopleInfoApp = JsonUtils.jsonToBean(oldmenInfo,
                PeopleBase.class);
        // Age is computed from the birth date taken from the ID number in the stored record.
        int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
        tv_info_name.setText(peopleInfoApp.getPpl_name()+"");
        tv_info_age.setText(age+"岁");
        // The avatar is loaded from whatever get_me returns on the host application interface, not
        // from the stored person record.
        AvatarLoader.loadAvatar(img_info_icon, SdkInterfaceManager.getHostApplicationItf().get_me());
    }

    public void setBMI(int bmi){
        // Shows the value after a fixed prefix, so 24 is displayed as "BMI>24".
        tv_info_bmi.setText("BMI>"+bmi);
    }


}
