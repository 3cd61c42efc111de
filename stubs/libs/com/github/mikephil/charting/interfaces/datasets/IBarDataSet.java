package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data set interface: what the bar chart draws from.
 */
public interface IBarDataSet {
    List<BarEntry> getEntries();

    int getColor(int index);
}
