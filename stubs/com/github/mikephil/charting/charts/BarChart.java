// Stand-in for MPAndroidChart's BarChart: a plain View that draws one bar per entry, from 0 up
// to the largest value, in the data set's colours. Other settings are accepted and not used.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.model.GradientColor;

/**
 * Extends View rather than the library's chart base, which is a ViewGroup, so chart methods not
 * declared here do not exist.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** As in the library, this takes note of changed data and does not redraw; invalidate() does. */
    public void notifyDataSetChanged() {
    }

    /**
     * The listener is dropped, so no tap ever reports a bar, unlike the library, which calls
     * onValueSelected for a touched one.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Draws only the bars, with none of the axes, legend, description or value labels the library
     * draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        data.notifyDataChanged();
        float yMax = data.getYMax();
        // x runs from the smallest to the largest entry x, half a unit spare on each side.
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                xMin = Math.min(xMin, x);
                xMax = Math.max(xMax, x);
            }
        }
        if (yMax <= 0f || xMin > xMax) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        float bottom = top + height;
        float unit = width / (xMax - xMin + 1f);
        float halfBar = data.getBarWidth() * unit / 2f;

        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                // Bars at zero or below are skipped, and nothing is drawn when no y is above 0,
                // while the library draws negative bars below the zero line.
                if (entry.getY() <= 0f) {
                    continue;
                }
                float centre = left + (entry.getX() - xMin + 0.5f) * unit;
                float barTop = bottom - entry.getY() / yMax * height;
                GradientColor gradient = set.getGradientColor(i);
                if (gradient != null && gradient.getStartColor() != gradient.getEndColor()) {
                    barPaint.setShader(new LinearGradient(0f, bottom, 0f, barTop,
                            gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
                } else {
                    barPaint.setShader(null);
                    barPaint.setColor(set.getColor(i));
                }
                canvas.drawRect(centre - halfBar, barTop, centre + halfBar, bottom, barPaint);
            }
        }
    }
}
