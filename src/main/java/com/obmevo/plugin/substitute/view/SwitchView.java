package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. getState() is 1 when off and 4 when on. A tap does not change the state by
 * itself when a listener is set: the listener is asked (toggleToOn / toggleToOff) and calls
 * setState when it agrees.
 */
public class SwitchView extends View implements View.OnClickListener {
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    private int state = STATE_SWITCH_OFF;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public int getState() {
        return state;
    }

    public void setState(boolean on) {
        state = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            setState(state != STATE_SWITCH_ON);
        } else if (state == STATE_SWITCH_ON) {
            listener.toggleToOff();
        } else {
            listener.toggleToOn();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean on = state == STATE_SWITCH_ON;
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(on ? Color.parseColor("#4ebb7f") : Color.parseColor("#e3e3e3"));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float r = h / 2 - h / 16;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
