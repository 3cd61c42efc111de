package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line data set: keeps the line settings it is given.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int circleColor = Color.BLACK;
    private float lineWidth = 1f;
    private boolean drawCircleHole = true;
    private boolean drawCircles = true;
    private boolean drawFilled;
    /**
     * Fully opaque by default here, unlike MPAndroidChart's 85 out of 255.
     */
    private int fillAlpha = 255;
    private int fillColor = Color.BLACK;
    private Mode mode = Mode.LINEAR;

    /** How the line joins the points; the stand-in chart draws straight segments for both. */
    public enum Mode {
        LINEAR, HORIZONTAL_BEZIER
    }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
