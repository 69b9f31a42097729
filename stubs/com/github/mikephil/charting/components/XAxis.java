// Stand-in for MPAndroidChart's XAxis: its settings are accepted and not used (the stand-in
// chart draws no axes).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
