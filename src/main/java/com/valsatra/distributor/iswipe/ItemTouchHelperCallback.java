/*
 * Handles swipe gestures on running-list rows. It allows a start-edge swipe, refuses drag moves
 * and does nothing when a swipe finishes. While drawing, it shifts each row's content view
 * sideways. Rows of the no-spring type stop at the width of their action container, while other
 * rows follow the finger freely.
 */
package com.valsatra.distributor.iswipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.adapter.RunningListAdapter;

public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {
    public ItemTouchHelperCallback() {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // swipe toward the start edge only, no drag
            return makeMovementFlags(0, 16);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only product rows (RunningListAdapter.GeneralViewHolder) can be swiped, so the cast holds.
        RunningListAdapter.GeneralViewHolder holder = (RunningListAdapter.GeneralViewHolder) viewHolder;

        if (viewHolder instanceof RunningListAdapter.ItemSwipeWithActionWidthNoSpringViewHolder) {
            // Clamp so the content slides no further than the action container is wide. With a
            // 120-pixel container, a dX of -300 becomes -120, while -80 passes unchanged.
            if (dX < -holder.mActionContainer.getWidth()) {
                dX = -holder.mActionContainer.getWidth();
            }

            // Only mViewContent moves; this method does not translate mActionContainer.
            holder.mViewContent.setTranslationX(dX);

        } else if (viewHolder instanceof RunningListAdapter.GeneralViewHolder) {
            // Other rows get the raw offset, so they can slide past the action area.
            holder.mViewContent.setTranslationX(dX);
        }
    }
}
