/*
 * Gives grid items offsets so every column gets the same total horizontal padding and the gaps
 * between columns equal spacing. With includeEdge the outer sides get spacing as well. With
 * includeVertical each item gets a bottom gap, plus a top gap on the first row when includeEdge is
 * set.
 */
package com.km.video.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格等间距：各列间距相等，includeEdge 时左右外侧也留间距；includeVertical 为 false 时不留上下间距
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean includeVertical;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeVertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeVertical = includeVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A removed or not-yet-bound view has no adapter position; its offsets stay zero.
        if (position < 0) {
            return;
        }
        // Assumes each item spans exactly one column.
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right of 30/10, 20/20 and
            // 10/30. Each column has 40 in total and each gap is 10+20 = 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // With the same numbers and no edge, the columns get 0/20, 10/10 and 20/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        if (includeVertical) {
            if (includeEdge && position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
