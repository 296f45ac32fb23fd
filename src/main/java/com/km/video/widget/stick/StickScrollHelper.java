/*
 * Tells KmStickHeaderLayout whether the inner scrollable content is at its top, and continues a
 * fling inside that content. The view is taken from a ScrollableViewProvider when one is set, on
 * every call, so it can change between calls. Otherwise the view given to setScrollableView is
 * used. isAtTop and fling2 branch on the same view types: AdapterView or AbsListView, ScrollView,
 * RecyclerView and WebView. For a non-null view of any other type, isAtTop throws and fling2 does
 * nothing.
 */
package com.km.video.widget.stick;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class StickScrollHelper {

    private View scrollableView;
    /**
     * When set, this takes priority over scrollableView, which is then ignored.
     */
    private ScrollableViewProvider provider;
    private int sdkVersion = Build.VERSION.SDK_INT;
    public interface ScrollableViewProvider {
        View get();
    }

    public void setProvider(ScrollableViewProvider provider) {
        this.provider = provider;
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private View resolveView() {
        if (provider == null) {
            return scrollableView;
        }
        return provider.get();
    }

    // 是否在最顶端
    public boolean isAtTop() {
        View scrollableView = resolveView();

        boolean result = false;
        // No view means "not at top", so the layout never takes over a downward fling while no
        // view is available.
        if (scrollableView == null) {
            result = false;
        } else if (scrollableView instanceof AdapterView) {
            result = isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            result = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof android.support.v7.widget.RecyclerView) {
            result = isRecyclerViewAtTop((android.support.v7.widget.RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            result = isWebViewAtTop((WebView) scrollableView);
        } else {
            throw new IllegalStateException(
                    "scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return result;
    }

    private static boolean isRecyclerViewAtTop(android.support.v7.widget.RecyclerView scrollableView) {
        if (scrollableView != null) {
            android.support.v7.widget.RecyclerView.LayoutManager layoutManager = scrollableView.getLayoutManager();
            // Only a LinearLayoutManager, or a subclass of it, can be judged; any other layout
            // manager reports false.
            if (!(layoutManager instanceof android.support.v7.widget.LinearLayoutManager)) {
                return false;
            }
            int firstVisiblePosition = ((android.support.v7.widget.LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            View firstView = scrollableView.getChildAt(0);
            // An empty list counts as being at its top.
            if (firstView == null) {
                return true;
            }
            if (firstVisiblePosition == 0) {
                // At position 0, the first child is at the top once its top reaches its own top
                // margin. With a margin of 8, a top of 8 is at the top and a top of 3 is not.
                int top = scrollableView.getChildAt(0).getTop();
                int topMargin = ((ViewGroup.MarginLayoutParams) firstView.getLayoutParams()).topMargin;
                return top >= topMargin;
            }
        }

        return false;
    }

    private static boolean isAdapterViewAtTop(AdapterView scrollableView) {
        boolean result = false;
        if (scrollableView != null) {
            int firstVisiblePosition = scrollableView.getFirstVisiblePosition();
            View firstView = scrollableView.getChildAt(0);
            // Reports true for an empty view, or when position 0 is first and its top is exactly
            // 0.
            if (firstView == null || (firstVisiblePosition == 0 && firstView != null && firstView.getTop() == 0)) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollableView) {
        // ScrollView and WebView are at their top when their own scrollY is 0 or less.
        return scrollableView != null && scrollableView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView view) {
        return view != null && view.getScrollY() <= 0;
    }

    @SuppressLint("NewApi")
    public void fling2(int velocityY, int distance, int duration) {
        View scrollableView = resolveView();

        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                // From LOLLIPOP on, the list flings with the given velocity. Older versions
                // instead scroll smoothly by the scroller's remaining distance over its remaining
                // time.
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(distance, duration);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recyclerView = (android.support.v7.widget.RecyclerView) scrollableView;
            // The horizontal velocity is 0, so only vertical motion is passed on.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }

    /**
     * 外层布局拖动时的通知，这里没有要处理的
     */
    public void onDragUp(boolean partiallyScrolled) {
    }

    /**
     * A no-op, like onDragUp.
     */
    public void onDragDown() {
    }

}
