/*
 * Lets the user choose, for each weekday, whether care is wanted and a start and end time, and
 * passes the result to other screens through the host global map under "seltime". The seven rows
 * in weeks hold the edited times, selectedWeekKeys holds the checked weekday numbers as strings,
 * and selectedWeeks first holds the previously saved list and later the result being built.
 * Tapping a start or end field records pickWeek and pickEnd before opening the shared TimePicker,
 * whose callback writes the chosen time into the matching row. OK checks the checked rows and
 * saves them before navigating back.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.SelTimeBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.widget.TimePicker;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelServiceTimeFragment extends BaseFragment {
    TimePicker timePicker;
    private TextView titleView;
    private ImageView backView;

    private ListView listView;
    private Button okButton;

    private CommonAdapter<SelTimeBean> weekAdapter;
    private List<SelTimeBean> weeks = new ArrayList<SelTimeBean>();
    private List<SelTimeBean> selectedWeeks = new ArrayList<SelTimeBean>();

    /**
     * Weekday numbers as strings, at most one copy each because every add is preceded by a remove
     * of the same key.
     */
    private List<String> selectedWeekKeys = new ArrayList<String>();

    /**
     * Target of the next picker result: pickWeek is the weekday number 1 to 7, and pickEnd is 0
     * for the start field and 1 for the end field.
     */
    private int pickWeek = 1;
    private int pickEnd = 0;//0-start,1-end

    String currentDate = "";
    /**
     * Picker results arrive in dateTimeFormat's pattern and are stored in rows in timeFormat's
     * HH:mm.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);


    @Override
    public String getRealName() {
        return "SelServiceTime";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_time, container, false);
        titleView = V.f(view, R.id.tv_title);
        backView = V.f(view, R.id.iv_back);
        titleView.setText("选择护理时间");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        listView = V.f(view, R.id.my_list_view);
        okButton = V.f(view, R.id.btn_ok);
        setupTimePicker();
        // Weekday numbers 1 to 7 are matched against saved entries and selectedWeekKeys; times
        // start empty.
        weeks.add(new SelTimeBean(1, "周一", "", ""));
        weeks.add(new SelTimeBean(2, "周二", "", ""));
        weeks.add(new SelTimeBean(3, "周三", "", ""));
        weeks.add(new SelTimeBean(4, "周四", "", ""));
        weeks.add(new SelTimeBean(5, "周五", "", ""));
        weeks.add(new SelTimeBean(6, "周六", "", ""));
        weeks.add(new SelTimeBean(7, "周日", "", ""));


        // A previously saved result, if present, is merged into rows by bindItem as they are
        // shown.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");
        if (obj != null) {
            selectedWeeks = (ArrayList<SelTimeBean>) obj;
        }

        weekAdapter = new CommonAdapter<SelTimeBean>(
                getOwner(), weeks, R.layout.sel_time_item) {

            @Override
            public void convert(ViewHolder helper, SelTimeBean item) {
                bindItem(helper, item);
            }

            public void bindItem(final ViewHolder helper, final SelTimeBean item) {
                helper.setText(R.id.name, item.getWeeksName());
                final LinearLayout ll_startTime = helper.getView(R.id.ll_startTime);
                final LinearLayout ll_endTime = helper.getView(R.id.ll_endTime);
                final TextView tv_startTime = helper.getView(R.id.tv_startTime);
                final TextView tv_endTime = helper.getView(R.id.tv_endTime);

                final CheckBox ck_time = helper.getView(R.id.ck_time);
                // For a saved entry with the same weekday, the row is checked, its key re-added
                // once, and only empty times are filled from it, so times edited since are not
                // overwritten.
                if (selectedWeeks != null && selectedWeeks.size() > 0) {
                    for (SelTimeBean selTimeBean : selectedWeeks) {
                        if (selTimeBean.getWeeks() == item.getWeeks()) {
                            ck_time.setChecked(true);

                            try {
                                selectedWeekKeys.remove("" + item.getWeeks());
                            } catch (Exception ex) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                            }
                            selectedWeekKeys.add("" + item.getWeeks());
                            if (item.getStartTime().equals("")) {
                                item.setStartTime(selTimeBean.getStartTime());
                            }
                            if (item.getEndTime().equals("")) {
                                item.setEndTime(selTimeBean.getEndTime());
                            }
                        }
                    }
                }
                tv_startTime.setText(item.getStartTime());
                tv_endTime.setText(item.getEndTime());

                // The row's weekday and field are recorded before the picker opens, since its
                // single callback has no other way to know which row it serves.
                ll_startTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickWeek = item.getWeeks();
                        pickEnd = 0;
                        timePicker.show(currentDate);
                    }
                });
                ll_endTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickWeek = item.getWeeks();
                        pickEnd = 1;
                        timePicker.show(currentDate);
                    }
                });
                ck_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {

                        Log.e("sub","ischeck="+isCheck+","+item.getWeeks());
                        // Checking adds this weekday's key once and unchecking removes it; OK
                        // considers only keyed rows.
                        if(isCheck){
                            try {
                                selectedWeekKeys.remove("" + item.getWeeks());
                            } catch (Exception ex) {

                                try {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                                }catch (Exception ez){
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ez);
                                    return;
                                }

                            }
                            try {
                                selectedWeekKeys.add("" + item.getWeeks());
                            } catch (Exception ex) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                            }
                        }else{
                            try {
                                selectedWeekKeys.remove("" + item.getWeeks());
                            } catch (Exception ex) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                            }

                        }

                    }
                });


            }

        };
        listView.setAdapter(weekAdapter);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the result in weekday order, not key order. Keys "3" and "1", with Monday
                // at 08:00 to 10:00 and Wednesday holding only a start time, add Monday to the
                // list and set isInputComplete for Wednesday, so the toast below stops the save.
                // Unchecked rows are ignored even when they have times.
                selectedWeeks = new ArrayList<SelTimeBean>();
                boolean isInputComplete = false;
                for (int i = 0; i < weeks.size(); i++) {
                    for (String key : selectedWeekKeys) {
                        if (Integer.valueOf(key).intValue() == weeks.get(i).getWeeks()) {
                            if (!weeks.get(i).getStartTime().equals("") && !weeks.get(i).getEndTime().equals("")) {
                                selectedWeeks.add(weeks.get(i));
                            }else{
                                isInputComplete=true;
                            }
                        }
                    }
                }
                for(String it:selectedWeekKeys){
                    Log.e("sub","it sel="+it);
                }
                for (SelTimeBean selTimeBean : selectedWeeks) {
                    Log.e("sub", selTimeBean.getWeeksName() + ":" + selTimeBean.getStartTime() + "," + selTimeBean.getEndTime());
                }

                // Nothing is stored if any checked day lacks a time, so a previously saved list
                // stays in the global map.
                if (isInputComplete) {
                    SdkInterfaceManager.getHostApplicationItf().toast("您的开始时间或结束时间没有选择完整~");
                    return;
                }
                Log.e("sub", "seltime=" + selectedWeeks.size());
                // On success the new list replaces the global entry and the screen closes.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("seltime", selectedWeeks);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return view;
    }

    /**
     * Creates the one TimePicker reused by every row; currentDate is the present moment as
     * yyyy-MM-dd HH:mm and is passed to each show call.
     */
    private void setupTimePicker() {

        Date date = new Date();
        currentDate = dateTimeFormat.format(date);
        timePicker = new TimePicker(getOwner(), new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                // The picked string is parsed with dateTimeFormat and only its HH:mm part is kept:
                // a value ending in 09:30 stores "09:30" as the row's start or end. A parse
                // failure is printed and leaves the row unchanged.
                try {
                    for (int i = 0; i < weeks.size(); i++) {
                        if (weeks.get(i).getWeeks() == pickWeek) {
                            if (pickEnd == 0) {
                                weeks.get(i).setStartTime(timeFormat.format(dateTimeFormat.parse(time)));
                            } else {
                                weeks.get(i).setEndTime(timeFormat.format(dateTimeFormat.parse(time)));
                            }
                        }
                    }
                    // selectedWeeks is emptied before rebinding, so the saved list is no longer
                    // merged and rows show only the times held in weeks.
                    selectedWeeks = new ArrayList<SelTimeBean>();
                    weekAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                }


            }
        }, "2017-10-25 00:00", "2017-11-26 00:00");
        timePicker.setShowTime(true);
        timePicker.setLoop(true);
        timePicker.prepare();

    }
}
