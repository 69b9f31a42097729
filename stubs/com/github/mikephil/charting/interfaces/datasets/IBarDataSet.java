// Stand-in for MPAndroidChart's IBarDataSet: what the bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Solid colour of the bar at index. */
    int getColor(int index);

    /** Gradient of the bar at index, or null when the set has none. */
    GradientColor getGradientColor(int index);
}
