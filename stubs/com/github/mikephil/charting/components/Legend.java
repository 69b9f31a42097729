// Stand-in for MPAndroidChart's Legend: its settings are accepted and not used (the stand-in chart
// draws no legend).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * The library's NONE, EMPTY and DEFAULT forms are missing here, and every setter below stores
     * nothing.
     */
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float formSize) {
    }

    public void setTextSize(float textSize) {
    }

    public void setXEntrySpace(float xEntrySpace) {
    }
}
