/*
 * Builds a health-sign panel from a layout and charts blood pressure, blood glucose, blood oxygen
 * or weight readings for a day, week or month window. getView inflates the layout into static
 * fields that every other method reads, and its listeners call getChartData whenever the measure,
 * the time span or the glucose check type changes. getChartData picks a time window and requests
 * the readings. Each response handler sorts the readings by check time, fills the shared xTimes
 * label list and passes the values to initChart, which sets the axes, marker and data sets.
 * getView must run before any other method here, since all of them use the views it binds.
 * getMonitorPlan, setName and setBMI fill text fields from a plan request and from stored profile
 * data.
 */
package com.obmevo.wdmj.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.DateUtils;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.common.MpLineChartUtil;
import com.obmevo.wdmj.entity.BloodGlucoseIndexBean;
import com.obmevo.wdmj.entity.BloodOxygenIndexBean;
import com.obmevo.wdmj.entity.BloodPressureIndexBean;
import com.obmevo.wdmj.entity.BodyMassBean;
import com.obmevo.wdmj.entity.MonitorPlan;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.obmevo.wdmj.view.MyMarkerView;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends View but draws nothing itself; the instance only holds a reference, and what is shown is
 * the inflated layout whose views sit in static fields.
 */
public class HealthSignPager extends View {
    /**
     * Replaced by getView when the context changes; null until getView has run, so getInstances
     * returns null before that.
     */
    public static HealthSignPager instances;
    static CircleImageView img_info_icon;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static RadioButton rb_blood_pressure;
    static RadioButton rb_blood_sugar;
    static RadioButton rb_blood_oxygen;
    static RadioButton rb_weight;
    static RadioButton rb_day;
    static RadioButton rb_week;
    static RadioButton rb_month;
    static TextView tv_unit;
    static LineChart mLineChart;
    /**
     * Context of the latest getView call; initView inflates with it and initChart passes it to
     * getDrawable.
     */
    private static Context ctx;

    /**
     * Glucose check type code used both to filter glucose records and to pick the reference line
     * in initChart. The tab handlers set 00, 01 or 02, and any value other than 00 or 01 gets the
     * 12 level. It starts at 01, the value the kf tab sets.
     */
    private static String xttype = "01";
    /**
     * X-axis labels, one per plotted point in plot order. Each response clears and refills it, and
     * the axis formatter reads it at draw time, so labels come from whichever response filled it
     * last.
     */
    private static List<String> xTimes = new ArrayList<>();
    static RadioGroup rg_type;
    static RadioGroup rg_time_type;
    static TextView tv_xuetang;
    static TextView tv_xueya;


    /**
     * Row of the three glucose check type tabs; getChartData shows it only while blood sugar is
     * selected.
     */
    static LinearLayout xt_layout;
    static TextView tv_kf;
    static ImageView kf_iv;
    static TextView kf_line;
    static LinearLayout kf_ll;
    static TextView tv_ch;
    static ImageView ch_iv;
    static TextView ch_line;
    static LinearLayout ch_ll;
    static TextView tv_sj;
    static ImageView sj_iv;
    static TextView sj_line;
    static LinearLayout sj_ll;


    public static HealthSignPager getInstances() {
        return instances;
    }

    /**
     * Used by getView; the instance keeps no state of its own.
     */
    public HealthSignPager(Context context) {
        super(context);
    }

    /**
     * A call with a new context creates the instance and every call stores the context. Every call
     * inflates a fresh layout and rebinds all static views, so the latest returned view is the one
     * that later updates reach.
     */
    public static View getView(Context context) {
        if (instances == null || ctx != context) {
            instances = new HealthSignPager(context);
        }
        ctx = context;
        return initView();
    }

