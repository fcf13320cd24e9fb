package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's idle clock: large LED-style time with the date under it, redrawn every second once
 * started.
 */
public class LEDView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started = false;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public LEDView(Context context) {
        this(context, null);
    }

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3de1ff"));
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void start() {
        if (!started) {
            started = true;
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        started = false;
        super.onDetachedFromWindow();
    }

    protected String timeText() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    protected String dateText() {
        return new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(new Date());
    }

    /** wrap_content is the minimum height the page sets (SubLedFragment), not all the room left. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setTextSize(Math.min(w / 5f, h / 2.5f));
        canvas.drawText(timeText(), w / 2, h / 2, paint);
        paint.setTextSize(Math.min(w / 14f, h / 8f));
        canvas.drawText(dateText(), w / 2, h * 3 / 4, paint);
    }
}
