package com.valsatra.distributor.iswipe;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for the swipe-with-actions helper the app's lists were written for, built on
 * androidx's ItemTouchHelper. A swipe slides a row's content aside (the Callback's onChildDraw
 * moves it) to reveal the action container behind it, as wide as the holder's
 * Extension.getActionWidth(). Released past half that width the row stays open, so its buttons can
 * be tapped; otherwise it slides back. A touch anywhere but on the open row's actions closes it.
 * Only holders that implement Extension can be swiped.
 */
public class ItemTouchHelperExtension {

    /**
     * What a list says about its rows. onChildDraw gets the offset the content should show.
     */
    public static abstract class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        /**
         * Called when a swipe leaves a row open.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public abstract void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                         float dX, float dY, int actionState, boolean isCurrentlyActive);

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    private final Callback mCallback;
    private final ItemTouchHelper mItemTouchHelper;
    private final Canvas mCanvas = new Canvas();
    private RecyclerView mRecyclerView;
    // The row left open, or null.
    private RecyclerView.ViewHolder mOpened;
    // The row under the finger, the content offset its drag started from and the last offsets
    // drawn (the helper's own and the content's).
    private RecyclerView.ViewHolder mDragged;
    private float mDragStart;
    private float mLastDx;
    private float mLastOffset;
    // The last released row, which slides to mSettleTo from mReleasedOffset while the helper
    // brings its own offset from mReleasedDx to 0, until mSettled.
    private RecyclerView.ViewHolder mSettling;
    private boolean mSettled;
    private float mReleasedDx;
    private float mReleasedOffset;
    private float mSettleTo;
    private ValueAnimator mCloseAnimator;

    public ItemTouchHelperExtension(Callback callback) {
        mCallback = callback;
        mItemTouchHelper = new ItemTouchHelper(new SwipeCallback());
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only watches: the touch goes on to the rows and the helper either way.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && mOpened != null) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    boolean onActions = child == mOpened.itemView
                            && e.getX() >= child.getRight() - getActionWidth(mOpened);
                    if (!onActions) {
                        close();
                    }
                }
                return false;
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row leaving the list is closed at once, so its holder is reused closed.
                if (mSettling != null && mSettling.itemView == view) {
                    mSettleTo = 0;
                }
                if (mOpened != null && mOpened.itemView == view) {
                    draw(mOpened, 0);
                    mOpened = null;
                }
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private static float getActionWidth(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof Extension ? ((Extension) viewHolder).getActionWidth() : 0;
    }

    private void draw(RecyclerView.ViewHolder viewHolder, float offset) {
        mCallback.onChildDraw(mCanvas, mRecyclerView, viewHolder, offset, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
    }

    private void close() {
        final RecyclerView.ViewHolder viewHolder = mOpened;
        mOpened = null;
        if (viewHolder == mSettling) {
            mSettleTo = 0;
            if (!mSettled) {
                // Still sliding open: it slides closed instead.
                return;
            }
        }
        mCloseAnimator = ValueAnimator.ofFloat(-getActionWidth(viewHolder), 0);
        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                draw(viewHolder, (Float) animation.getAnimatedValue());
            }
        });
        mCloseAnimator.start();
    }

    /**
     * The callback given to androidx's helper. Its swipes never complete, so the helper always
     * slides its own offset back to 0 on release; the content offset handed to the app's callback
     * is mapped from it, so that the row settles open or closed.
     */
    private class SwipeCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof Extension)) {
                return 0;
            }
            return mCallback.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return mCallback.onMove(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return Float.MAX_VALUE;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (mCloseAnimator != null) {
                    mCloseAnimator.end();
                }
                mDragged = viewHolder;
                mDragStart = viewHolder == mOpened ? -getActionWidth(viewHolder) : 0;
                mLastDx = 0;
                mLastOffset = mDragStart;
                mOpened = null;
                if (mSettling == viewHolder) {
                    mSettling = null;
                }
            } else if (viewHolder == null && mDragged != null) {
                float actionWidth = getActionWidth(mDragged);
                boolean open = actionWidth > 0 && mLastOffset < -actionWidth / 2;
                mSettling = mDragged;
                mSettled = false;
                mReleasedDx = mLastDx;
                mReleasedOffset = mLastOffset;
                mSettleTo = open ? -actionWidth : 0;
                mDragged = null;
                if (open) {
                    mOpened = mSettling;
                    mCallback.onSwiped(mOpened, ItemTouchHelper.START);
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            float offset = dX;
            if (viewHolder == mDragged) {
                offset = mDragStart + dX;
                mLastDx = dX;
                mLastOffset = offset;
            } else if (viewHolder == mSettling) {
                offset = mReleasedDx == 0 ? mSettleTo : mSettleTo + dX / mReleasedDx * (mReleasedOffset - mSettleTo);
            }
            mCallback.onChildDraw(c, recyclerView, viewHolder, offset, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The helper's slide back has ended: the row is put where it settles. It stays
            // mSettling, as the helper may draw it once more, at its own offset 0.
            if (viewHolder == mSettling) {
                draw(viewHolder, mSettleTo);
                mSettled = true;
            }
        }
    }
}
