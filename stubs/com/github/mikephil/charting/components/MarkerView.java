// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry reachable here
// serves: only the members this project calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

/** A view the chart draws at the entry the user touched, after refreshContent(entry). */
public class MarkerView extends RelativeLayout {
    private LineChart chart;

    public MarkerView(Context context) {
        super(context);
    }

    public void setChartView(LineChart chart) {
        this.chart = chart;
    }

    public LineChart getChartView() {
        return chart;
    }

    public void refreshContent(Entry e) {
    }
}
