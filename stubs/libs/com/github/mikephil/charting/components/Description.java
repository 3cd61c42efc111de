package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description; only kept, not drawn.
 */
public class Description extends ComponentBase {
}
