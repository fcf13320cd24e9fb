package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The strip form of the LED clock: time and date on one line, used above the message list and in
 * landscape.
 */
public class LEDViewLand extends LEDView {

    public LEDViewLand(Context context) {
        super(context);
    }

    public LEDViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        String text = timeText() + "  " + dateText();
        paint.setTextSize(Math.min(h * 0.6f, w / (text.length() * 0.65f)));
        drawCentered(canvas, text, w, h);
    }

    private void drawCentered(Canvas canvas, String text, float w, float h) {
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, w / 2, h / 2 - (fm.ascent + fm.descent) / 2, paint);
    }
}
