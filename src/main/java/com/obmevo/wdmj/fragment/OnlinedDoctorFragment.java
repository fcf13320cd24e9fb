/*
 * Runs a video consultation booking wizard inside one fragment, where the int place picks which of
 * seven panels (steps 0 to 6) is visible and how far the step timeline is coloured. initView binds
 * the views and, only when a stored patient record exists, builds the listeners and timeline and
 * then calls initData, which opens the department step and loads departments. Chosen values travel
 * through instance fields: a department tap stores departmentCode, which getDoctorList uses to
 * fill the doctor grid. A doctor tap stores doctorCode and loads that doctor's schedule, a
 * half-day tap stores scheduleId and serviceDate, and the commit button sends them all to
 * makeAnAppointment. Each step change is meant to end with setOnlineBookOnClick so that the panels
 * and timeline match place.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.AutoLineBreakLayout;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.HorizontalListView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.entity.DoctorBean;
import com.obmevo.wdmj.entity.DoctorScheduleBean;
import com.obmevo.wdmj.entity.DoctorTimeBean;
import com.obmevo.wdmj.entity.OfficeListBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all booking state in instance fields, so selections survive moving back along the timeline
 * and are replaced only when that step is chosen again.
 */
public class OnlinedDoctorFragment extends BaseFragment {

    /**
     * Current step index, 0 to 6. setOnlineBookOnClick shows the panel whose index equals it, and
     * the timeline adapter colours every step at or before it. It starts at 0, but initData moves
     * it to 2.
     */
    private int place = 0;

    private LinearLayout ll_of_patient;
    private LinearLayout ll_choose_hospital;
    private LinearLayout ll_choose_department;
    private LinearLayout ll_choose_doctor;
    private LinearLayout ll_choose_time;
    private LinearLayout ll_affirm_info;
    private LinearLayout ll_complete;

    private AutoLineBreakLayout abl_department;
    private com.obmevo.plugin.substitute.view.HorizontalListView choose_time_list;
    private GridView doctorGrid;
    private ListView hospitalList;

    private TextView tv_info_name;
    private TextView tv_info_hospital;
    private TextView tv_info_departments;
    private TextView tv_info_doctor;
    private TextView tv_info_phone;
    private TextView tv_info_balance;
    private TextView btn_confirm;
    private TextView btn_commit;
    private TextView tv_info_time;
    private TextView tv_affirm_info_date;
    private TextView tv_affirm_info_doctor;
    private TextView tv_affirm_info_balance;
    private TextView tv_affirm_info_cost;
    private EditText et_affirm_info_hospital;
    private CommonAdapter timeLineAdapter;

