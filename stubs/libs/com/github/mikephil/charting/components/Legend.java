package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart legend; only kept, not drawn.
 */
public class Legend extends ComponentBase {
}
