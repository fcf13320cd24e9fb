// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry reachable here
// serves: only the members this project calls. It draws the data it is given: axes with labels,
// each data set as a line with its icons, and the marker at the touched point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** The project calls clear() under this short name (HealthSignPager). */
    public void u() {
        clear();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    private float left() {
        return getWidth() * 0.1f;
    }

    private float bottom() {
        return getHeight() * 0.85f;
    }

    private float px(float x) {
        float span = maxX - minX == 0 ? 1 : maxX - minX;
        return left() + (x - minX) / span * (getWidth() * 0.85f);
    }

    private float py(float y) {
        float span = maxY - minY == 0 ? 1 : maxY - minY;
        return bottom() - (y - minY) / span * (bottom() - getHeight() * 0.05f);
    }

    private void computeRange() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            minY = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            maxY = axisLeft.getAxisMaximum();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        computeRange();
        if (minX > maxX) {
            return;
        }
        float textSize = getResources().getDisplayMetrics().density * 10;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        // y labels every granularity step
        paint.setColor(axisLeft.getTextColor());
        float step = axisLeft.getGranularity() > 0 ? axisLeft.getGranularity() : 1;
        for (float y = minY; y <= maxY + step / 2 && step > 0; y += step) {
            canvas.drawText(axisLeft.getFormattedLabel(y), 2, py(y), paint);
        }
        // x labels at whole x values
        paint.setColor(xAxis.getTextColor());
        for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
            String label = xAxis.getFormattedLabel(x);
            canvas.drawText(label, px(x) - paint.measureText(label) / 2, bottom() + textSize * 1.5f, paint);
        }
        canvas.drawLine(left(), bottom(), getWidth(), bottom(), paint);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            paint.setPathEffect(set.isDashed() ? new DashPathEffect(new float[]{10, 10}, 0) : null);
            Entry prev = null;
            for (Entry e : set.getValues()) {
                if (prev != null) {
                    canvas.drawLine(px(prev.getX()), py(prev.getY()), px(e.getX()), py(e.getY()), paint);
                }
                prev = e;
            }
            paint.setPathEffect(null);
            if (set.isDrawIconsEnabled()) {
                for (Entry e : set.getValues()) {
                    Drawable icon = e.getIcon();
                    if (icon != null) {
                        int half = (int) (8 * getResources().getDisplayMetrics().density);
                        int cx = (int) px(e.getX());
                        int cy = (int) py(e.getY());
                        icon.setBounds(cx - half, cy - half, cx + half, cy + half);
                        icon.draw(canvas);
                    }
                }
            }
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted);
            marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            float mx = Math.min(px(highlighted.getX()), getWidth() - marker.getMeasuredWidth());
            float my = Math.max(0, py(highlighted.getY()) - marker.getMeasuredHeight());
            canvas.save();
            canvas.translate(mx, my);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The point nearest the touch (among sets that draw icons) is highlighted.
        Entry best = null;
        float bestDist = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isDrawIconsEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float dx = px(e.getX()) - event.getX();
                float dy = py(e.getY()) - event.getY();
                float d = dx * dx + dy * dy;
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                }
            }
        }
        highlighted = best;
        invalidate();
        return true;
    }
}
