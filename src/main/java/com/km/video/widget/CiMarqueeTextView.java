/*
 * A TextView that always reports itself as focused, so TextView's marquee scrolling, which runs
 * only for focused or selected views, can run without real focus.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * 始终处于焦点状态的TextView
 */

public class CiMarqueeTextView extends TextView {
    public CiMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CiMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CiMarqueeTextView(Context context) {
        super(context);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        // Returned on every call, even while another view holds focus; onFocusChanged only
        // forwards to the base class.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
