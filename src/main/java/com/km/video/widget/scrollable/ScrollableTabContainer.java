/*
 * A horizontal scroller for a tab row that hides its scrollbar and stretches its content to at
 * least the viewport width.
 */
package com.km.video.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的标签容器，子类在 setContentView 里填充自己的标签行
 */
public class ScrollableTabContainer extends HorizontalScrollView {

    public ScrollableTabContainer(Context context) {
        super(context);
        // This runs from the super constructor chain, so a subclass override runs before the
        // subclass's own field initialisers.
        setContentView(context);
    }

    public ScrollableTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(context);
    }

    /**
     * 只做基础设置，不添加子 View
     */
    protected void setContentView(Context context) {
        setHorizontalScrollBarEnabled(false);
        // A child narrower than the viewport is stretched to fill it.
        setFillViewport(true);
    }
}
