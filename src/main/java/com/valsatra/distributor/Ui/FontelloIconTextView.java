package com.valsatra.distributor.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the Fontello icon glyphs set on it as text (the search row icon).
 */
public class FontelloIconTextView extends TextView {

    public FontelloIconTextView(Context context) {
        super(context);
    }

    public FontelloIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontelloIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
