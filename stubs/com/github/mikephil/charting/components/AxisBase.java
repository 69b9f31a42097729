// Stand-in for MPAndroidChart's AxisBase: settings both axes share, accepted and not used (the
// stand-in chart draws no axes).
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    public void setDrawGridLines(boolean drawGridLines) {
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int labelCount) {
    }

    public void setLabelCount(int labelCount, boolean force) {
    }

    public void setAxisMinimum(float axisMinimum) {
    }
}
