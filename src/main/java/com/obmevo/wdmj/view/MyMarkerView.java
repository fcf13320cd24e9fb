package com.obmevo.wdmj.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * The bubble over a touched reading. Entries carry their kind as data: "收缩压;d" and "舒张压;s"
 * (blood pressure, with the other value of the pair), a plain name such as "血糖", or "-2" for the
 * guide line, which shows nothing.
 */
public class MyMarkerView extends MarkerView {
    private final TextView content;

    public MyMarkerView(Context context) {
        super(context);
        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(0xcc333333);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        addView(content);
    }

    @Override
    public void refreshContent(Entry e) {
        Object data = e.getData();
        String kind = data == null ? "" : data.toString();
        String value = format(e.getY());
        if (kind.equals("-2")) {
            content.setText("");
            content.setVisibility(GONE);
            return;
        }
        content.setVisibility(VISIBLE);
        String[] parts = kind.split(";");
        if (parts.length == 2 && parts[0].equals("收缩压")) {
            content.setText("血压 " + value + "/" + parts[1]);
        } else if (parts.length == 2 && parts[0].equals("舒张压")) {
            content.setText("血压 " + parts[1] + "/" + value);
        } else {
            content.setText(kind + " " + value);
        }
    }

    private static String format(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
