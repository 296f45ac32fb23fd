/*
 * Flow layout that places children left to right and wraps to a new line when the next child plus
 * its margins would pass the width inside the padding. onMeasure walks the children to add up line
 * heights and find the widest line, skipping children past the line limit, and records the line
 * count. onLayout regroups the visible children into lineViews, lineHeights and lineWidths, then
 * positions each line by the gravity setting. The limit comes from maxLine, with 0 meaning
 * unlimited, or from single-line mode; children must carry MarginLayoutParams, which the
 * generateLayoutParams overrides supply.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;

import java.util.ArrayList;
import java.util.List;

public class TagFlowLayout extends ViewGroup {

    private static final String TAG = "TagFlowLayout";

    /**
     * Line count from the last onMeasure; it stops one past the limit when children overflowed it,
     * so a value above maxLine signals that children were skipped.
     */
    private int lineCount;

    /**
     * Filled by onLayout; the three lists are parallel, with index i holding line i's views,
     * height and width.
     */
    protected List<List<View>> lineViews = new ArrayList<>();

    protected List<Integer> lineHeights = new ArrayList<>();

    protected List<Integer> lineWidths = new ArrayList<>();

    /**
     * 0 means no limit on the number of lines.
     */
    private int maxLine = 0;

    private boolean singleLine = false;

    private int gravity; // 排列和的对齐方式

    public static final int GRAVITY_LEFT = -1;

    public static final int GRAVITY_CENTER = 0;

    public static final int GRAVITY_RIGHT = 1;

    /**
     * Working list for the line being built in onLayout; a new list replaces it at each wrap, so
     * each entry of lineViews is its own list.
     */
    private List<View> currentLine = new ArrayList<>();

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        //获取xml中的数据
        gravity = ta.getInt(R.styleable.TagFlowLayout_gravity, GRAVITY_LEFT);
        singleLine = ta.getBoolean(R.styleable.TagFlowLayout_singline, false);
        ta.recycle();
    }

    /**
     * Only onLayout reads gravity, but requesting layout makes the new alignment take effect.
     */
    public void setmGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }


    /**
     * Both measuring and placement read the limit, so a full layout pass is requested.
     */
    public void setMaxLine(int aMaxLine) {
        this.maxLine = aMaxLine;
        requestLayout();

    }

    public int getLineCount() {
        return lineCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        // 记录每一行的宽度，width不断取最大宽度
        int lineWidth = 0;
        int height = 0;
        // 每一行的高度，累加至height
        int lineHeight = 0;
        int cCount = getChildCount();
        // row counts lines from 1. Once row passes maxLine (1 in single-line mode), later children
        // are skipped and never measured.
        int row = 1;
        // Single-line mode forces the limit to 1 whatever maxLine is; otherwise 0 means unlimited,
        // tested as rowLimit == 0 below.
        int rowLimit = singleLine ? 1 : maxLine;
        // 遍历每个子元素
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (row <= rowLimit || rowLimit == 0) {
                // 测量每一个child的宽和高
                if (child.getVisibility() == View.GONE) {
                    // A GONE last child must still close the final line, or that line's height
                    // would be lost.
                    if (i == cCount - 1) {
                        width = Math.max(lineWidth, width);
                        height += lineHeight;
                    }
                    continue;
                }

                // measureChild accounts for this view's padding but not the child's margins; those
                // are added by hand next.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // 得到child的lp
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // 当前子空间实际占据的宽度
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // 当前子空间实际占据的高度
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                /**
                 * 如果加入当前child，则超出最大宽度，则的到目前最大宽度给width，类加height 然后开启新行
                 */
                if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                    width = Math.max(width, lineWidth);// 取最大的
                    row++;
                    // 重新开启新行，开始记录
                    lineWidth = childWidth;
                    // 记录行高
                    height += lineHeight;
                    lineHeight = childHeight;
                } else // 否则累加值lineWidth,lineHeight取最大高度
                {
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
                // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
                if ((row <= rowLimit || rowLimit == 0) && i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
            }
        }
        // EXACTLY uses the given size; AT_MOST and UNSPECIFIED wrap content plus padding, with no
        // clamp to the AT_MOST size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : getPaddingLeft()
                + width + getPaddingRight(), heightMode == MeasureSpec.EXACTLY ? heightSize
                : getPaddingTop() + height + getPaddingBottom());

        lineCount = row;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Lines are rebuilt from scratch on every pass, separately from onMeasure's grouping,
        // using getWidth() as the available width.
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        // 遍历所有的孩子
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果需要换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft()
                    - getPaddingRight()) {
                // 记录LineHeight
                lineHeights.add(lineHeight);
                // 记录当前行的Views
                lineViews.add(currentLine);
                // 记录当前行的width
                lineWidths.add(lineWidth);

                // 重置行的宽高
                lineWidth = 0;
                // The wrapping child's height starts the new line; its width is added below, after
                // the single-line check.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<View>();

                // In single-line mode the loop ends at the first child that does not fit, so it
                // and all later children join no line; an empty final line is still recorded after
                // the loop.
                if (singleLine) {
                    break;
                }
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentLine.add(child);

        }
        // 记录最后一行
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lineViews.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNumber = lineViews.size();
        // maxLine caps how many recorded lines are placed; children on later lines are not laid
        // out in this pass.
        if (maxLine != 0 && maxLine < lineNumber) {
            lineNumber = maxLine;
        }
        // 遍历行上的元素进行父元素重新布局
        for (int i = 0; i < lineNumber; i++) {
            // 当前行的views和高度
            currentLine = lineViews.get(i);

            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);
            //重新布局的时候，设置gravity
            switch (gravity) {
                case GRAVITY_LEFT:
                    left = getPaddingLeft();
                    break;
                case GRAVITY_CENTER:
                    // Centring splits the leftover inner width: width 400, padding 10 each side,
                    // line width 300 gives left = (400 - 20 - 300) / 2 + 10 = 50.
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case GRAVITY_RIGHT:
                    // Right alignment puts the line's end against the right padding.
                    left = width - getPaddingRight() - lineWidth;
                    break;
            }
            // 遍历当前行的View
            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                //计算childView在full viewgroup的坐标系
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Lines stack by their recorded heights, which already include vertical margins.
            top += lineHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params from XML are MarginLayoutParams so the casts in onMeasure and onLayout succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 子View的宽高默认都是wrap_content
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts params from another parent type, keeping its width and height with zero
        // margins.
        return new MarginLayoutParams(p);
    }

}
