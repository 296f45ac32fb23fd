/*
 * A horizontally scrolling tab strip driven by a ViewPager. setViewPager registers the inner
 * PageListener, and notifyDataSetChanged rebuilds one tab per adapter page inside tabsContainer.
 * Each tab holds a title TextView and, optionally, a hidden dot. During a page drag, PageListener
 * stores the page and its fractional offset, scrolls the strip and redraws. onDraw then blends the
 * indicator between the current tab and the next one. onPageSelected moves selectedPosition, which
 * drives text colour and the selected state. Every pager callback is forwarded to
 * delegatePageListener after this internal handling.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.utils.ScreenUtils;

/**
 * 跟随 ViewPager 滑动的标签栏：标题取自 PagerAdapter.getPageTitle，选中标签下方画指示条。
 * getChildAt(0) 是放标签的横向 LinearLayout。
 */
public class CiPagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xff999999;
    private static final int TEXT_COLOR_SELECTED = 0xff333333;
    private static final int INDICATOR_COLOR = 0xffffd53d;
    private static final int TIPS_COLOR = 0xffff4a4a;

    /**
     * This is the only child of the scroll view, and child index i is the tab for page i.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The listener is a single final instance, so the remove-then-add in setViewPager can never
     * leave two registrations.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;
    private OnUpdateTipsListener updateTipsListener;
    private OnScrollListener scrollListener;

    /**
     * tabCount is the adapter count at the last rebuild. Draw and scroll code also checks the real
     * child count.
     */
    private int tabCount;
    /**
     * currentPosition is the page whose left edge is showing, and currentPositionOffset is the 0–1
     * fraction scrolled toward the next page. selectedPosition is the last selected page and only
     * affects styling.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    private float currentPositionOffset = 0f;

    private Paint indicatorPaint;
    private int indicatorHeight;
    /**
     * scrollOffset is subtracted from a tab's left edge so the previous tab stays partly visible.
     */
    private int scrollOffset;
    /**
     * lastScrollX remembers the last target, so repeated identical requests skip scrollTo.
     */
    private int lastScrollX = 0;

    private boolean indicatorFixTextWidth = false;
    private boolean shouldExpand = false;
    private boolean showNewTips = false;
    private int tabPadding;
    private int textSize;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.NORMAL;

    public CiPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CiPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CiPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to at least the visible width, which the weighted
        // tabs of shouldExpand need. setWillNotDraw(false) lets onDraw paint the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = ScreenUtils.dpToPx(getContext(), 2);
        scrollOffset = ScreenUtils.dpToPx(getContext(), 52);
        tabPadding = ScreenUtils.dpToPx(getContext(), 12);
        // textSize is kept in pixels because updateTabStyles applies it with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have an adapter; otherwise this throws after the field is
        // assigned.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing before adding makes repeated setViewPager calls with the same pager register
        // the listener only once.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * 按 adapter 重新生成全部标签
     */
    public void notifyDataSetChanged() {
        // Nothing can be built before setViewPager has supplied a pager.
        if (pager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab label.
            addTab(i, title == null ? "" : title.toString());
        }
        // Position, selection and drag offset are reset to the pager's current item, so the new
        // tabs start styled and positioned correctly.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();

        // Tab left edges are only known after layout, so the scroll to the current tab waits for
        // one layout pass. The listener then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pager != null) {
                    currentPosition = pager.getCurrentItem();
                    scrollToChild(currentPosition, 0);
                }
            }
        });
    }

    /**
     * The title TextView is added first and the dot second; getTabText and getTabTips depend on
     * that child order.
     */
    private void addTab(final int position, String title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setFocusable(true);
        tab.setMinimumHeight(ScreenUtils.dpToPx(getContext(), 40));

        TextView textView = new TextView(getContext());
        // A generated id is needed because the dot's RIGHT_OF and ALIGN_TOP rules refer to the
        // title by id.
        textView.setId(View.generateViewId());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(textView, textLp);

        // The dot starts GONE. Only the update-tips listener, if set at this time, decides whether
        // it shows.
        if (showNewTips) {
            View tips = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(TIPS_COLOR);
            tips.setBackground(dot);
            RelativeLayout.LayoutParams tipsLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 6), ScreenUtils.dpToPx(getContext(), 6));
            tipsLp.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            tipsLp.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
            tips.setVisibility(View.GONE);
            tab.addView(tips, tipsLp);
            if (updateTipsListener != null) {
                updateTipsListener.onUpdateTips(position, tips);
            }
        }

        // A click first notifies the tab listener and then switches the page. Styling updates
        // later, through onPageSelected.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });

        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // With shouldExpand, every tab gets width 0 and weight 1, so the tabs share the strip
        // equally; otherwise each tab wraps its title.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    private TextView getTabText(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab instanceof RelativeLayout) {
            return (TextView) ((RelativeLayout) tab).getChildAt(0);
        }
        return null;
    }

    private View getTabTips(int position) {
        View tab = tabsContainer.getChildAt(position);
        // A second child exists only for tabs built while showNewTips was true.
        if (tab instanceof RelativeLayout && ((RelativeLayout) tab).getChildCount() > 1) {
            return ((RelativeLayout) tab).getChildAt(1);
        }
        return null;
    }

    /**
     * Padding, text size, typeface, colour and selected state are reapplied to every tab, so each
     * setter can call this after changing one value.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            TextView text = getTabText(i);
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setTypeface(typeface, typefaceStyle);
                text.setTextColor(i == selectedPosition ? TEXT_COLOR_SELECTED : TEXT_COLOR);
            }
            tab.setSelected(i == selectedPosition);
        }
    }

    /**
     * Calls for an out-of-range position, or before any tabs exist, do nothing.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Example: tab 2 with its left edge at 300, offset 0 and scrollOffset 156 gives a scroll
        // of 144. Tab 0 with no offset keeps its raw left edge, so the strip stays at its start.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * 切换页面并把该标签滚进可见区域
     */
    public void setPagerCurrentItem(int position) {
        // The strip scrolls right away instead of waiting for the pager's own idle callback.
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        scrollToChild(position, 0);
    }

    // 指示条的左右边界：整个标签，或只对齐标签文字
    private float[] indicatorBounds(int position) {
        View tab = tabsContainer.getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorFixTextWidth) {
            TextView text = getTabText(position);
            // Before the title is laid out its width is 0, and the indicator falls back to the
            // full tab.
            if (text != null && text.getWidth() > 0) {
                left = tab.getLeft() + text.getLeft();
                right = tab.getLeft() + text.getRight();
            }
        }
        return new float[]{left, right};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The indicator is not drawn in the layout editor, with no tabs, or when the position is
        // past the built tabs.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        float[] bounds = indicatorBounds(currentPosition);
        float left = bounds[0];
        float right = bounds[1];
        // Example: offset 0.25, current bounds 0–100 and next bounds 100–180 give 25–120.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1 && currentPosition + 1 < tabsContainer.getChildCount()) {
            float[] next = indicatorBounds(currentPosition + 1);
            left = currentPositionOffset * next[0] + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next[1] + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The bar fills the bottom indicatorHeight pixels of the view.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Both callbacks receive the same scroll change; onScrolled also gets the deltas, for
        // example 40 for a move from 120 to 160.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
            scrollListener.onScrolled(this, l, oldl, l - oldl, t - oldt);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pages beyond the built tabs are ignored, which can happen if the adapter grew
            // without a rebuild.
            if (position >= tabsContainer.getChildCount()) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The fraction is turned into pixels of the current tab's width, so the strip keeps
            // pace with the drag.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the pager's final page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected page drives styling; the indicator follows currentPosition.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Only a redraw is needed, because the bounds are recomputed in every onDraw.
     */
    public void setIndicatorFixTextWidth(boolean indicatorFixTextWidth) {
        this.indicatorFixTextWidth = indicatorFixTextWidth;
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /**
     * The value is in pixels.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * The new padding reaches existing tabs here and later tabs through addTab.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * Tab layout params are set only in addTab, so the tabs are rebuilt.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /**
     * 为 true 时每个标签带一个默认隐藏的“新”红点
     */
    public void setShowNewTips(boolean showNewTips) {
        // This only affects tabs built afterwards; existing tabs are not rebuilt.
        this.showNewTips = showNewTips;
    }

    /**
     * The listener runs at once for the dots of existing tabs; tabs built later get it in addTab.
     */
    public void setOnUpdateTipsListener(OnUpdateTipsListener listener) {
        this.updateTipsListener = listener;
        if (listener != null) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                View tips = getTabTips(i);
                if (tips != null) {
                    listener.onUpdateTips(i, tips);
                }
            }
        }
    }

    /**
     * Tabs without a dot are left unchanged.
     */
    public void hideNewTips(int position) {
        View tips = getTabTips(position);
        if (tips != null) {
            tips.setVisibility(View.GONE);
        }
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Only one scroll listener is kept; a later call replaces it.
     */
    public void setmOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnUpdateTipsListener {
        void onUpdateTips(int index, View tips);
    }

    /**
     * 标签栏横向滚动回调，按需重写其一
     */
    public static abstract class OnScrollListener {
        public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
        }

        public void onScrolled(View v, int scrollX, int oldScrollX, int dx, int dy) {
        }
    }
}
