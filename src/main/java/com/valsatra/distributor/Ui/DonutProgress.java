/*
 * Draws a light grey ring with a 90 degree arc over it. While the view is shown, the arc moves 6
 * degrees each frame, so it spins without any progress value to set.
 */
package com.valsatra.distributor.Ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a grey ring with a turning arc, shown while an upload runs.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The bounds are inset by half the stroke width so the ring stays inside the view. The
        // square takes the shorter side and sits at the top-left.
        bounds.set(half, half, size - half, size - half);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, angle, 90, false, arcPaint);
        if (isShown()) {
            // At 6 degrees per frame the arc makes a full turn in 60 frames. Once the view is no
            // longer shown, no next frame is requested.
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
