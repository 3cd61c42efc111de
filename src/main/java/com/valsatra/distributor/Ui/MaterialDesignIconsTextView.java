package com.valsatra.distributor.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the material-design icon glyphs set on it as text (the slider position dots).
 */
public class MaterialDesignIconsTextView extends TextView {

    public MaterialDesignIconsTextView(Context context) {
        super(context);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
