/*
 * Scrolls a header, which is its first child, out of view above the rest of the content, such as a
 * ViewPager, and then leaves further scrolling to the inner list. onMeasure sets the scroll range
 * to the header's height and makes the layout that much taller. dispatchTouchEvent sees every
 * event, decides whether the gesture is vertical, drags this layout, and on release starts a
 * Scroller fling that computeScroll advances frame by frame. When an upward fling reaches the
 * maximum, the remaining distance and speed go to StickScrollHelper.fling2. The helper's isAtTop
 * state and drag callbacks coordinate with the inner list. scrollTo clamps every position and
 * notifies the OnScrollListener.
 */
package com.km.video.widget.scrollable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.km.video.utils.ScreenUtils;
import com.km.video.widget.stick.StickScrollHelper;

public class ScrollableLayout extends LinearLayout {

    private static final String TAG = "listfragment";
    /**
     * The header's measured height from onMeasure. Together with the scroll offset, it decides
     * whether a touch landed on the header.
     */
    private int headHeight;
    //可以展开或收缩的高度
    private int headExpandHeight;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * The fling direction chosen at the last ACTION_UP. computeScroll reads it on every frame.
     */
    private Direction direction;
    //当前的滚动位置
    private int currentY;
    /**
     * Set by setDisallowIntercept and cleared on every ACTION_DOWN. While it is true, ACTION_MOVE
     * events are passed on without dragging this layout.
     */
    private boolean disallowIntercept;
    //最小最大滚动距离，最小时Y值为0，最大为maxScrollY，y轴向下为正
    private int minScrollY;
    /**
     * Set in onMeasure to the header's measured height, so at maxScrollY the header is fully
     * scrolled off.
     */
    private int maxScrollY;
    //最小或最大速度
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * The y of the previous MOVE event. The difference from the current y is the drag amount for
     * this event.
     */
    private float lastY;
    private float downX;
    private float downY;
    /**
     * The scroller's y at the previous frame. Downward flings use it to scroll by each frame's
     * change rather than jumping to an absolute position.
     */
    private int lastScrollY;
    private int touchSlop;

    private OnScrollListener scrollListener;
    private View contentView;
    private ViewPager viewPager;

    private boolean isHeaderArea;
    /**
     * On DOWN, the gesture is reset to vertical and undecided. The first MOVE that passes the
     * touch slop along one axis fixes the direction.
     */
    private boolean isVerticalGesture;
    private boolean directionUndecided;

    private StickScrollHelper scrollHelper;
    /**
     * True when the touch started within the header plus the click-expand area. It lets drags and
     * downward flings move this layout even at maximum scroll.
     */
    private boolean canChildScroll;
    //为true时不处理滚动，直接分发事件
    private boolean scrollDisabled = false;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public StickScrollHelper getHelper() {
        return scrollHelper;
    }

