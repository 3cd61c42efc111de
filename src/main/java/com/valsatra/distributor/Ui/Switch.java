/*
 * Draws a two-state toggle as a pill-shaped track with a circular thumb at one end. The click
 * listener set in the constructor flips state, requests a redraw, then passes the new state to any
 * registered listener. onDraw reads state to decide where the thumb goes. The preferred size is
 * 48x24 dp, which the parent's measure spec may override.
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
 * A two-state toggle: a rounded track with a thumb at its left or right end. A tap moves the
 * thumb to the other end and tells the listener the new state. It starts on the left.
 */
public class Switch extends View {

    public enum SwitchToggleState {
        LEFT, RIGHT
    }

    public interface SwitchToggleListener {
        void onSwitchToggle(SwitchToggleState thumbState);
    }

    private SwitchToggleState state = SwitchToggleState.LEFT;
    private SwitchToggleListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped before invalidate and the callback, so both the next draw
                // and the listener see the new value.
                state = state == SwitchToggleState.LEFT ? SwitchToggleState.RIGHT : SwitchToggleState.LEFT;
                invalidate();
                if (listener != null) {
                    listener.onSwitchToggle(state);
                }
            }
        });
    }

    public void setSwitchToggleListener(SwitchToggleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this asks for 96x48 px. An EXACTLY spec replaces that size, and an AT_MOST
        // spec caps it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        // A corner radius of half the height turns both ends of the track into semicircles.
        canvas.drawRoundRect(track, h / 2, h / 2, trackPaint);
        // The thumb radius is 40% of the height. With h=48, r = 24 - 4.8 = 19.2, which leaves a
        // 4.8 px margin inside the track.
        float r = h / 2 - h / 10;
        // The thumb centre sits h/2 in from the chosen end, inside the rounded cap. With w=96 and
        // h=48, LEFT gives cx=24 and RIGHT gives cx=72.
        float cx = state == SwitchToggleState.LEFT ? h / 2 : w - h / 2;
        canvas.drawCircle(cx, h / 2, r, thumbPaint);
    }
}
