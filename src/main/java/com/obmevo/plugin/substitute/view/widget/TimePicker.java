package com.obmevo.plugin.substitute.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date-and-time picker dialog limited to [start, end] (both "yyyy-MM-dd HH:mm"). The listener
 * gets the chosen moment in the same format. Hours and minutes are offered only with
 * setShowTime(true); otherwise the time part of the shown moment is kept.
 */
public class TimePicker {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();
    private boolean showTime = false;
    private boolean loop = false;
    private boolean cancelable = true;
    private Dialog dialog;
    private NumberPicker year, month, day, hour, minute;

    public interface OnTimeSelectListener {
        void onTimeSelected(String time);
    }

    public TimePicker(Context context, OnTimeSelectListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            end.add(Calendar.YEAR, 1);
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Builds the dialog ahead of the first show.
     */
    public void prepare() {
        if (dialog != null) {
            return;
        }
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        year = wheel(wheels);
        month = wheel(wheels);
        day = wheel(wheels);
        hour = wheel(wheels);
        minute = wheel(wheels);
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                read();
                refresh();
            }
        };
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) {
            p.setOnValueChangedListener(change);
        }
        root.addView(wheels);
        Button ok = new Button(context);
        ok.setText(R.string.ensure);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
                dialog.dismiss();
                listener.onTimeSelected(format.format(current.getTime()));
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
    }

    public void show(String time) {
        prepare();
        dialog.setCancelable(cancelable);
        try {
            current.setTime(format.parse(time));
        } catch (ParseException e) {
            current.setTime(start.getTime());
        }
        clamp();
        refresh();
        dialog.show();
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker p = new NumberPicker(context);
        parent.addView(p);
        return p;
    }

    private void read() {
        current.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        current.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp();
    }

    private void clamp() {
        if (current.before(start)) {
            current.setTime(start.getTime());
        } else if (current.after(end)) {
            current.setTime(end.getTime());
        }
    }

    private void refresh() {
        set(year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), current.get(Calendar.YEAR));
        set(month, 1, 12, current.get(Calendar.MONTH) + 1);
        set(day, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), current.get(Calendar.DAY_OF_MONTH));
        set(hour, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        set(minute, 0, 59, current.get(Calendar.MINUTE));
    }

    private void set(NumberPicker p, int min, int max, int value) {
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setWrapSelectorWheel(loop);
    }
}
