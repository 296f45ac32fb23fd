/*
 * Measures a RecyclerView so that it wraps all of its items, not only the ones on screen.
 * onMeasure walks every adapter position and has measureChild bind and measure each item view
 * through the recycler. Each result is read from the shared two-slot measureCache and added up
 * along the layout axis. The cross-axis size comes from the first item, and any dimension whose
 * spec is EXACTLY replaces the summed value.
 */
package com.km.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/** Linear layout manager that sizes itself to the total size of all its items */
public class FullLinearLayoutManager extends LinearLayoutManager {

    private final static String TAG = FullLinearLayoutManager.class.getSimpleName();

    /**
     * Scratch output shared by onMeasure and measureChild: slot 0 holds the last measured width
     * and slot 1 the height, both including margins; when measureChild fails for a position, the
     * slots still hold the previous position's values.
     */
    private int[] measureCache = new int[2];

    public FullLinearLayoutManager(Context context) {
        super(context);
    }

    public FullLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Every adapter position is measured, so cost grows with item count. Example: a vertical
        // list with three items 100, 120 and 80 px tall, the first 300 px wide, gives height 300
        // and width 300.
        for (int i = 0; i < getItemCount(); i++) {
            // Both specs are UNSPECIFIED, so WRAP_CONTENT items take their natural size, while an
            // item with a fixed dimension in its layout params still gets exactly that size from
            // getChildMeasureSpec.
            measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), measureCache);
            if (getOrientation() == HORIZONTAL) {
                width = width + measureCache[0];
                // The cross-axis size is taken from position 0 alone; larger later items do not
                // enlarge it.
                if (i == 0) {
                    height = measureCache[1];
                }
            } else {
                height = height + measureCache[1];
                if (i == 0) {
                    width = measureCache[0];
                }
            }
        }
        // Only EXACTLY overrides the summed size; the empty cases after it leave the summed value
        // in place for AT_MOST and UNSPECIFIED, so an AT_MOST bound is not applied.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /** Measures the item at the given position and stores its size including margins. */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                              int[] measuredDimension) {
        try {
            // getViewForPosition may create and bind a view; it is handed back through recycleView
            // once measured, so the later layout pass can reuse it.
            final View view = recycler.getViewForPosition(position);
            if (view != null) {
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                // The manager's own padding is taken off the parent spec, while item margins are
                // added to the result afterwards.
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // A failure for one position is printed and the loop goes on; the caller then adds
            // whatever measuredDimension still holds from the previous position.
            e.printStackTrace();
        } catch (Throwable t) {
            throw t;
        }
    }

}