    /**
     * Selections gathered across the steps. btn_commit passes hospitalCode, departmentCode,
     * doctorCode, scheduleId and serviceDate to makeAnAppointment as they stand, so any not yet
     * set go out as null or 0.
     */
    private String hospitalCode;
    private String departmentCode;
    private String doctorCode;
    private int scheduleId;
    private String serviceDate;
    private String uuid;
    private String memo;
    private int serviceHour;
    private int serviceMinute;
    private TextView tv_shop_title;
    private ImageView iv_back;
    private TextView tv_back;
    /**
     * Query window for getDoctorScheduleList, both in yyyy-MM-dd form and recomputed on every
     * call: today, and today plus ten days.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * format produces the yyyy-MM-dd text sent to the server and compared with each schedule's
     * reserveDate. format2 gives the short MM/dd label shown on each day cell. Both use the
     * device's default locale and time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format2 = new SimpleDateFormat("MM/dd");


    /**
     * Inflates the booking layout and hands all binding to the initView(View) overload. That
     * overload creates timeLineAdapter, which setOnlineBookOnClick dereferences.
     */
    @Override
    protected View initView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_booking, container, false);

        initView(view);

        return view;
    }

    /**
     * Looks up every view first, so the panel fields are set even when the method returns early.
     * Everything after the patient check, including timeLineAdapter and the initData call, runs
     * only when a patient record is stored.
     */
    public void initView(final View view) {

        ll_of_patient = (LinearLayout) V.f(view, R.id.ll_of_patient);
        CircleImageView cv_avatar = (CircleImageView) V.f(view, R.id.avatar);
        ll_choose_department = (LinearLayout) V.f(view, R.id.ll_choose_department);
        abl_department = (AutoLineBreakLayout) V.f(view, R.id.abl_department);
        ll_choose_hospital = (LinearLayout) V.f(view, R.id.ll_choose_hospital);
        hospitalList = (ListView) V.f(view, R.id.hospitalList);
        ll_choose_doctor = (LinearLayout) V.f(view, R.id.ll_choose_doctor);
        doctorGrid = (GridView) V.f(view, R.id.doctorList);
        doctorGrid.setNumColumns(2);
        ll_choose_time = (LinearLayout) V.f(view, R.id.ll_choose_time);
        choose_time_list = (com.obmevo.plugin.substitute.view.HorizontalListView) V.f(view, R.id.choose_time_list);
        ll_affirm_info = (LinearLayout) V.f(view, R.id.ll_affirm_info);
        tv_affirm_info_date = (TextView) V.f(view, R.id.tv_affirm_info_date);
        et_affirm_info_hospital = (EditText) V.f(view, R.id.et_affirm_info_hospital);
        tv_affirm_info_doctor = (TextView) V.f(view, R.id.tv_affirm_info_doctor);
        tv_affirm_info_cost = (TextView) V.f(view, R.id.tv_affirm_info_cost);
        tv_affirm_info_balance = (TextView) V.f(view, R.id.tv_affirm_info_balance);
        CheckBox cb_selector = (CheckBox) V.f(view, R.id.cb_selector);
        btn_commit = (TextView) V.f(view, R.id.btn_commit);
        ll_complete = (LinearLayout) V.f(view, R.id.ll_complete);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_hospital = (TextView) V.f(view, R.id.tv_info_hospital);
        tv_info_departments = (TextView) V.f(view, R.id.tv_info_departments);
        tv_info_doctor = (TextView) V.f(view, R.id.tv_info_doctor);
        tv_info_phone = (TextView) V.f(view, R.id.tv_info_phone);
        tv_info_balance = (TextView) V.f(view, R.id.tv_info_balance);
        btn_confirm = (TextView) V.f(view, R.id.btn_confirm);
        tv_info_time = (TextView) V.f(view, R.id.tv_info_time);
        iv_back = (ImageView) V.f(view, R.id.iv_back);
        tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_shop_title = (TextView)V.f(view, R.id.tv_shop_title);
        tv_shop_title.setText("视频咨询");
        // The back arrow, the back text and the completion screen's confirm button all ask
        // MainFragmentController for "back" and leave place untouched.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // The avatar is loaded before the patient check, so it appears even when setup stops
        // below.
        AvatarLoader.loadAvatar(cv_avatar, SdkInterfaceManager.getHostApplicationItf().get_me());

        // The patient record is stored as JSON under "oldmenInfo". An absent value, an empty
        // string or the literal text "null" ends setup here, leaving no timeline adapter, no step
        // listeners and no department loading.
        String tcloldmen = SdkPreferenceUtil.getInstance().getString("oldmenInfo", "");
        if (tcloldmen == null || tcloldmen.equals("") || tcloldmen.equals("null")) {
            return;
        }

        // jsonToBean turns the stored JSON into a PeopleBase, and only its name is used on this
        // screen.
        PeopleBase sb = JsonUtils.jsonToBean(tcloldmen, PeopleBase.class);

        tv_info_name.setText("就诊人:" + sb.getPpl_name());

        final HorizontalListView hl_timeLine = (HorizontalListView) V.f(view, R.id.hl_timeLine);

        // Tapping the avatar jumps straight to step 1 and redraws.
        cv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                place = 1;
                setOnlineBookOnClick();
            }
        });

        final List<String> departmentResultList = new ArrayList<>();
        for (int i = 0; i < departmentResultList.size(); i++) {
            final LinearLayout itemLl = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments, null);
            final TextView tv_departments = (TextView) itemLl.findViewById(R.id.tv_departments);
            tv_departments.setText(departmentResultList.get(i));
            tv_departments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getOwner(), tv_departments.getText().toString(), Toast.LENGTH_SHORT).show();
                    place = 3;
                    setOnlineBookOnClick();
                }
            });
            abl_department.addView(itemLl);

        }

        final List<String> hospitalResultList = new ArrayList<>();
        final ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(getOwner(), R.layout.item_hospital, hospitalResultList);
        hospitalList.setAdapter(hospitalAdapter);
        hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getOwner(), hospitalResultList.get(position), Toast.LENGTH_SHORT).show();
                place = 2;
                setOnlineBookOnClick();
            }
        });

        // Any later getDoctorList response sets its own adapter on doctorGrid, replacing this one.
        final ArrayList<String> hospitalBeen = new ArrayList<>();
        CommonAdapter doctorAdapter = new CommonAdapter<String>(getOwner(), hospitalBeen, R.layout.item_grid_doctor) {
            @Override
            public void convert(ViewHolder holder, String hospitalBean) {
                View view = holder.getConvertView();

                RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
                CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
                TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
                TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);

                doctor_name.setText(hospitalBean);

                ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        place = 4;
                        setOnlineBookOnClick();
                    }
                });
            }
        };
        doctorGrid.setAdapter(doctorAdapter);


        // Sends the stored selections. scheduleId is logged first because it is the value set by
        // the time step.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sub", "scheduleId=" + scheduleId);

                InterfaceMethodManager.makeAnAppointment(hospitalCode, departmentCode, doctorCode, scheduleId, serviceDate, new NetCallBack() {
                    @Override
                    public void processMessage(int what, String msg) {
                        Log.e("sub", "makeAnAppointment=" + msg);
                        // Only what == 200 with a non-null body is handled. Any other code, and
                        // onError, leave the screen on its current step with no message.
                        if (what == 200 && msg != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                // JSONObject.get throws when orderCode is absent. The exception is
                                // caught below, so place stays unchanged and no number is shown.
                                String orderCode = jsonObject.get("orderCode").toString();
                                tv_info_phone.setText("您的号码:" + orderCode);
                                // Step 6 shows only the completion panel, and the timeline is
                                // hidden as well, so nothing from the earlier steps stays on
                                // screen.
                                place = 6;
                                setOnlineBookOnClick();
                                hl_timeLine.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            }
                        }
                    }

                    @Override
                    public void onError(int what) {

                    }
                });
            }
        });

        final List<String> timeLineList = new ArrayList<>();

        // Colours each step by comparing its position with place. Example with place = 4: position
        // 3 gets green lines on both sides and the filled point. Position 4 gets a green left line
        // but a grey right line, since 4 + 1 > 4. Position 5 is grey throughout. Step n's right
        // line turns green only once step n + 1 is reached, so the two half-lines meeting between
        // cells always match.
        timeLineAdapter = new CommonAdapter<String>(getOwner(), timeLineList, R.layout.item_booking_timeline) {
            @Override
            public void convert(final ViewHolder holder, String tagsBean) {
                View view = holder.getConvertView();

                ImageView img = (ImageView) V.f(view, R.id.image);
                View line_left = V.f(view, R.id.line_left);
                View line_right = V.f(view, R.id.line_right);
                TextView tv_step_name = (TextView) V.f(view, R.id.tv_step_name);

                // The first cell hides its left connector and the last hides its right, so the
                // line does not run past either end.
                line_left.setVisibility(holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
                line_right.setVisibility(holder.getPosition() == timeLineList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                tv_step_name.setText(tagsBean);

                line_left.setBackgroundResource(holder.getPosition() <= place ? R.color.text_color_green : R.color.text_aa);
                line_right.setBackgroundResource(holder.getPosition() + 1 <= place ? R.color.text_color_green : R.color.text_aa);
                img.setImageResource(holder.getPosition() <= place ? R.drawable.ic_timeline_point_1 : R.drawable.ic_timeline_point_2);

                tv_step_name.setBackgroundResource(holder.getPosition() <= place ? R.drawable.shape_text_green : R.drawable.shape_text_gray);
                tv_step_name.setTextColor(holder.getPosition() <= place ? getOwner().getResources().getColor(R.color.text_color_green) : getOwner().getResources().getColor(R.color.text_aa));

                // The last step always shows the unselected checkbox image with no label
                // background, whatever place is, overriding the colouring above.
                if (holder.getPosition() == timeLineList.size() - 1) {
                    img.setImageResource(R.drawable.ic_checkbox_not_selected);
                    tv_step_name.setBackground(null);
                }

                // Labels only move backwards. With place = 4, tapping position 2 sets place to 2
                // and redraws, while tapping position 4 or 5 shows the in-order toast. Going back
                // does not clear any stored selection.
                tv_step_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (place > holder.getPosition()) {
                            place = holder.getPosition();
                            setOnlineBookOnClick();
                        } else {
                            Toast.makeText(getOwner(), "请按顺序填写", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        };
        hl_timeLine.setAdapter(timeLineAdapter);

        // Called last so that timeLineAdapter already exists when initData's setOnlineBookOnClick
        // uses it.
        initData();

    }

    /**
     * Fetches the video department list and appends one chip per entry to abl_department, without
     * removing chips from earlier calls. A null body, unparseable JSON or a null list throws
     * inside the try and is only printed, leaving no chips. onError does nothing.
     */
    public void getDepartmentList() {
        InterfaceMethodManager.getVideoDepartMentList(new NetCallBack() {
            @Override
            public void processMessage(int what, String msg) {
                try {
                    OfficeListBean officeListBean = JsonUtils.jsonToBean(msg, OfficeListBean.class);
                    List<OfficeListBean.ListBean> list = new ArrayList<>();
                    list.addAll(officeListBean.getList());
                    for (int i = 0; i < list.size(); i++) {
                        final LinearLayout itemLl = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments, null);
                        final TextView tv_departments = (TextView) itemLl.findViewById(R.id.tv_departments);
                        tv_departments.setText(list.get(i).getName());
                        // The entry is captured in a final local so that each chip's listener
                        // keeps its own department, since the loop index cannot be used inside the
                        // listener.
                        final OfficeListBean.ListBean item = list.get(i);
                        tv_departments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // place becomes 3, but setOnlineBookOnClick is not called here, so
                                // the department panel stays visible until the next redraw. The
                                // tap instead records the department and starts the call.
                                place = 3;
                                departmentCode = item.getId();
                                tv_info_departments.setText("科室:" + item.getName());

                                // The "" + concatenation stores the id as text, and a null id
                                // becomes the string "null".
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("officeId", "" + departmentCode);

                                // the call that follows uses the doctor call page, which removes
                                // this mark when it ends; callKefu removes it when no call follows
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("wdmjcallfragment", "1");
                                CommonUtils.callKefu();
                            }
                        });
                        abl_department.addView(itemLl);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }

            @Override
            public void onError(int what) {

            }
        });
    }

    /**
     * Sets place before redrawing, so the department panel shows at once. The chips fill in later,
     * when the department request returns.
     */
    public void initData() {
        place = 2;
        getDepartmentList();
        setOnlineBookOnClick();
    }

    /**
     * Fetches doctors for the current departmentCode and sets a new adapter on doctorGrid on every
     * response. The body must be a JSON array whose elements Gson converts one at a time. If a
     * JSONException occurs part way, the doctors parsed before it are still shown, and a bad body
     * gives an empty grid.
     */
    public void getDoctorList() {
        InterfaceMethodManager.getSubscribeDoctorList(departmentCode, new NetCallBack() {
            @Override
            public void processMessage(int what, String response) {
                Gson gson = new Gson();
                List<DoctorBean> orderBeanList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {

                        orderBeanList.add(gson.fromJson(array.get(i).toString(), DoctorBean.class));
                    }

                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

                CommonAdapter doctorAdapter = new CommonAdapter<DoctorBean>(getOwner(), orderBeanList, R.layout.item_grid_doctor) {
                    @Override
                    public void convert(ViewHolder holder, final DoctorBean hospitalBean) {
                        View view = holder.getConvertView();

                        RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
                        CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
                        TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
                        TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);

                        // Each cell shows the name and title joined by " | ", and below them the
                        // service price followed by 元.
                        doctor_name.setText(hospitalBean.getDoctorName() + " | " + hospitalBean.getDoctorTitle());
                        doctor_type.setText(hospitalBean.getServicePrice() + "元");

                        // Picasso runs only for a non-empty URL. The image is resized to 256 by
                        // 256 and centre-cropped, with the default photo shown while loading and
                        // on failure.
                        if (hospitalBean.getImageUrl() != null && !hospitalBean.getImageUrl().equals("")) {
                            Picasso.with(getOwner()).load(hospitalBean.getImageUrl())
                                    .resize(256, 256)
                                    .placeholder(R.drawable.pic_default_photo)
                                    .error(R.drawable.pic_default_photo)
                                    .centerCrop()
                                    .into(doctor_avatar);
                        }

                        ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // doctorCode must be stored before getDoctorScheduleList runs,
                                // because that method reads it to build its request. The doctor
                                // name goes to both the confirm and completion panels, and the fee
                                // only to the confirm panel.
                                doctorCode = hospitalBean.getDoctorCode();
                                tv_affirm_info_doctor.setText("医生:" + hospitalBean.getDoctorName());
                                tv_info_doctor.setText("医生:" + hospitalBean.getDoctorName());
                                tv_affirm_info_cost.setText("挂号费:" + hospitalBean.getServicePrice() + "元");
                                getDoctorScheduleList();
                                place = 4;
                                setOnlineBookOnClick();
                            }
                        });
                    }
                };
                doctorGrid.setAdapter(doctorAdapter);
            }

            @Override
            public void onError(int what) {

            }
        });
    }

    /**
     * Returns today's date moved by past days, so positive values give later dates and negative
     * values earlier ones. Calendar is lenient by default, so overflow rolls into the next year:
     * day 360 of a 365-day year plus 10 gives 370, which normalises to day 5 of the following
     * year. Only the date part appears in the formatted text.
     */
    private String getPastDate(SimpleDateFormat simpleDateFormat, int past) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + past);
        Date today = calendar.getTime();
        String result = simpleDateFormat.format(today);
        Log.e(null, result);
        return result;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes weekDays
     * directly. A Wednesday gives 4 - 1 = 3, which is 周三.
     */
    private String dateToWeek (String dateStr){
        //将日期转换为周几
        String[] weekDays = {"周日","周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.parse(dateStr));
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        int w = cal.get(Calendar.DAY_OF_WEEK)-1;
        if (w<0){
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Requests doctorCode's schedule from today through today plus ten days, and turns it into
     * eleven day cells for offsets 0 to 10, so the last cell falls on endTime. As with the other
     * requests, onError does nothing and the previous time adapter stays in place.
     */
    public void getDoctorScheduleList() {

        startTime = format.format(new Date());
        endTime = getPastDate(format, 10);

        InterfaceMethodManager.getScheduleList(doctorCode, startTime, endTime, new NetCallBack() {
            @Override
            public void processMessage(int what, String response) {
                Gson gson = new Gson();
                List<DoctorScheduleBean> orderBeanList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        orderBeanList.add(gson.fromJson(array.get(i).toString(), DoctorScheduleBean.class));
                    }
                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
                // Each cell starts with iswork "0" and empty am and pm, so a day with no matching
                // schedule stays non-working. serviceDate is assigned only when a schedule
                // matches.
                List<DoctorTimeBean> list = new ArrayList<>();
                for (int i = 0; i < 11; i++) {
                    DoctorTimeBean doctorTimeBean = new DoctorTimeBean();

                    // The label uses the MM/dd form, while the match below compares yyyy-MM-dd
                    // text against reserveDate.
                    doctorTimeBean.setTimeName(getPastDate(format2, i));
                    doctorTimeBean.setIswork("0");
                    doctorTimeBean.setWeek(dateToWeek(getPastDate(format, i)));
                    doctorTimeBean.setAm("");
                    doctorTimeBean.setPm("");

                    for (int j = 0; j < orderBeanList.size(); j++) {
                        // Every record whose reserveDate equals this day is used. Each record's
                        // partCode decides whether am or pm is set, and that half-day keeps the
                        // record's schedulId.
                        if (getPastDate(format, i).equals(orderBeanList.get(j).getReserveDate())) {
                            doctorTimeBean.setIswork("1");

                            // A matching record with remianCount 0 still marks the day as working
                            // but leaves that half-day empty. For example, {reserveDate = today,
                            // partCode "pm", remianCount 0} shows both icons for today, with the
                            // afternoon one non-bookable.
                            if (orderBeanList.get(j).getPartCode().equals("am") && orderBeanList.get(j).getRemianCount() > 0) {
                                doctorTimeBean.setAm("" + orderBeanList.get(j).getSchedulId());
                            }
                            if (orderBeanList.get(j).getPartCode().equals("pm") && orderBeanList.get(j).getRemianCount() > 0) {
                                doctorTimeBean.setPm("" + orderBeanList.get(j).getSchedulId());
                            }

                            doctorTimeBean.setServiceDate(orderBeanList.get(j).getReserveDate());
                        }
                    }
                    list.add(doctorTimeBean);
                }

                // Both half-day icons show only on working days. A filled am or pm id picks the
                // reservation icon, and an empty one picks the non-booking icon.
                CommonAdapter timeAdapter = new CommonAdapter<DoctorTimeBean>(getOwner(), list, R.layout.item_choose_time) {
                    @Override
                    public void convert(ViewHolder holder, final DoctorTimeBean hospitalBean) {
                        View view = holder.getConvertView();

                        TextView tv_date = (TextView) V.f(view, R.id.tv_date);
                        TextView tv_week = (TextView) V.f(view, R.id.tv_week);
                        ImageView img_forenoon = (ImageView) V.f(view, R.id.img_forenoon);
                        ImageView img_afternoon = (ImageView) V.f(view, R.id.img_afternoon);

                        tv_week.setText(hospitalBean.getWeek());

                        tv_date.setText(hospitalBean.getTimeName());
                        if (hospitalBean.getIswork().equals("1")) {
                            img_forenoon.setVisibility(View.VISIBLE);
                            img_afternoon.setVisibility(View.VISIBLE);
                        } else {
                            img_forenoon.setVisibility(View.GONE);
                            img_afternoon.setVisibility(View.GONE);
                        }
                        if (!hospitalBean.getAm().equals("")) {
                            img_forenoon.setImageResource(R.drawable.ic_reservation);
                        } else {
                            img_forenoon.setImageResource(R.drawable.ic_non_booking);
                        }
                        if (!hospitalBean.getPm().equals("")) {
                            img_afternoon.setImageResource(R.drawable.ic_reservation);
                        } else {
                            img_afternoon.setImageResource(R.drawable.ic_non_booking);
                        }

                        img_forenoon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps on a non-bookable half-day are ignored. The morning and
                                // afternoon handlers each store their own half-day scheduleId and
                                // the day's serviceDate.
                                if (!hospitalBean.getAm().equals("")) {
                                    tv_affirm_info_date.setText("时间:" + hospitalBean.getTimeName() + " 上午");
                                    tv_info_time.setText("时间:" + hospitalBean.getTimeName() + " 上午");
                                    // The id was stored as text built from getSchedulId(), and
                                    // parseInt turns it back into the int that commit sends.
                                    scheduleId = Integer.parseInt(hospitalBean.getAm());
                                    serviceDate = hospitalBean.getServiceDate();
                                    place = 5;
                                    setOnlineBookOnClick();
                                }
                            }
                        });
                        img_afternoon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!hospitalBean.getPm().equals("")) {
                                    tv_affirm_info_date.setText("时间:" + hospitalBean.getTimeName() + " 下午");
                                    tv_info_time.setText("时间:" + hospitalBean.getTimeName() + " 下午");
                                    scheduleId = Integer.parseInt(hospitalBean.getPm());
                                    serviceDate = hospitalBean.getServiceDate();
                                    place = 5;
                                    setOnlineBookOnClick();
                                }
                            }
                        });

                    }
                };
                // Replaces the time strip's adapter with this response's eleven cells.
                choose_time_list.setAdapter(timeAdapter);
            }

            @Override
            public void onError(int what) {

            }
        });
    }

    /**
     * Calls notifyDataSetChanged first so the timeline cells run convert again against the new
     * place. Then one panel is shown for each place from 0 to 6, and any other value hides them
     * all.
     */
    public void setOnlineBookOnClick() {

        timeLineAdapter.notifyDataSetChanged();

        ll_of_patient.setVisibility(place == 0 ? View.VISIBLE : View.GONE);
        ll_choose_hospital.setVisibility(place == 1 ? View.VISIBLE : View.GONE);
        ll_choose_department.setVisibility(place == 2 ? View.VISIBLE : View.GONE);
        ll_choose_doctor.setVisibility(place == 3 ? View.VISIBLE : View.GONE);
        ll_choose_time.setVisibility(place == 4 ? View.VISIBLE : View.GONE);
        ll_affirm_info.setVisibility(place == 5 ? View.VISIBLE : View.GONE);
        ll_complete.setVisibility(place == 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides BaseFragment with the fixed name "OnlineBooking".
     */
    @Override
    public String getRealName() {
        return "OnlineBooking";
    }
}
