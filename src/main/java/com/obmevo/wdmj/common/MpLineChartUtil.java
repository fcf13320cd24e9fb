package com.obmevo.wdmj.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.jh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the health-reading line charts: axes, data lines, the guide line and the point icons
 * (low / normal / high against the normal range).
 */
public class MpLineChartUtil {

    /** Clears the chart before new readings are drawn. */
    public void initGeneral(LineChart chart) {
        chart.clear();
    }

    /** One label per x position, taken from the list. */
    public void initXAxis(XAxis xAxis, final List<String> labels) {
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(Math.max(0, labels.size() - 1));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int i = (int) value;
                return i >= 0 && i < labels.size() ? labels.get(i) : "";
            }
        });
    }

    public void initYAxis(YAxis yAxis, float min, float max, float step) {
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
        yAxis.setGranularity(step);
    }

    public static void setValueFormatter(AxisBase axis, IAxisValueFormatter formatter) {
        axis.setValueFormatter(formatter);
    }

    private static LineDataSet line(String label, int color, ArrayList<Entry> values, int width) {
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(color);
        set.setLineWidth(width);
        return set;
    }

    /** Replaces the chart's data with one line of readings. */
    public void setData(LineChart chart, String label, int color, ArrayList<Entry> values, int width) {
        chart.setData(new LineData(line(label, color, values, width)));
    }

    /** Adds a second line of readings (e.g. diastolic beside systolic). */
    public void addData(LineChart chart, String label, int color, ArrayList<Entry> values, int width) {
        if (chart.getLineData() == null) {
            setData(chart, label, color, values, width);
        } else {
            chart.getLineData().addDataSet(line(label, color, values, width));
        }
    }

    /** Adds the dashed guide line at the top of the normal range; its points carry no icons. */
    public void addData2(LineChart chart, String label, int color, ArrayList<Entry> values, int width) {
        LineDataSet guide = line(label, color == 0 ? Color.parseColor("#f5a623") : color, values, width);
        guide.enableDashedLine(10f, 10f, 0f);
        guide.setDrawIcons(false);
        if (chart.getLineData() == null) {
            chart.setData(new LineData(guide));
        } else {
            chart.getLineData().addDataSet(guide);
        }
    }

    /** The point icon for a reading: low below `low`, high above `high`, else normal. */
    public Drawable getDrawable(Context context, double value, double low, double high) {
        int res = value < low ? R.drawable.ic_chart_low : value > high ? R.drawable.ic_chart_high : R.drawable.ic_chart_normol;
        return context.getResources().getDrawable(res);
    }
}
