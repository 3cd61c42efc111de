package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's axis settings; kept, not drawn.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Null until set, unlike MPAndroidChart, which supplies a default.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
