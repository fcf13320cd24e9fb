// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry reachable here
// serves: only the members this project calls.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** One point: x, y, an optional icon drawn at the point and any attached data. */
public class Entry {
    private final float x;
    private final float y;
    private final Drawable icon;
    private Object data;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