    /**
     * Inflation constructors; they only call the View constructors and bind no views.
     */
    public HealthSignPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthSignPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static View initView() {

        // Inflated with no parent, so the caller must add the returned view to a container itself.
        final View mainView = LayoutInflater.from(ctx).inflate(
                R.layout.fragment_health_sign, null);
        img_info_icon = (CircleImageView) mainView.findViewById(R.id.img_info_icon);
        tv_info_name = (TextView) mainView.findViewById(R.id.tv_info_name);
        tv_info_age = (TextView) mainView.findViewById(R.id.tv_info_age);
        tv_info_bmi = (TextView) mainView.findViewById(R.id.tv_info_bmi);


        rb_blood_pressure = (RadioButton) mainView.findViewById(R.id.rb_blood_pressure);
        rb_blood_sugar = (RadioButton) mainView.findViewById(R.id.rb_blood_sugar);
        rb_blood_oxygen = (RadioButton) mainView.findViewById(R.id.rb_blood_oxygen);
        rb_weight = (RadioButton) mainView.findViewById(R.id.rb_weight);
        tv_unit = (TextView) mainView.findViewById(R.id.tv_unit);
        rb_day = (RadioButton) mainView.findViewById(R.id.rb_day);
        rb_week = (RadioButton) mainView.findViewById(R.id.rb_week);
        rb_month = (RadioButton) mainView.findViewById(R.id.rb_month);
        mLineChart = (LineChart) mainView.findViewById(R.id.lineChart);
        rg_type = (RadioGroup) V.f(mainView, R.id.rg_type);
        rg_time_type = (RadioGroup) V.f(mainView, R.id.rg_time_type);

        tv_xuetang = (TextView) V.f(mainView, R.id.tv_xuetang);
        tv_xueya = (TextView) V.f(mainView, R.id.tv_xueya);


        tv_kf = (TextView) V.f(mainView, R.id.tv_kf);
        tv_ch = (TextView) V.f(mainView, R.id.tv_ch);
        tv_sj = (TextView) V.f(mainView, R.id.tv_sj);

        kf_iv = (ImageView) V.f(mainView, R.id.kf_iv);
        ch_iv = (ImageView) V.f(mainView, R.id.ch_iv);
        sj_iv = (ImageView) V.f(mainView, R.id.sj_iv);
        kf_line = (TextView) V.f(mainView, R.id.kf_line);
        ch_line = (TextView) V.f(mainView, R.id.ch_line);
        sj_line = (TextView) V.f(mainView, R.id.sj_line);

        xt_layout = (LinearLayout) V.f(mainView, R.id.xt_layout);
        kf_ll = (LinearLayout) V.f(mainView, R.id.kf_ll);
        ch_ll = (LinearLayout) V.f(mainView, R.id.ch_ll);
        sj_ll = (LinearLayout) V.f(mainView, R.id.sj_ll);


        // Each tab handler follows the same order: set xttype, grey out all tabs through
        // changeXTView, highlight the tapped tab, then reload, so the request and its filter see
        // the new code.
        kf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xttype = "01";
                changeXTView();
                // Colors come from the owner of MainFragmentController rather than ctx, so that
                // controller must have an owner when a tab is tapped.
                tv_kf.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                kf_iv.setImageResource(R.drawable.xt_1);
                kf_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });
        ch_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xttype = "00";
                changeXTView();
                tv_ch.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                ch_iv.setImageResource(R.drawable.xt_1);
                ch_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });
        sj_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xttype = "02";
                changeXTView();
                tv_sj.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                sj_iv.setImageResource(R.drawable.xt_1);
                sj_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });


        // A change of measure or of time span reloads the chart with the current selection of both
        // groups.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                getChartData();
            }
        });

        rg_time_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                getChartData();
            }
        });

        // Checked after the listeners are attached, so if rb_month belongs to rg_time_type the
        // change fires getChartData and the month view loads as soon as the view is built.
        rb_month.setChecked(true);

        return mainView;
    }


    /**
     * Fetches monitor plans and writes the newest active plan's schedule into the blood pressure
     * and glucose text fields. Errors are ignored, and a JSON failure is printed; in both cases
     * the fields keep their text.
     */
    public void getMonitorPlan() {

        InterfaceMethodManager.getMonitorPlan(new NetCallBack() {
            @Override
            public void onError(int resCode) {
            }

            @Override
            public void processMessage(int resCode, String msg) {
                Log.e("sub", "MonitorPlan=" + msg);

                JSONArray array = null;
                try {
                    array = new JSONArray(msg);
                    final List<MonitorPlan> listBean1 = new ArrayList<>();
                    // Only plans with status 1 take part.
                    for (int i = 0; i < array.length(); i++) {
                        final MonitorPlan monitorPlan = JsonUtils.jsonToBean(array.get(i).toString(), MonitorPlan.class);
                        if (monitorPlan.getStatus() == 1) {
                            listBean1.add(monitorPlan);
                        }
                    }

                    final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // 按制定日期降序排序
                    Collections.sort(listBean1, new Comparator<MonitorPlan>() {
                        @Override
                        public int compare(MonitorPlan o1, MonitorPlan o2) {

                            try {
                                // o2 is parsed before o1, which puts the latest plan date first; a
                                // date that fails to parse makes the pair compare as equal.
                                return simpleFormat.parse(o2.getPlanMakeDate()).compareTo(simpleFormat.parse(o1.getPlanMakeDate()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });


                    // With no active plan, nothing is written.
                    if (listBean1.size() > 0) {
                        MonitorPlan listBean2 = listBean1.get(0);
                        if (listBean2.getPlanMakeList() != null && listBean2.getPlanMakeList().size() > 0) {
                            // Items of type 1 go to the blood pressure field and all others to the
                            // glucose field. When several items share a field the last one wins.
                            // The text joins period, span and count, followed by 次.
                            for (MonitorPlan.PlanMakeListBean planMakeListBean : listBean2.getPlanMakeList()) {
                                if (planMakeListBean.getMessureType().equals("1")) {
                                    tv_xueya.setText(planMakeListBean.getMessurePeriod() + planMakeListBean.getMessurePeriodSpan() + planMakeListBean.getMessureTime() + "次");
                                } else {
                                    tv_xuetang.setText(planMakeListBean.getMessurePeriod() + planMakeListBean.getMessurePeriodSpan() + planMakeListBean.getMessureTime() + "次");
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Loads readings for the selected measure and time span and redraws the chart. It does nothing
     * unless judgeFunction("wdmj") passes, and it needs the views bound by initView.
     */
    public static void getChartData() {
        if (CommonUtils.judgeFunction("wdmj")) {
            String time_start;
            String time_end;
            // The today window is the default and is kept when no time button matches. Each bound
            // is a date from DateUtils.dateFormat followed by T and six digits of time.
            time_start = DateUtils.dateFormat.format(new Date()) + "T000000";
            time_end = DateUtils.dateFormat.format(new Date()) + "T235959";
            // The checked time button picks the window; day repeats the default.
            switch (rg_time_type.getCheckedRadioButtonId()) {
                case R.id.rb_day:
                    time_start = DateUtils.dateFormat.format(new Date()) + "T000000";
                    time_end = DateUtils.dateFormat.format(new Date()) + "T235959";
                    break;
                case R.id.rb_month:
                    // Month spans getMinMonthDate to getMaxMonthDate of today's date, with the
                    // same start and end times.
                    time_start = DateUtils.getMinMonthDate(DateUtils.dateFormat.format(new Date())) + "T000000";
                    time_end = DateUtils.getMaxMonthDate(DateUtils.dateFormat.format(new Date())) + "T235959";
                    break;
                case R.id.rb_week:
                    // Week spans getCurrentMonday to getPreviousSunday as DateUtils returns them.
                    time_start = DateUtils.getCurrentMonday() + "T000000";
                    time_end = DateUtils.getPreviousSunday() + "T235959";
                    break;
            }
            try {
                // Existing chart data goes through u() and a redraw before the new request. Any
                // exception here is printed and the request still goes out.
                if (mLineChart!=  null && mLineChart.getLineData() != null) {

                    mLineChart.u();
                    mLineChart.invalidate();

                }
            }catch (Exception e){

                e.printStackTrace();
            }
            // Hidden for every measure first; only the blood sugar branch shows it again.
            xt_layout.setVisibility(View.GONE);
            switch (rg_type.getCheckedRadioButtonId()) {
                case R.id.rb_blood_pressure:
                    tv_unit.setText("单位:mmHg");
                    // Each branch sets its unit label at once and requests its window. The
                    // callback parses the JSON array into beans, and any failure while parsing,
                    // sorting or collecting values is printed and stops the handler before
                    // initChart runs.
                    InterfaceMethodManager.getBloodpressure(time_start, time_end, new NetCallBack() {
                        @Override
                        public void onError(int resCode) {
                        }

                        @Override
                        public void processMessage(int resCode, String msg) {
                            try {
                                JSONArray array = new JSONArray(msg);
                                List<BloodPressureIndexBean> dataListBean = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    BloodPressureIndexBean mIndexBean = JsonUtils.jsonToBean(array.get(i).toString(), BloodPressureIndexBean.class);
                                    dataListBean.add(mIndexBean);
                                }

                                ArrayList<Float> initx = new ArrayList<>();
                                ArrayList<Float> initx2 = new ArrayList<>();
                                final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat simpleFormat2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                // 根据升降序排序 从低到高
                                Collections.sort(dataListBean, new Comparator<BloodPressureIndexBean>() {
                                    @Override
                                    public int compare(BloodPressureIndexBean o1, BloodPressureIndexBean o2) {

                                        try {
                                            // Ascending order by comparing formatted strings. The
                                            // check time loses its T, parses as yyyyMMddHHmmss and
                                            // is reformatted as MM-dd HH:mm:ss, so the order
                                            // follows month, day and time. A time that fails to
                                            // parse makes the pair compare as equal.
                                            return simpleFormat2.format(simpleFormat.parse(o1.getCheckTime().replace("T", ""))).compareTo(simpleFormat2.format(simpleFormat.parse(o2.getCheckTime().replace("T", ""))));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });


                                // Cleared just before the refill so labels stay aligned with the
                                // values: each record adds one systolic value, one diastolic value
                                // and one label, all at the same index.
                                xTimes.clear();
                                for (int i = 0; i < dataListBean.size(); i++) {
                                    initx.add(Float.valueOf(dataListBean.get(i).getBloodPressure().getSystolic().getValue()));
                                    initx2.add(Float.valueOf(dataListBean.get(i).getBloodPressure().getDiastolic().getValue()));
                                    xTimes.add(simpleFormat2.format(simpleFormat.parse(dataListBean.get(i).getCheckTime().replace("T", ""))));
                                }
                                // Type 1 plots systolic values, with diastolic values as the
                                // second list.
                                initChart(1, mLineChart, initx, initx2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.rb_blood_sugar:
                    tv_unit.setText("单位:mmol/L");
                    xt_layout.setVisibility(View.VISIBLE);
                    InterfaceMethodManager.getBloodglucose(time_start, time_end, new NetCallBack() {
                        @Override
                        public void onError(int resCode) {

                        }

                        @Override
                        public void processMessage(int resCode, String msg) {


                            try {
                                JSONArray array = new JSONArray(msg);
                                final List<BloodGlucoseIndexBean> dataListBean_x = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    BloodGlucoseIndexBean mIndexBean = JsonUtils.jsonToBean(array.get(i).toString(), BloodGlucoseIndexBean.class);
                                    dataListBean_x.add(mIndexBean);
                                }

                                ArrayList<Float> initx = new ArrayList<>();
                                final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat simpleFormat2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                // 根据升降序排序 从低到高
                                Collections.sort(dataListBean_x, new Comparator<BloodGlucoseIndexBean>() {
                                    @Override
                                    public int compare(BloodGlucoseIndexBean o1, BloodGlucoseIndexBean o2) {

                                        try {
                                            return simpleFormat2.format(simpleFormat.parse(o1.getCheckTime().replace("T", ""))).compareTo(simpleFormat2.format(simpleFormat.parse(o2.getCheckTime().replace("T", ""))));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });
                                xTimes.clear();
                                for (int i = 0; i < dataListBean_x.size(); i++) {
                                    // Only records whose check type code equals xttype are
                                    // plotted, so initx and xTimes stay the same length while
                                    // other records are skipped.
                                    if(dataListBean_x.get(i).getBloodGlucose().getCheckType().getCode().equals(xttype)) {
                                        initx.add((float) dataListBean_x.get(i).getBloodGlucose().getGlucose().getValue());
                                        xTimes.add(simpleFormat2.format(simpleFormat.parse(dataListBean_x.get(i).getCheckTime().replace("T", ""))));
                                    }
                                }
                                // Glucose has no second list.
                                initChart(2, mLineChart, initx, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.rb_blood_oxygen:
                    tv_unit.setText("单位:%");
                    InterfaceMethodManager.getBloodoxygen(time_start, time_end, new NetCallBack() {
                        @Override
                        public void onError(int resCode) {

                        }

                        @Override
                        public void processMessage(int resCode, String msg) {
                            try {
                                JSONArray array = new JSONArray(msg);
                                final List<BloodOxygenIndexBean> dataListBean_x = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    BloodOxygenIndexBean mIndexBean = JsonUtils.jsonToBean(array.get(i).toString(), BloodOxygenIndexBean.class);
                                    dataListBean_x.add(mIndexBean);
                                }
                                ArrayList<Float> initx = new ArrayList<>();
                                final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat simpleFormat2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                // 根据升降序排序 从低到高
                                Collections.sort(dataListBean_x, new Comparator<BloodOxygenIndexBean>() {
                                    @Override
                                    public int compare(BloodOxygenIndexBean o1, BloodOxygenIndexBean o2) {

                                        try {
                                            return simpleFormat2.format(simpleFormat.parse(o1.getCheckTime().replace("T", ""))).compareTo(simpleFormat2.format(simpleFormat.parse(o2.getCheckTime().replace("T", ""))));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });

                                xTimes.clear();
                                for (int i = 0; i < dataListBean_x.size(); i++) {
                                    // Each record adds its oxygen saturation and one label.
                                    initx.add(Float.valueOf(dataListBean_x.get(i).getBloodOxygen().getOxygenSaturation().getValue()));
                                    xTimes.add(simpleFormat2.format(simpleFormat.parse(dataListBean_x.get(i).getCheckTime().replace("T", ""))));
                                }
                                initChart(3, mLineChart, initx, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.rb_weight:
                    tv_unit.setText("单位:KG");
                    InterfaceMethodManager.getBodymassindex(time_start, time_end, new NetCallBack() {
                        @Override
                        public void onError(int resCode) {

                        }

                        @Override
                        public void processMessage(int resCode, String msg) {

                            try {
                                JSONArray array = new JSONArray(msg);
                                final List<BodyMassBean> dataListBean_bmi = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    BodyMassBean mIndexBean = JsonUtils.jsonToBean(array.get(i).toString(), BodyMassBean.class);
                                    dataListBean_bmi.add(mIndexBean);
                                }

                                ArrayList<Float> initx = new ArrayList<>();
                                ArrayList<Float> initbmi = new ArrayList<>();
                                final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat simpleFormat2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                // 根据升降序排序 从低到高
                                Collections.sort(dataListBean_bmi, new Comparator<BodyMassBean>() {
                                    @Override
                                    public int compare(BodyMassBean o1, BodyMassBean o2) {

                                        try {
                                            return simpleFormat2.format(simpleFormat.parse(o1.getCheckTime().replace("T", ""))).compareTo(simpleFormat2.format(simpleFormat.parse(o2.getCheckTime().replace("T", ""))));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });
                                xTimes.clear();
                                for (int i = 0; i < dataListBean_bmi.size(); i++) {
                                    // Weight is added for every record, BMI only when present. A
                                    // failure while reading the BMI is printed, and the record
                                    // still gets its weight and label.
                                    initx.add((float) dataListBean_bmi.get(i).getBodyMassIndex().getWeight().getValue());
                                    try {

                                        if (dataListBean_bmi.get(i).getBodyMassIndex().getBmi() != null) {
                                            initbmi.add((float) dataListBean_bmi.get(i).getBodyMassIndex().getBmi().getValue());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                    xTimes.add(simpleFormat2.format(simpleFormat.parse(dataListBean_bmi.get(i).getCheckTime().replace("T", ""))));
                                }

                                // initbmi goes in as the second list. For type 4 it picks the
                                // point icons, and when non-empty it also widens the y range,
                                // since the range covers both lists.
                                initChart(4, mLineChart, initx, initbmi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    break;
            }
        }

    }


    /**
     * Rebuilds the chart from parallel lists. inits holds the main series and inits2 an optional
     * second one, each paired by index with xTimes. type selects the unit, y clamping, reference
     * line and point data: 1 pressure, 2 glucose, 3 oxygen, 4 weight. Any exception is printed,
     * and whatever setup ran before it stays in place.
     */
    public static void initChart(final int type, LineChart mLineChart, ArrayList<Float> inits, ArrayList<Float> inits2) {
        try {

            // Puts type into the host application's global map under the key wdmjtype before
            // anything is drawn.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("wdmjtype", type);


            MpLineChartUtil mpLineChartUtil = new MpLineChartUtil();
            mpLineChartUtil.initGeneral(mLineChart);

            // A lone label gets two empty labels in front, which moves it to index 2, where a
            // single point is drawn. With two or more labels, label i matches point i.
            if (xTimes.size() == 1) {
                xTimes.add(0, "");
                xTimes.add(0, "");
            }

            mpLineChartUtil.initXAxis(mLineChart.getXAxis(), xTimes);

            MyMarkerView mv = new MyMarkerView(MainFragmentController.getInstance().getOwner());
            mv.setChartView(mLineChart); // For bounds control
            mLineChart.setMarker(mv); // Set the marker to the chart
            MpLineChartUtil.setValueFormatter(mLineChart.getXAxis(), new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The axis value is truncated to an index into xTimes. -1, an index past the
                    // end and a null entry each give an empty label.
                    int val = (int) value;
                    if (val == -1) {
                        return "";
                    }

                    if (xTimes.size() > val) {
                        try {

                            if (xTimes.get(val) != null) {
                                return xTimes.get(val);
                            } else {
                                return "";
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }
                    }
                    return "";
                }
            });


            // Collections.max throws on an empty list, so an empty response ends in the catch
            // here. By then the general and x-axis setup has run, but no data has been set.
            float max = Collections.max(inits);
            float min = Collections.min(inits);

            // With a non-empty second list the range spans both lists, and both bounds are cut to
            // whole numbers. Example: systolic 120.5 and 135 with diastolic 80 and 88.7 give min
            // 80 and max 135.
            if (inits2 != null && inits2.size() > 0) {
                double max2 = Collections.max(inits2);
                double min2 = Collections.min(inits2);
                if (min > min2) {
                    min = (int) min2;
                } else {
                    min = (int) min;
                }
                if (max > max2) {
                    max = (int) max;
                } else {
                    max = (int) max2;
                }

            } else {
                max = (int) max;
                min = (int) min;
            }


            // 保证Y轴范围覆盖正常值区间
            switch (type) {
                // Pressure: from the example above, min 80 is above 60 and becomes 55, and max 135
                // is below 139 and becomes 150. A reading outside 60 to 139 keeps its own bound.
                case 1: //血压范围60~139
                    if (min > 60) {
                        min = 55;
                    }
                    if (max < 139) {
                        max = 150;
                    }
                    tv_unit.setText("单位:mmHg");
                    break;
                case 2://血糖 6:3.9~6.1  8：3.9~7.8 12：3.9~11.1
                    // Glucose: a min of 3.9 or more drops to 2, and a max of 11.1 or less rises to
                    // 15. The bounds were already cut to integers, so readings of 5.6 to 7.2
                    // become 5 and 7, then 2 and 15.
                    if (min > 3.9 || min == 3.9) {
                        min = 2;
                    }
                    if (max < 11.1 || max == 11.1) {
                        max = 15;
                    }
                    tv_unit.setText("单位:mmol/L");
                    break;
                case 3://血氧 95~100
                    // Oxygen: a min above 95 drops to 80 and a max below 100 rises to 110; a min
                    // of exactly 95 stays 95.
                    if (min > 95) {
                        min = 80;
                    }
                    if (max < 100) {
                        max = 110;
                    }
                    tv_unit.setText("单位:%");
                    break;
                case 4:
                    // Weight keeps its data range with no clamping.
                    tv_unit.setText("单位:KG");
                    break;
            }


            // Y轴留白，至少为1
            float dvalue = (Float.valueOf(max) - Float.valueOf(min)) / 5;
            // The step is a fifth of the span, at least 1, and cut to a whole number when used.
            // The bottom gets one step of padding and the top two. For pressure 55 to 150 the step
            // is 19, giving min 36, max 188 and a tick interval of (188 − 36) / 5 = 30.4. For
            // glucose 2 to 15 the step is 2.6, used as 2, giving 0 to 19 with ticks of 3.8.
            float perCm = dvalue;
            if (perCm < (float) 1) {
                perCm = 1;
            }

            min = (int) min - (int) perCm;
            max = max + (int) perCm * 2;
            // Y轴刻度间隔
            float dvalue2 = (Float.valueOf(max) - Float.valueOf(min)) / 5;

            mpLineChartUtil.initYAxis(mLineChart.getAxisLeft(), min, max, dvalue2);


            //每个点的数值
            ArrayList<Entry> values = new ArrayList<Entry>();
            // values holds the main series, valuessub1 the diastolic series and values3 the flat
            // reference line, whose points all carry the data string -2.
            ArrayList<Entry> valuessub1 = new ArrayList<Entry>();
            ArrayList<Entry> values3 = new ArrayList<Entry>();
            switch (type) {
                case 1:

                    // Each systolic point's data string pairs its label with the diastolic reading
                    // at the same index, so inits2 must be at least as long as inits. The pressure
                    // handler fills both lists once per record.
                    for (int i = 0; i < inits.size(); i++) {
                        // Systolic points give getDrawable the bounds 90 and 139; diastolic points
                        // below give it 60 and 89.
                        Drawable drawable = mpLineChartUtil.getDrawable(ctx, inits.get(i), 90, 139);
                        //保证点在x轴内有空间移动
                        Entry end = new Entry((inits.size() == 1) ? 2 : i, inits.get(i), drawable);
                        end.setData("收缩压;" + String.valueOf(inits2.get(i)));
                        values.add(end);
                    }
                    // The systolic set goes in through setData, and the diastolic set is added to
                    // it through addData.
                    mpLineChartUtil.setData(mLineChart, "", -1, values, 1);//收缩

                    if (inits2 != null && inits2.size() > 0) {
                        for (int i = 0; i < inits2.size(); i++) {
                            Drawable drawableSub = mpLineChartUtil.getDrawable(ctx, inits2.get(i), 60, 89);
                            Entry endSub = new Entry((inits.size() == 1) ? 2 : i, inits2.get(i), drawableSub);
                            endSub.setData("舒张压;" + String.valueOf(inits.get(i)));
                            valuessub1.add(endSub);
                        }
                        mpLineChartUtil.addData(mLineChart, "", -1, valuessub1, 1);//舒张
                    }

                    //引导值缺一个
                    if (inits.size() == 1) {
                        Entry end3d = null;
                        Drawable drawableT = mpLineChartUtil.getDrawable(ctx, 100, 60, 139);
                        end3d = new Entry(0, 140, drawableT);
                        end3d.setData("-2");
                        values3.add(end3d);
                        Drawable drawableT2 = mpLineChartUtil.getDrawable(ctx, 100, 60, 139);
                        end3d = new Entry(1, 140, drawableT2);
                        end3d.setData("-2");
                        values3.add(end3d);
                    }
                    for (int i = 0; i < inits.size(); i++) {
                        Drawable drawableT = mpLineChartUtil.getDrawable(ctx, inits.get(i), 60, 139);
                        Entry end3 = new Entry((inits.size() == 1) ? 2 : i, 140, drawableT);
                        end3.setData("-2");
                        values3.add(end3);
                    }
                    mpLineChartUtil.addData2(mLineChart, "", 0, values3, 1);


                    break;
                case 2:
                    // Reference height and upper bound follow xttype: 01 gives a line at 6 and
                    // bound 6.1, 00 a line at 8 and bound 7.8, anything else 12 and 11.1. The
                    // lower bound is 3.9 in each case.
                    int xdif = 12;

                    double xmax;
                    if (xttype.equals("01")) {
                        xdif = 6;
                        xmax = 6.1;
                    } else if (xttype.equals("00")) {
                        xdif = 8;
                        xmax = 7.8;
                    } else {
                        xdif = 12;
                        xmax = 11.1;
                    }
                    for (int i = 0; i < inits.size(); i++) {
                        Drawable drawable = mpLineChartUtil.getDrawable(ctx, inits.get(i), 3.9, xmax);
                        Entry end = new Entry((inits.size() == 1) ? 2 : i, inits.get(i), drawable);
                        end.setData("血糖");
                        values.add(end);
                    }
                    mpLineChartUtil.setData(mLineChart, "", -1, values, 1);

                    Entry end3d = null;
                    // A single reading gets the same two leading reference points as the pressure
                    // chart, at height xdif.
                    if (inits.size() == 1) {
                        Drawable d2 = mpLineChartUtil.getDrawable(ctx, 100, 3.9, 11.1);
                        end3d = new Entry(0, xdif, d2);
                        end3d.setData("-2");
                        values3.add(end3d);
                        Drawable d3 = mpLineChartUtil.getDrawable(ctx, 100, 3.9, 11.1);
                        end3d = new Entry(1, xdif, d3);
                        end3d.setData("-2");
                        values3.add(end3d);
                    }
                    for (int i = 0; i < inits.size(); i++) {
                        // Reference points use bounds 3.9 and 11.1 whatever xttype is.
                        Drawable d = mpLineChartUtil.getDrawable(ctx, inits.get(i), 3.9, 11.1);
                        end3d = new Entry((inits.size() == 1) ? 2 : i, xdif, d);
                        end3d.setData("-2");
                        values3.add(end3d);
                    }
                    mpLineChartUtil.addData2(mLineChart, "", 0, values3, 1);
                    break;
                case 3:
                    for (int i = 0; i < inits.size(); i++) {
                        Drawable drawable = mpLineChartUtil.getDrawable(ctx, inits.get(i), 95, 100);
                        Entry end = new Entry((inits.size() == 1) ? 2 : i, inits.get(i), drawable);
                        end.setData("血氧");
                        values.add(end);
                    }
                    mpLineChartUtil.setData(mLineChart, "", -1, values, 1);

                    // A single reading gets two leading reference points at x 0 and 1, here on the
                    // 100 line.
                    if (inits.size() == 1) {
                        Drawable d = mpLineChartUtil.getDrawable(ctx, 100, 95, 100);
                        Entry endll = new Entry(0, 100, d);
                        endll.setData("-2");
                        values3.add(endll);
                        Drawable d1 = mpLineChartUtil.getDrawable(ctx, 100, 95, 100);
                        Entry end2 = new Entry(1, 100, d1);
                        end2.setData("-2");
                        values3.add(end2);
                    }
                    for (int i = 0; i < inits.size(); i++) {
                        // Reference points give getDrawable 100 rather than the reading.
                        Drawable drawableT = mpLineChartUtil.getDrawable(ctx, 100, 95, 100);
                        Entry end3 = new Entry((inits.size() == 1) ? 2 : i, 100, drawableT);
                        end3.setData("-2");
                        values3.add(end3);
                    }
                    mpLineChartUtil.addData2(mLineChart, "", 0, values3, 1);
                    break;
                case 4:
                    for (int i = 0; i < inits.size(); i++) {
                        Drawable drawable = MainFragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_normol);
                        // The icon is low below 18.5 and high above 23.9, otherwise normal. inits2
                        // is read at the same index as inits, and the caller adds a BMI only for
                        // records that have one, so icons are chosen only when every record has one.
                        if (inits2.size() == inits.size()) {
                            if (inits2.get(i) < 18.5) {
                                drawable = MainFragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_low);
                            } else if (inits2.get(i) > 23.9) {
                                drawable = MainFragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_high);
                            }
                        }

                        // Weight points use the list index as x, except that a single point sits
                        // at x 2 to match its label.
                        Entry end = new Entry((inits.size() == 1) ? 2 : i, inits.get(i), drawable);
                        end.setData("体重");

                        values.add(end);
                    }

                    // Weight has no reference series.
                    mpLineChartUtil.setData(mLineChart, "", -1, values, 1);
                    break;
            }


            // Redraw once all data sets are in place.
            mLineChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills name, age and avatar from the JSON stored under oldmenInfo. An empty value or the text
     * null leaves the fields unchanged. Age comes from the birth date that IdcardUtils takes from
     * the ID number.
     */
    public void setName() {
        String menInfo = SdkPreferenceUtil.getInstance().getString("oldmenInfo", "");
        if (null != menInfo && !menInfo.equals("") && !menInfo.equals("null")) {
            PeopleBase peopleInfoApp = JsonUtils.jsonToBean(menInfo, PeopleBase.class);
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
            tv_info_name.setText("" + peopleInfoApp.getPpl_name());
            tv_info_age.setText(age + "岁");

            AvatarLoader.loadAvatar(img_info_icon, SdkInterfaceManager.getHostApplicationItf().get_me());

        }
    }

    /**
     * Shows BMI> followed by the number; 24 gives BMI>24.
     */
    public void setBMI(int progress) {
        tv_info_bmi.setText("BMI>" + progress);
    }


    /**
     * Has no body; calling it changes nothing.
     */
    public void intData() {


    }


    /**
     * Resets all three glucose tabs to black54 text and lines with the xt_2 icon. The tab handlers
     * then highlight one tab, so calling this alone leaves none highlighted.
     */
    static void changeXTView() {
        tv_kf.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        tv_ch.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        tv_sj.setTextColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));

        kf_iv.setImageResource(R.drawable.xt_2);
        ch_iv.setImageResource(R.drawable.xt_2);
        sj_iv.setImageResource(R.drawable.xt_2);
        kf_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        ch_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        sj_line.setBackgroundColor(MainFragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));

    }

}
