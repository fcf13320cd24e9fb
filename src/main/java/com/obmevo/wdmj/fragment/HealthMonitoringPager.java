/*
 * Builds the health plan page: it inflates the layout, keeps its views in static fields and fills
 * them with general health suggestions and the latest doctor intervention fetched from the
 * network. getView must run first, because it creates the shared instance and binds the static
 * views; the instance methods then act on the object returned by getInstances(). Because the views
 * are static, each getView call redirects later updates to the newest inflated layout. Suggestions
 * are fetched only while a local list is empty, while the intervention is fetched on every
 * getHealthSugest call.
 */
package com.obmevo.wdmj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.MyListView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.entity.DoctorSugestBean;
import com.obmevo.wdmj.entity.SuggestBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMonitoringPager extends View{
    
    /**
     * Static so that the static initView can bind them and the instance methods and network
     * callbacks can write to them.
     */
    static MyListView dietary_advice_list;
    static MyListView life_advice_list;
    static TextView lv_suggest;
    static TextView tv_date;
    static CircleImageView img_info_icon;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static TextView tv_doctor;
    static TextView tv_suggest;
    static TextView tv_symptom;
    static TextView tv_tip;
    /**
     * Returns null until getView has run once.
     */
    public static HealthMonitoringPager getInstances() {
        return instances;
    }
    
    /**
     * Created by getView and reused while later calls pass the same context.
     */
    public static HealthMonitoringPager instances;
    /**
     * Context of the latest getView call, used for inflation and for building both adapters.
     */
    static private Context ctx;
    CommonAdapter<SuggestBean> dietaryAdapter;
    ArrayAdapter<String> lifeAdapter;
    /**
     * Suggestions parsed from the last reply; once it and list2 both hold rows, getHealthSugest
     * skips the suggestion request.
     */
    List<SuggestBean> list=new ArrayList<>();
    /**
     * Rows backing the life advice list through the adapter made in initData.
     */
    List<String> list2=new ArrayList<>();
    /**
     * Replaced whole by each intervention reply; the starting value holds only the label.
     */
    SpannableStringBuilder style1 = new SpannableStringBuilder("症状："); //字体样式
    
    public HealthMonitoringPager(Context context) {
        super(context);
    }
    
    public HealthMonitoringPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HealthMonitoringPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The context is saved on every call, so each call inflates with the context it was given.
     * Every call replaces the static views with the views of a newly inflated layout.
     */
    public static View getView(Context ctx) {
        // Contexts are compared by reference, so an equal but distinct context object still
        // creates a new instance.
        if(instances==null||HealthMonitoringPager.ctx!=ctx){
            instances=new HealthMonitoringPager(ctx);
        }
        HealthMonitoringPager.ctx = ctx;
        return initView();
    }
    
    private static View initView(){
        // Inflated with no parent, so the caller attaches the returned view itself.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_plan,null);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        img_info_icon =  (CircleImageView) view.findViewById(R.id.img_info_icon);
        tv_info_name = (TextView) view.findViewById(R.id.tv_info_name);
        tv_info_age = (TextView) view.findViewById(R.id.tv_info_age);
        tv_info_bmi = (TextView) view.findViewById(R.id.tv_info_bmi);
        dietary_advice_list = (MyListView) view.findViewById(R.id.dietary_advice_list);
        life_advice_list = (MyListView) view.findViewById(R.id.life_advice_list);
        tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
        tv_symptom = (TextView) view.findViewById(R.id.tv_symptom);
        lv_suggest = (TextView) view.findViewById(R.id.lv_suggest);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_suggest = (TextView) V.f(view, R.id.tv_suggest);
    
    
    
    
        return view;
    }
    
    /**
     * Must follow getView, since it reads the static ctx and life_advice_list set there.
     */
    public void initData() {
        lifeAdapter = new ArrayAdapter<String>(ctx, R.layout.item_suggest,list2);
        life_advice_list.setAdapter(lifeAdapter);
    
    
    }
    
    public void getHealthSugest() {
        // The suggestion request runs while either list is empty, so repeated calls keep fetching
        // until both hold rows.
        if (list.size()==0||list2.size()==0) {
            InterfaceMethodManager.getHealthSugest(new NetCallBack() {
                @Override
                public void processMessage(int WHAT,String INTF_TYPE) {
                    try {
                        JSONArray array;
    
                        // Expects a JSON object whose "sugest" array holds one object per
                        // suggestion.
                        array = new JSONObject(INTF_TYPE).getJSONArray("sugest");
    
    
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // An element missing "title" or "content" is dropped with its stack
                            // trace printed, and the loop goes on with the next one.
                            try {
    
                                SuggestBean result = new SuggestBean();
                                result.setTitle(array.getJSONObject(i).get("title").toString());
                                result.setContent(array.getJSONObject(i).get("content").toString());
                                // "startShowdate" is optional; when the key is missing, setTime is
                                // skipped and the error is ignored.
                                try {
                                    result.setTime(array.getJSONObject(i).get("startShowdate").toString());
                                } catch (JSONException e) {
                                
                                }
                                list.add(result);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
    
                        }
                        // Rows show the title and, when a time is set, "发布时间:" followed by it;
                        // otherwise the date field is set to an empty string.
                        dietaryAdapter=new CommonAdapter<SuggestBean>(ctx,list,R.layout.item_suggest) {
                            @Override
                            public void convert(ViewHolder helper, SuggestBean item) {
                                helper.setText(R.id.title,item.getTitle());
                                if (item.getTime()!=null) {
                                    helper.setText(R.id.date_tv,"发布时间:"+item.getTime());
    
                                } else {
                                    helper.setText(R.id.date_tv,"");
                                }
                            }
                        };
                        dietary_advice_list.setAdapter(dietaryAdapter);
    
                        dietary_advice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                                // The tapped suggestion is passed to the full-screen page as JSON
                                // under the bundle key "SuggestBean".
                                SuggestBean item = (SuggestBean) parent.getItemAtPosition(pos);
                                Bundle bundle = new Bundle();
                                String objStr = JsonUtils.objectToJson(item);
                                bundle.putString("SuggestBean",objStr);
                                MainFragmentController.getInstance().chgFragment(WDH5FulScreenFragment.class.getName(),bundle);
                            }
                        });
    
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
    
                @Override
                public void onError(int WHAT) {
    
                }
            });
        }
    
        // Runs on every call, whatever the state of the suggestion lists.
        InterfaceMethodManager.getHealthIntervention(new NetCallBack() {
            @Override
            public void processMessage(int WHAT,String INTF_TYPE) {
                try {
                    // Unlike the suggestion reply, this body is a bare JSON array of intervention
                    // records.
                    JSONArray array=new JSONArray(INTF_TYPE);
                    List<DoctorSugestBean> temp=new ArrayList<>();
                    // Walks from the last element to the first and keeps only records whose
                    // doctor, measure type, time and detail are all non-null; the rest are dropped
                    // without notice.
                    for(int  i=array.length()-1;i>=0;i--){
    
                        DoctorSugestBean doctorSugestBean = JsonUtils.jsonToBean(array.get(i).toString(),DoctorSugestBean.class);
                        if(doctorSugestBean.getInterventionDoctor()!=null
                                &&doctorSugestBean.getMessureType()!=null
                                &&doctorSugestBean.getInterventionTime()!=null
                                &&doctorSugestBean.getInterventionDetail()!=null
                                ){
    
                            temp.add(doctorSugestBean);
                        }
    
                    }
                    // Sorts by interventionTime as plain strings, so the order is lexicographic:
                    // "10:05" sorts after "09:30", but "9:30" sorts after "10:05".
                    // Collections.sort is stable, and the loop ran backwards, so among records
                    // with equal times the last one, which is picked below, is the one nearest the
                    // front of the reply array.
                    Collections.sort(temp, new Comparator<DoctorSugestBean>() {
                        @Override
                        public int compare(DoctorSugestBean lhs, DoctorSugestBean rhs) {
                            return lhs.getInterventionTime().compareTo(rhs.getInterventionTime());
                        }
                    });
    
                    // Only the last record after sorting, the one with the greatest time string,
                    // is shown; an empty list leaves the doctor section unchanged.
                    int i=temp.size()-1;
                    if(i>=0){
                        DoctorSugestBean doctorSugestBean=temp.get(i);
                        SpannableStringBuilder style = new SpannableStringBuilder("医生："+doctorSugestBean.getInterventionDoctor()); //字体样式
                        // The span covers characters 0 and 1, the two-character label before the
                        // colon, so only that label takes the text_aa colour and the colon and
                        // name keep the default.
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字颜色
                        tv_doctor.setText(style);
                        tv_suggest.setText(doctorSugestBean.getInterventionDetail());
                        tv_date.setText("处理时间:"+doctorSugestBean.getInterventionTime());
    
                        // The symptom line is styled the same way, with only the label coloured.
                        style1 = new SpannableStringBuilder("症状："+doctorSugestBean.getSymptomatic()); //字体样式
                        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字颜色
                        tv_symptom.setText(style1);
    
                    }
    
    
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
    
            @Override
            public void onError(int WHAT) {
    
            }
        });
        
    }
    
    /**
     * Writes to the tip view of the most recently inflated layout.
     */
    public void setTips(String tips) {
        tv_tip.setText(tips);
    }
    
    
    /**
     * 读取本地保存的老人信息并显示
     */
    public void setName() {
        SdkPreferenceUtil reference = SdkPreferenceUtil.getInstance();
        String objStr = reference.getString("oldmenInfo","");
        // Skips the update when nothing is stored or the stored text is "null".
        if (objStr!=null&&!objStr.equals("")&&!objStr.equals("null")) {
            PeopleBase peopleInfoRespBean = JsonUtils.jsonToBean(objStr, PeopleBase.class);
            // Age comes from the birth date read from the ID number.
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoRespBean.getPpl_IDnumber()));
            tv_info_name.setText(""+peopleInfoRespBean.getPpl_name());
            tv_info_age.setText(age+"岁");
            // The avatar uses the host app's current user from get_me, not the stored record.
            AvatarLoader.loadAvatar(img_info_icon, SdkInterfaceManager.getHostApplicationItf().get_me());
        }
    }
    
    
    public void setBMI(int bmi) {
        // For example, 24 is shown as "BMI>24".
        tv_info_bmi.setText("BMI>"+bmi);
    }
    
    
}
