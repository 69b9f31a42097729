// Stand-in for MPAndroidChart's BarDataSet: a labelled list of bars and their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private List<BarEntry> values;
    private List<GradientColor> gradientColors;

    /**
     * The label is dropped, whereas the library keeps it for the legend.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
    }

    public void setDrawIcons(boolean drawIcons) {
    }

    /** Bars take these colours in turn. */
    public void setGradientColors(List<GradientColor> gradientColors) {
        this.gradientColors = gradientColors;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * The library's getColor reads a separate colour list; here it is the gradient's start colour.
     */
    @Override
    public int getColor(int index) {
        GradientColor gradient = getGradientColor(index);
        return gradient == null ? DEFAULT_COLOR : gradient.getStartColor();
    }

    @Override
    public GradientColor getGradientColor(int index) {
        if (gradientColors == null || gradientColors.isEmpty()) {
            return null;
        }
        return gradientColors.get(index % gradientColors.size());
    }
}
