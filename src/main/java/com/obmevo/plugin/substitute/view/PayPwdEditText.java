package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A payment password field drawn as a row of boxes, one dot per digit typed. When the last box
 * is filled the listener gets the whole password.
 */
public class PayPwdEditText extends EditText {
    private int pwdLength = 6;
    private float splitLineWidth = 1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius = 10;
    private int bgColor;
    private OnTextFinishListener listener;

    public interface OnTextFinishListener {
        void onTextFinish(String str);
    }

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (s.length() == pwdLength && listener != null) {
                    listener.onTextFinish(s.toString());
                }
            }
        });
    }

    /**
     * @param bgColor        box fill colour
     * @param pwdLength      number of digits
     * @param splitLineWidth width of the lines between boxes, in px
     * @param splitLineColor colour resource of the box lines
     * @param pwdColor       colour resource of the dots
     * @param pwdSize        dot diameter in px
     * @param bgResId        background drawable resource
     */
    public void configure(int bgColor, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor,
                          int pwdSize, int bgResId) {
        this.bgColor = bgColor;
        this.pwdLength = pwdLength;
        this.splitLineWidth = splitLineWidth;
        linePaint.setColor(getResources().getColor(splitLineColor));
        linePaint.setStrokeWidth(splitLineWidth);
        dotPaint.setColor(getResources().getColor(pwdColor));
        dotRadius = pwdSize / 2f;
        setBackgroundResource(bgResId);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float box = w / pwdLength;
        dotPaint.setStyle(Paint.Style.FILL);
        int dotColor = dotPaint.getColor();
        dotPaint.setColor(bgColor);
        canvas.drawRect(new RectF(0, 0, w, h), dotPaint);
        dotPaint.setColor(dotColor);
        for (int i = 1; i < pwdLength; i++) {
            canvas.drawLine(box * i, 0, box * i, h, linePaint);
        }
        for (int i = 0; i < length(); i++) {
            canvas.drawCircle(box * i + box / 2, h / 2, dotRadius, dotPaint);
        }
    }
}
