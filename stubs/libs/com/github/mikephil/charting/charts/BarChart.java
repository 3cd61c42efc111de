/*
 * Unlike MPAndroidChart, no axes, grid, legend or value labels are drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar chart: draws one bar per entry, each in its data set colour,
 * side by side in order of x, rising from the bottom to its share of the largest value.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (IBarDataSet set : getData().getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        RectF area = contentRect();
        float slot = area.width() / (maxX - minX + 1f);
        float spanY = maxY > 0f ? maxY : 1f;
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : getData().getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float left = area.left + (entries.get(i).getX() - minX) * slot + slot * 0.1f;
                // Negative values are drawn with zero height, unlike MPAndroidChart.
                float top = area.bottom - Math.max(entries.get(i).getY(), 0f) / spanY * area.height();
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + slot * 0.8f, area.bottom, paint);
            }
        }
    }
}
