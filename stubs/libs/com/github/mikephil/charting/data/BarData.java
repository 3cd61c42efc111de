package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;

/**
 * Stand-in for MPAndroidChart's bar chart data.
 */
public class BarData extends ChartData<IBarDataSet> {

    public BarData(IBarDataSet... dataSets) {
        // No min or max, unlike MPAndroidChart.
        super(Arrays.asList(dataSets));
    }
}
