/*
 * Shows a month calendar of the user's appointment records, with a header holding the stored
 * person's name, age, avatar and BMI. initView binds the views and click handlers and fills the
 * header. It then calls getrecordList, which shows an empty calendar for today's month at once and
 * rebuilds it when the appointment list arrives from the network. The month arrows move mCurYear
 * and mCurMonth one step and pass them to the current adapter without fetching records again.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.adapter.CalendarAdapter;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.entity.BookingRecordBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookingRecordFragment extends BaseFragment implements View.OnClickListener{
    
    @Override
    public String getRealName() {
        return "BookingRecord";
    }
    
    private ImageView iv_month_top;
    private ImageView iv_month_bottom;
    private TextView tv_month;
    private GridView my_grid_view;
    
    /**
     * Rebuilt on each load; setNextMonth and setLastMonth update whichever instance is current.
     */
    private CalendarAdapter adapter;
    private int mCurYear;
    /**
     * Kept 1-based, so January is 1, unlike Calendar.MONTH, which is why each load adds 1 to it.
     */
    private int mCurMonth;
    private int mCurDate;
    BookingRecordBean bookingRecordBean;
    /**
     * Holds the appointment records handed to each CalendarAdapter; it is cleared and refilled on
     * each load.
     */
    private List<BookingRecordBean.AppointRecordListBean> recordList;
    private ImageView iv_back;
    private TextView tv_back;
    private TextView tv_info_name;
    private TextView tv_info_age;
    private TextView tv_info_bmi;
    private CircleImageView img_info_icon;
    private LinearLayout ll_online;
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_record, container, false);
    
        my_grid_view = (GridView) V.f(view, R.id.my_grid_view);
        iv_month_top = (ImageView) V.f(view, R.id.iv_month_top);
        iv_month_bottom = (ImageView) V.f(view, R.id.iv_month_bottom);
        tv_month = (TextView) V.f(view, R.id.tv_month);
    
        tv_back = (TextView) V.f(view, R.id.tv_back);
        iv_back = (ImageView) V.f(view, R.id.iv_back);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);
        ll_online = (LinearLayout) V.f(view, R.id.ll_online);
    
        // Opens the online doctor screen by passing that fragment's class name to the controller.
        ll_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
            }
        });
        
    
        // The arrow and the text below send the same "back" command to the controller.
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
    
        setName();
        // BMI comes from the host app's global map under the key "bmi"; when it is absent the BMI
        // text keeps its layout value, and when present it must be an Integer, since the cast
        // unboxes it.
        Object bmi = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bmi");
        if (bmi!=null) {
            setBMI((int)bmi);
        }
        
        // Only the two month arrows use this fragment as their listener, so onClick has no other
        // real cases.
        iv_month_top.setOnClickListener(this);
        iv_month_bottom.setOnClickListener(this);
        // The list must exist before getrecordList runs, because that method clears it first.
        recordList = new ArrayList<BookingRecordBean.AppointRecordListBean>();
        getrecordList();
    
        return view;
    }
    
    /**
     * Builds the calendar twice: once at once with an empty list, so the grid shows the current
     * month without waiting, and again in the callback after the appointment list is parsed. Both
     * builds reset the shown month to today, so a reply that arrives after the user has paged to
     * another month brings the view back to the current month.
     */
    private void  getrecordList(){
        recordList.clear();
        
        adapter = new CalendarAdapter(getOwner(),recordList);
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        mCurMonth = calendar.get(Calendar.MONTH) + 1;
        mCurDate = calendar.get(Calendar.DATE);
        adapter.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
        tv_month.setText(mCurYear+"年"+mCurMonth+"月");
        my_grid_view.setAdapter(adapter);
        
        InterfaceMethodManager.getAppointmentList(new NetCallBack() {
            @Override
            public void processMessage(int WHAT,String INTF_TYPE) {
                try {
                    // INTF_TYPE carries the response body as JSON; an error while parsing or
                    // mapping it is caught below, and the adapter built earlier stays on the grid.
                    bookingRecordBean = JsonUtils.jsonToBean(INTF_TYPE, BookingRecordBean.class);
                    recordList.clear();
                    recordList.addAll(bookingRecordBean.getAppointRecordList());
                    adapter = new CalendarAdapter(getOwner(),recordList);
                    Calendar calendar = Calendar.getInstance();
                    mCurYear = calendar.get(Calendar.YEAR);
                    mCurMonth = calendar.get(Calendar.MONTH) + 1;
                    mCurDate = calendar.get(Calendar.DATE);
                    adapter.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
                    tv_month.setText(mCurYear+"年"+mCurMonth+"月");
                    my_grid_view.setAdapter(adapter);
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
     * 设置下个月日历
     */
    private void setNextMonth() {
        // Wraps the year: month 12 of year Y becomes month 1 of Y+1, while any other month just
        // rises by one, so 5 becomes 6.
        if(mCurMonth == 12){
            mCurMonth = 1;
            mCurYear = mCurYear+1;
        }else{
            mCurMonth = mCurMonth+1;
        }
        // Only the adapter's year and month change; the record list stays as last loaded.
        adapter.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
        tv_month.setText(mCurYear+"年"+mCurMonth+"月");
        
    }
    
    /**
     * 设置上个月日历
     */
    private void setLastMonth() {
        // Mirror of setNextMonth: month 1 of year Y becomes month 12 of Y-1, and 6 becomes 5.
        if(mCurMonth == 1){
            mCurMonth = 12;
            mCurYear = mCurYear-1;
        }else{
            mCurMonth = mCurMonth-1;
        }
        adapter.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
        tv_month.setText(mCurYear+"年"+mCurMonth+"月");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_month_top:
                setLastMonth();
                break;
            case R.id.iv_month_bottom:
                setNextMonth();
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads the person saved as JSON under "oldmenInfo" in the SDK preferences; nothing is shown
     * when the value is empty or the text "null".
     */
    public void setName() {
        SdkPreferenceUtil reference = SdkPreferenceUtil.getInstance();
        String objStr = reference.getString("oldmenInfo","");
        if (objStr!=null&&!objStr.equals("")&&!objStr.equals("null")) {
            PeopleBase peopleInfoRespBean = JsonUtils.jsonToBean(objStr, PeopleBase.class);
            // Age is found in two steps: the birth date is read from the ID number, then turned
            // into an age in years.
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoRespBean.getPpl_IDnumber()));
            tv_info_name.setText(""+peopleInfoRespBean.getPpl_name());
            tv_info_age.setText(age+"岁");
            // The avatar comes from the host app's current user via get_me, not from the stored
            // person record.
            AvatarLoader.loadAvatar(img_info_icon, SdkInterfaceManager.getHostApplicationItf().get_me());
        }
    }
    
    
    public void setBMI(int bmi) {
        // Shown as "BMI>" followed by the value, so 24 gives "BMI>24".
        tv_info_bmi.setText("BMI>"+bmi);
    }
    
    
}