    private void init(Context context) {
        scrollHelper = new StickScrollHelper();

        //设置scroll可以支持的最大最小值
        scroller = new Scroller(context);
        // Touch slop and fling velocity limits are scaled for the screen density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置点击展开的高度。
     *
     * @param clickHeadExpand 展开的高度
     */
    public void setClickHeadExpand(int clickHeadExpand) {
        headExpandHeight = clickHeadExpand;
    }

    public int getMaxY() {
        return maxScrollY;
    }

    /**
     * currentY is updated only in scrollTo. View.scrollBy also ends in the overridden scrollTo, so
     * both paths keep currentY current.
     */
    public boolean isAtMaxScroll() {
        return currentY == maxScrollY;
    }

    /**
     * True from the top up to, but not including, the maximum. For example, with a maximum of 300,
     * currentY 0 through 299 counts.
     */
    public boolean isPartiallyScrolled() {
        return currentY >= minScrollY && currentY < maxScrollY;
    }

    public boolean isAtTopVertical() {
        return isVerticalGesture && currentY == minScrollY && scrollHelper.isAtTop();
    }

    /**
     * The request is also forwarded up the parent chain through the super call.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollDisabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            float x = ev.getX();
            float y = ev.getY();

            // Both distances are measured from the DOWN point, not from the previous event.
            int distanceX = (int) Math.abs((x - downX));
            int distanceY = (int) Math.abs((y - downY));
            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_DOWN:
                    disallowIntercept = false;
                    directionUndecided = true;
                    isVerticalGesture = true;

                    //计算down值
                    downX = x;
                    downY = y;
                    lastY = y;

                    //判断是否可以滚动
                    updateHeaderArea((int) downY, headHeight, getScrollY());
                    updateChildScrollable((int) downY, headHeight, getScrollY());

                    //速度计算初始化
                    resetVelocityTracker();
                    velocityTracker.addMovement(ev);

                    // A new touch stops any running fling, so the finger takes over at once.
                    scroller.forceFinished(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // A fling can start, or children can be cancelled, only when the gesture is
                    // vertical, longer than the slop, and more vertical than horizontal.
                    if (isVerticalGesture && distanceY > distanceX && distanceY > touchSlop) {
                        // With units of 1000 the velocity is in pixels per second, capped at the
                        // maximum fling velocity. The sign is flipped so that a finger moving up
                        // gives a positive value, the same direction in which scroll y grows.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float yVelocity = -velocityTracker.getYVelocity();

                        //已经滚动到边界时为true，否则速度较大时交给computeScroll处理
                        boolean dealByComputeScroll = false;
                        if (Math.abs(yVelocity) > minFlingVelocity) {
                            direction = (yVelocity > 0 ? Direction.UP : Direction.DOWN);
                            // No fling starts when flinging up while already at the maximum. None
                            // starts either when flinging down with scroll y at 0 and not at the
                            // maximum. For example, currentY 0 with a fast downward finger gives
                            // true.
                            if (direction == Direction.UP && isAtMaxScroll() || (!isAtMaxScroll() && getScrollY() == 0 && direction == Direction.DOWN)) {
                                dealByComputeScroll = true;
                            } else {
                                // The fling has no y bounds of its own, because scrollTo clamps
                                // every position. lastScrollY records the starting point for
                                // computeScroll's downward steps.
                                scroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                                scroller.computeScrollOffset();
                                lastScrollY = getScrollY();
                                invalidate();
                            }
                        }

                        //否则取消子view的事件
                        if (!dealByComputeScroll && (isHeaderArea || !isAtMaxScroll())) {
                            int action = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean b = super.dispatchTouchEvent(ev);
                            ev.setAction(action);
                            return b;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!disallowIntercept) {
                        ensureVelocityTracker();
                        velocityTracker.addMovement(ev);

                        //如果方向还未知，计算滚动方向
                        float dy = lastY - y;
                        if (directionUndecided) {
                            if (distanceX > touchSlop && distanceX > distanceY) {
                                directionUndecided = false;
                                isVerticalGesture = false;
                            } else if (distanceY > touchSlop && distanceY > distanceX) {
                                directionUndecided = false;
                                isVerticalGesture = true;
                            }
                        }

                        if (!scrollDisabled) {
                            // Rounds by adding 0.5 before the int cast. For example, dy 3.6 gives
                            // 4, and dy -3.6 gives -3 because the cast truncates toward zero.
                            int deltaY = (int) (dy + 0.5);
                            //用户控制后，通知ScrollHelper
                            if (deltaY > ScreenUtils.dpToPx(getContext(), 2)) {
                                scrollHelper.onDragUp(isPartiallyScrolled());
                            } else if (Math.abs(deltaY) > ScreenUtils.dpToPx(getContext(), 2)) {
                                scrollHelper.onDragDown();
                            }

                            //判断是否滚动本布局
                            if (isVerticalGesture && distanceY > touchSlop && distanceY > distanceX && (!isAtMaxScroll() || scrollHelper.isAtTop() || canChildScroll)) {
                                if (viewPager != null) viewPager.requestDisallowInterceptTouchEvent(true);
                                scrollBy(0, deltaY);
                            } else if (isVerticalGesture && distanceY > touchSlop && scrollHelper.isAtTop()) {
                                // Reached when the vertical distance doesn't exceed the horizontal
                                // one. The target is clamped by scrollTo. For example, deltaY 5
                                // with a maximum of 300 gives -295, which is clamped to 0.
                                scrollTo(0, deltaY - maxScrollY);
                            }

                            lastY = y;
                        }
                    }
                    break;
            }

            // Children always receive the event as well. Returning true keeps the rest of the
            // gesture coming to this layout.
            super.dispatchTouchEvent(ev);
            return true;
        }
    }

    @TargetApi(14)
    private int calcScrollSpeed(int scrollRange, int duration) {
        if (duration != 0 && scroller != null) {
            return android.os.Build.VERSION.SDK_INT >= 14 ? (int) scroller.getCurrVelocity() : scrollRange / duration;
        } else {
            return 0;
        }
    }

    //根据scroller的进度更新滚动位置
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();

            if (direction == Direction.UP) {
                // Once an upward fling reaches the maximum, the rest of it is handed to the helper
                // and this scroller stops. For example, final y 900 and current y 500 pass a range
                // of 400px over the remaining milliseconds.
                if (isAtMaxScroll()) {
                    int scrollRange = scroller.getFinalY() - currY;
                    int duration = remainingTime(scroller.getDuration(), scroller.timePassed());
                    scrollHelper.fling2(calcScrollSpeed(scrollRange, duration), scrollRange, duration);
                    scroller.forceFinished(true);
                    return;
                } else {
                    scrollTo(0, currY);
                }
            } else {
                // Downward frames move by the scroller's change since the last frame, not to
                // currY, so the fling continues from the layout's actual position. This happens
                // only when the inner list is at the top or the touch began in the header area.
                if (scrollHelper.isAtTop() || canChildScroll) {
                    scrollTo(0, getScrollY() + currY - lastScrollY);
                    //当顶部fragment完全显示时，要把scroller结束掉
                    if (currentY <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Requesting another draw keeps computeScroll running until the scroller finishes.
                invalidate();
            }

            lastScrollY = currY;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Clamps the destination, not the delta. For example, scroll 280 with delta 50 and a
        // maximum of 300 moves only 20.
        int scrollY = getScrollY();
        int dest = scrollY + y;
        if (dest >= maxScrollY) {
            dest = maxScrollY;
        } else if (dest <= minScrollY) {
            dest = minScrollY;
        }

        super.scrollBy(x, dest - scrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The listener receives the clamped value, not the requested one.
        if (y >= maxScrollY) {
            y = maxScrollY;
        } else if (y <= minScrollY) {
            y = minScrollY;
        }
        currentY = y;
        if (scrollListener != null) {
            scrollListener.onScroll(currentY, maxScrollY);
        }
        super.scrollTo(x, y);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Tests in content space: the touch y plus the scroll offset must be at or above the header's
     * bottom edge.
     */
    private void updateHeaderArea(int yMotion, int height, int scrolled) {
        isHeaderArea = yMotion + scrolled <= height;
    }

    /**
     * Compares the touch's content-space y with the header height plus the expand height. For
     * example, touch 50, scrolled 100, header 120 and expand 40 give 150 <= 160, which is true.
     */
    private void updateChildScrollable(int yMotion, int height, int scrolled) {
        if (headExpandHeight <= 0) {
            canChildScroll = false;
        }
        //这里要加上一个点击展开的可能，所以要增加一个点击区域
        canChildScroll = yMotion + scrolled <= (headExpandHeight + height);
    }

    private int remainingTime(int duration, int timePassed) {
        return duration - timePassed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured on its own first, so its height is known before the whole layout
        // is measured.
        contentView = getChildAt(0);
        //对contentView进行初始化，先按照原有规则进行measure，让其测试处尺寸。
        measureChildWithMargins(contentView, widthMeasureSpec, 0, 0, 0);
        // 设置最大滚动
        maxScrollY = contentView.getMeasuredHeight();
        headHeight = contentView.getMeasuredHeight();

        //原先layout高度+新增可滚动长度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(heightMeasureSpec) + maxScrollY), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 布局加载完成后，找到其中的ViewPager
    @Override
    protected void onFinishInflate() {
        contentView = getChildAt(0);
        // A clickable header handles the DOWN event, so it keeps receiving the rest of a gesture
        // that starts on it.
        if (contentView != null && !contentView.isClickable()) {
            contentView.setClickable(true);
        }

        int childCount = getChildCount();
        // Finds a ViewPager among the direct children. If there are several, the last one is kept.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof ViewPager) {
                viewPager = (ViewPager) child;
            }
        }
        super.onFinishInflate();
    }

    /**
     * Passing true turns scroll handling off, because the value is stored in scrollDisabled.
     */
    public void setEnableScroll(boolean status) {
        this.scrollDisabled = status;
    }

    /**
     * fling的方向
     */
    enum Direction {
        UP,
        DOWN
    }

    /**
     * Called from scrollTo with the clamped position on every scroll, whether from a drag or a
     * fling.
     */
    public interface OnScrollListener {
        /**
         * 滚动的回调方法
         *
         * @param currentY 当前y的位置
         * @param maxY     最大的滚动距离
         */
        void onScroll(int currentY, int maxY);

    }
}
