package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's horizontal axis.
 */
public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.TOP;

    /**
     * Two of MPAndroidChart's five positions.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
