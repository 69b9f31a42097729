// Stand-in for MPAndroidChart's YAxis: its settings only (the stand-in chart draws no axes).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Space above the highest bar, in percent of the range. */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }
}
