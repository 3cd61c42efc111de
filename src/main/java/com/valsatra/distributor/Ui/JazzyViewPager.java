/*
 * Extends ViewPager with one selectable page transition, Accordion, which is installed as a
 * PageTransformer. It also keeps a map from each page position to the page object that was
 * registered for it.
 */
package com.valsatra.distributor.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * A ViewPager that animates page changes with a chosen transition.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        /**
         * Pages fold towards their outer edge like an accordion.
         */
        Accordion
    }

    /**
     * The page object the adapter made for each position.
     */
    private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Accordion) {
            // Passing true makes the pager draw its pages in reverse order while the transformer
            // is active.
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Pages a full width or more from the centre are set back to full width, so a
                    // page that left the screen mid-swipe is not left squeezed.
                    if (position <= -1 || position >= 1) {
                        page.setScaleX(1f);
                        return;
                    }
                    // The page folds toward its outer edge. At position -0.25 the pivot is the
                    // left edge (0) and scaleX is 0.75; at position 0.25 the pivot is the right
                    // edge and scaleX is again 0.75.
                    page.setPivotX(position < 0 ? 0 : page.getWidth());
                    page.setScaleX(position < 0 ? 1f + position : 1f - position);
                }
            });
        }
    }

    public void setObjectForPosition(Object obj, int position) {
        // A later call for the same position replaces the object stored earlier.
        objects.put(position, obj);
    }
}
