/*
 * Applies the shared swipe rules to MySchemesAdapter rows. It allows a start-edge swipe only and
 * rejects drags, and a finished swipe does nothing. During drawing, it translates each row's
 * content view, and no-spring rows stop at the width of their action container.
 */
package com.valsatra.distributor.iswipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.adapter.MySchemesAdapter;

public class ItemTouchHelperCallbackScheme extends ItemTouchHelperExtension.Callback {
    public ItemTouchHelperCallbackScheme() {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // swipe toward the start edge only, no drag
        return makeMovementFlags(0, 16);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Always false, so scheme rows cannot be reordered by dragging.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Cast before the type checks, so every holder passed in must be a
        // MySchemesAdapter.GeneralViewHolder.
        MySchemesAdapter.GeneralViewHolder holder = (MySchemesAdapter.GeneralViewHolder) viewHolder;

        if (viewHolder instanceof MySchemesAdapter.ItemSwipeWithActionWidthNoSpringViewHolder) {
            // Clamp example: with a container 90 pixels wide, a dX of -200 becomes -90, and a dX
            // of -50 stays -50.
            if (dX < -holder.mActionContainer.getWidth()) {
                dX = -holder.mActionContainer.getWidth();
            }

            holder.mViewContent.setTranslationX(dX);

        } else if (viewHolder instanceof MySchemesAdapter.GeneralViewHolder) {
            // Other scheme rows move by the full unclamped offset.
            holder.mViewContent.setTranslationX(dX);
        }
    }
}
