package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart's axis label formatter. The stand-in charts keep it but draw no
 * labels.
 */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
