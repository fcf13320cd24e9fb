// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry reachable here
// serves: only the members this project calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();

    public LineData(LineDataSet... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
