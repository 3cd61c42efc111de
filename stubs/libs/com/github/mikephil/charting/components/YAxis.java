package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's left or right value axis.
 */
public class YAxis extends AxisBase {
}
