package com.valsatra.distributor.Ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Regular from assets/fonts; keeps the default font when the asset is
 * missing.
 */
public class RobotoTextView extends TextView {

    private static Typeface roboto;

    public RobotoTextView(Context context) {
        super(context);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            if (roboto == null) {
                roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
            setTypeface(roboto, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        } catch (Exception e) {
            // No font asset: the default font stays.
        }
    }
}
