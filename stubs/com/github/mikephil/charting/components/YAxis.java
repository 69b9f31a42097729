// Stand-in for MPAndroidChart's YAxis: its settings are accepted and not used (the stand-in
// chart draws no axes).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Space above the highest bar, in percent of the range. */
    public void setSpaceTop(float percent) {
    }
}
