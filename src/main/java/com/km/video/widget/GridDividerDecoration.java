/*
 * Adds a gap of dividerPx to the right and bottom of every RecyclerView item and fills those gaps
 * with one colour. onDraw paints the strips beneath the items, using each child's bounds widened
 * by its margins.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每个格子右边和下边各留 dividerPx 并用 color 填充
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int divider;
    private Paint paint;

    public GridDividerDecoration(Context context, int dividerPx, int color) {
        this.divider = dividerPx;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the same offset whatever its column or row, so the last column and last
        // row also get a gap.
        outRect.set(0, 0, divider, divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bounds include the item margins, so the strips start outside them.
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            // The vertical strip runs down to bottom plus divider to fill the corner square.
            // Example: divider 2 and a child with right 100 and bottom 200 give a vertical strip
            // from 100 to 102 across and down to 202.
            int bottom = child.getBottom() + lp.bottomMargin;
            // 右边竖线
            c.drawRect(right, top, right + divider, bottom + divider, paint);
            // 下边横线
            c.drawRect(left, bottom, right, bottom + divider, paint);
        }
    }
}
