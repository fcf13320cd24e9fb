package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items (hours, minutes, seconds). Dragging moves through the items,
 * wrapping round at the ends; the listener hears the chosen text when the finger is lifted.
 */
public class NumberSwitchView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private List<String> data = new ArrayList<String>();
    private int selected = 0;
    private float offset = 0;
    private float lastY;
    private OnSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnSelectListener {
        void endSelect(String text);
    }

    public NumberSwitchView(Context context) {
        this(context, null);
    }

    public NumberSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data != null ? data : new ArrayList<String>();
        selected = this.data.isEmpty() ? 0 : Math.min(selected, this.data.size() - 1);
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setSelected(String text) {
        setSelected(data.indexOf(text));
    }

    public String getSelected() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Every full item height dragged moves the selection by one.
                while (offset > itemHeight() / 2) {
                    offset -= itemHeight();
                    selected = (selected - 1 + data.size()) % data.size();
                }
                while (offset < -itemHeight() / 2) {
                    offset += itemHeight();
                    selected = (selected + 1) % data.size();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.endSelect(getSelected());
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = ((selected + i) % data.size() + data.size()) % data.size();
            float y = centerY + i * h + offset;
            // Items shrink and fade with their distance from the centre line.
            float scale = Math.max(0.3f, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(h * 0.5f * (0.6f + 0.4f * scale));
            paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            paint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
