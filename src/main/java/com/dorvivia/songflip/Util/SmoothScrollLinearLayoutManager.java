/*
 * Linear RecyclerView layout manager that keeps layout from throwing IndexOutOfBoundsException and
 * replaces smooth scrolling with a slower scroller. That scroller aims one item before the
 * requested one and snaps it to the start.
 */
package com.dorvivia.songflip.Util;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout){
        super(context, orientation, reverseLayout);
    }

    /**
     * An IndexOutOfBoundsException raised by the parent layout is caught and its stack trace
     * printed, so it does not propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext());

        // Aims one item before the requested position, clamped at 0: 5 becomes 4, while 0 or a
        // negative value becomes 0.
        smoothScroller.setTargetPosition(position > 0 ? position - 1 : 0);
        startSmoothScroll(smoothScroller);
    }

        private class SmoothScroller extends LinearSmoothScroller {

        public SmoothScroller(final Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // 300 ms per inch divided by screen dpi gives ms per pixel; at 420 dpi that is about
            // 0.71 ms for each pixel.
            final float MILLISECONDS_PER_INCH = 300f;
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        public PointF computeScrollVectorForPosition(final int targetPosition) {
            // Asks the outer layout manager for the direction toward the target.
            return SmoothScrollLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target item with the start of the list.
            return SNAP_TO_START;
        }
    }
}
