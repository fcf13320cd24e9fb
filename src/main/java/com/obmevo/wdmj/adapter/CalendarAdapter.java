package com.obmevo.wdmj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.wdmj.entity.BookingRecordBean;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One month as a 7-column grid (Sunday first): blank cells before the first day, then the days.
 * Days with a booking record are marked.
 */
public class CalendarAdapter extends BaseAdapter {
    private final Context context;
    private final List<BookingRecordBean.AppointRecordListBean> records;
    private int year;
    private int month;
    private int leadingBlanks;
    private int daysInMonth;

    public CalendarAdapter(Context context, List<BookingRecordBean.AppointRecordListBean> records) {
        this.context = context;
        this.records = records;
        Calendar now = Calendar.getInstance();
        setCurrentYearAndMounth("" + now.get(Calendar.YEAR), "" + (now.get(Calendar.MONTH) + 1));
    }

    /** Shows this month (month 1 to 12). */
    public void setCurrentYearAndMounth(String year, String month) {
        this.year = Integer.parseInt(year);
        this.month = Integer.parseInt(month);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(this.year, this.month - 1, 1);
        leadingBlanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leadingBlanks + daysInMonth;
    }

    @Override
    public Object getItem(int position) {
        return position < leadingBlanks ? null : position - leadingBlanks + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean hasRecord(int day) {
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        for (BookingRecordBean.AppointRecordListBean r : records) {
            if (r.getAppointDate() != null && r.getAppointDate().startsWith(date)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        if (position < leadingBlanks) {
            cell.setText("");
            cell.setBackgroundColor(Color.TRANSPARENT);
            return cell;
        }
        int day = position - leadingBlanks + 1;
        cell.setText(String.valueOf(day));
        boolean booked = hasRecord(day);
        cell.setTextColor(booked ? Color.WHITE : Color.parseColor("#333333"));
        cell.setBackgroundColor(booked ? Color.parseColor("#e62a29") : Color.TRANSPARENT);
        return cell;
    }
}
