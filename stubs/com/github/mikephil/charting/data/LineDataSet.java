// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry reachable here
// serves: only the members this project calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** A line through entries, in one colour and width, optionally dashed, optionally with icons. */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = 0xff000000;
    private float lineWidth = 1f;
    private boolean dashed = false;
    private boolean drawIcons = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashed = true;
    }

    public boolean isDashed() {
        return dashed;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }
}
