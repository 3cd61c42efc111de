package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's bar: x is the bar's slot, y its height.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
