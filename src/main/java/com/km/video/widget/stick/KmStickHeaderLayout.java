/*
 * A RelativeLayout whose first child is a header that scrolls out of view before the content below
 * it takes over the scroll. onMeasure makes the layout taller by the header height plus
 * extraHeight, and the layout's own scrollY is clamped between 0 and that amount in scrollTo and
 * scrollBy. dispatchTouchEvent decides for each gesture whether a drag is horizontal, which goes
 * untouched to the children such as a ViewPager, or vertical, which moves this layout. On release
 * it starts a Scroller fling or a rebound animation. computeScroll passes an upward fling to the
 * inner view through StickScrollHelper once the header is hidden, and it takes over a downward
 * fling once the inner view reaches its top. Every scroll change goes through scrollTo, which
 * records currentScrollY and notifies the OnScrollListener. An optional XListView has its
 * pull-to-refresh switched on and off while dragging.
 */
package com.km.video.widget.stick;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.km.video.widget.XListView;

public class KmStickHeaderLayout extends RelativeLayout {

    /**
     * The scroll range is from topScrollLimit, which stays 0, to bottomScrollLimit, which
     * onMeasure sets to the header height plus extraHeight.
     */
    private int topScrollLimit = 0;
    private int bottomScrollLimit = 0;

    /**
     * Set on ACTION_DOWN: true when the touch, in content coordinates, falls inside the header.
     */
    private boolean consumeEvents;
    private StickScrollHelper scrollHelper;

    /**
     * The last clamped Y that scrollTo applied. isAtMaxScroll, the rebound checks and the refresh
     * toggle all read this value rather than getScrollY.
     */
    private int currentScrollY;
    private ViewPager viewPager;
    private OnScrollListener scrollListener;
    private int downScrollY;
    private Context context;
    private Scroller scroller;
    private VelocityTracker velocityTracker;

    private float downX, downY, lastY, lastX;

    private int touchSlop;
    private int minFlingVelocity, maxFlingVelocity;
    private int lastFlingY;
    private boolean horizontalDrag;
    private boolean verticalSwipe;
    private View headerView;
    private int headerHeight;
    private XListView xListView;
    private boolean disallowIntercept;
    private int scrollMinY = 10;//处理左右滑动事件时，上下滑动的最小Y值
    private boolean refreshEnabled = true;
    private boolean enableRebound = false;
    private boolean alwaysStick = false;
    private int extraHeight = 0;
    /**
     * Holds the running rebound so that a new one can cancel it first.
     */
    ValueAnimator reboundAnimator = null;
    /**
     * Recomputed on each move from the raw screen distance since ACTION_DOWN; only isAtTop reads
     * it.
     */
    private boolean isHorizontal;

    /***
     * 上滑，下滑
     */
    enum ScrollDirection {
        UP, DOWN
    }

    private ScrollDirection scrollDirection;

    public void setEnableRefresh(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public StickScrollHelper getHelper() {
        return scrollHelper;
    }

    public KmStickHeaderLayout(Context context) {
        this(context, null);
    }

    public KmStickHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KmStickHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scrollHelper = new StickScrollHelper();
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * This value is only applied at the next measure pass, where it is added to bottomScrollLimit
     * but not to headerHeight.
     */
    public void setExtraHeight(int currentExtraHeight) {
        this.extraHeight = currentExtraHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        headerView = getChildAt(0);
        //假装headerView没有height,用WRAP_CONTENT测量,固定headerView高度
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
            bottomScrollLimit = headerView.getMeasuredHeight() + extraHeight;
            headerHeight = headerView.getMeasuredHeight();
        }
        // Example: a parent height of 1000 with a 300 px header and no extra height measures this
        // layout at exactly 1300, so the content still fills the screen after scrolling 300 px. If
        // there is no child, bottomScrollLimit keeps its previous value, which starts at 0.
        int newHeight = MeasureSpec.getSize(heightMeasureSpec) + bottomScrollLimit;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        headerView = getChildAt(0);
        // Making the header clickable means a press on it is taken by a child even when the header
        // has no handlers of its own.
        if (headerView != null && !headerView.isClickable()) {
            headerView.setClickable(true);
        }
        int childCount = getChildCount();
        // If there are several ViewPager children, the last one found is kept.
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && childAt instanceof ViewPager) {
                this.viewPager = (ViewPager) childAt;
            }
        }
        super.onFinishInflate();
    }

    private boolean verticalDrag;
    private float lastDeltaY;
    private boolean verticalPending;
    private float rawX, rawY;
    private float rawDeltaX, rawDeltaY;
    private float rawDownX, rawDownY;

    private int sdkVersion;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        // These are absolute distances from the ACTION_DOWN point, not from the previous event, so
        // the axis tests below compare the whole drag.
        int deltaX = (int) Math.abs(currentX - downX);
        int deltaY = (int) Math.abs(currentY - downY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every flag for a gesture is reset here. verticalDrag starts true, so a drag
                // counts as vertical until a horizontal one is detected.
                disallowIntercept = false;
                isHorizontal = false;
                horizontalDrag = false;
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();

                verticalPending = true;
                verticalDrag = true;
                downX = currentX;
                downY = currentY;
                lastX = currentX;
                lastY = currentY;

                downScrollY = getScrollY();
                updateConsumeFlag((int) currentY, headerHeight, getScrollY());
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                // Stops any fling still running, so touching the screen halts the scroll.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // After a child calls setDisallowIntercept(true), moves skip all of this handling
                // until the next ACTION_DOWN and are only forwarded at the end.
                if (!disallowIntercept) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);

                    // A positive value means the finger moved up since the last event, which
                    // scrolls the header further out of view.
                    lastDeltaY = lastY - currentY;
                    // The axis is decided by whichever one first passes touchSlop and dominates.
                    // horizontalDrag stays set until ACTION_UP or the next ACTION_DOWN, so the rest
                    // of the gesture goes straight to the children.
                    if (verticalPending) {
                        if (deltaX > touchSlop && deltaX > deltaY) {
                            verticalPending = true;
                            verticalDrag = false;
                            horizontalDrag = true;
                        } else if (deltaY > touchSlop && deltaY > deltaX) {
                            verticalPending = false;
                            verticalDrag = true;
                            verticalSwipe = true;
                        }
                    }
                    if (horizontalDrag) { //交由子view去做
                        return super.dispatchTouchEvent(ev);
                    }

                    // 下拉刷新头可见且向上拖动时不滚动
                    if (verticalDrag && deltaY > touchSlop && deltaY > deltaX
                            && (alwaysStick || !isAtMaxScroll() || scrollHelper.isAtTop())
                            && (xListView == null
                                || xListView.getmHeaderView().getVisiableHeight() == 0
                                || !(lastDeltaY > 0))) {
                        // Rounds to the nearest pixel, away from zero at halves: 2.6 gives
                        // (int)3.1 = 3 and -2.6 gives (int)-3.1 = -3. scrollBy then clamps the
                        // result to the range.
                        if (lastDeltaY < 0) {
                            scrollBy(0, (int) (lastDeltaY - 0.5));
                        } else {
                            scrollBy(0, (int) (lastDeltaY + 0.5));
                        }
                    }
                    // Once the layout has scrolled more than 5 px and the finger moves down,
                    // pull-to-refresh is turned off, so the drag brings the header back before any
                    // refresh can start.
                    if (xListView != null && refreshEnabled) {
                        if (currentScrollY > 5 && lastDeltaY < 0) {
                            xListView.setPullRefreshEnable(false);
                        } else {
                            xListView.setPullRefreshEnable(true);
                        }
                    }
                    lastX = currentX;
                    lastY = currentY;
                    rawX = ev.getRawX();
                    rawY = ev.getRawY();
                    rawDeltaX = (int) (rawX - rawDownX);
                    rawDeltaY = (int) (rawY - rawDownY);
                    //检测x、y轴滚动量，判断是否是水平方向
                    if (Math.abs(rawDeltaY) > scrollMinY && Math.abs(rawDeltaY) * 0.1 > Math.abs(rawDeltaX)) {
                        isHorizontal = false;
                    } else {
                        isHorizontal = true;
                    }

                    // After a vertical swipe is chosen, each ViewPager child is told not to
                    // intercept, so the rest of the gesture cannot turn into a page swipe.
                    if (verticalSwipe) {
                        int childCount = getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = getChildAt(i);
                            if (childAt instanceof ViewPager) {
                                // 请求ViewPager不拦截ScrollView 事件
                                ((ViewPager) childAt).requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel after a vertical drag in the header goes to the children and returns
                // early. In that case the velocity tracker is kept and is later cleared by
                // resetVelocityTracker at the next ACTION_DOWN.
                if (verticalDrag && consumeEvents
                        && (deltaX > touchSlop || deltaY > touchSlop)) {
                    int action = ev.getAction();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    boolean result = super.dispatchTouchEvent(ev);
                    ev.setAction(action);
                    return result;
                }
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                verticalSwipe = false;
                // Taps and releases that were not mainly vertical skip the fling logic and are
                // dispatched normally.
                if (!verticalDrag
                        || deltaY <= deltaX
                        || deltaY <= touchSlop) {
                    break;
                }
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // The velocity is in px per second, capped at the system maximum, and negated so
                // that a positive value means the finger moved up.
                float deltaVelocity = -velocityTracker.getYVelocity();
                scrollDirection = deltaVelocity > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;

                // When the last movement was downward and the layout is already at 0, the release
                // goes to the children unchanged and no fling starts.
                if ((lastDeltaY < 0 && currentScrollY == 0)) {
                    return super.dispatchTouchEvent(ev);
                } else {
                    if (xListView != null) {
                        // When the refresh header is showing, the XListView handles the release
                        // itself.
                        if (xListView.getmHeaderView().getVisiableHeight() != 0) {
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    boolean isFling = false;
                    // There is no fling below the system minimum speed or with alwaysStick. When
                    // the header is already hidden and the finger moves up, the inner view, which
                    // received the moves, flings by itself.
                    if (Math.abs(deltaVelocity) > minFlingVelocity && !alwaysStick) {
                        if (scrollDirection == ScrollDirection.UP && isAtMaxScroll()) {
                            // 已吸顶时不再向上fling
                        } else {
                            // If fling.
                            scroller.fling(0, getScrollY(), 0, (int) deltaVelocity, 0, 0,
                                    -Integer.MAX_VALUE, Integer.MAX_VALUE);
                            scroller.computeScrollOffset();
                            lastFlingY = getScrollY();
                            invalidate();
                            isFling = true;
                        }
                    }
                    // Snaps to the nearer end. With bottomScrollLimit 300, a release at 140
                    // animates to 0, and a release at 150 animates to 300 because 150 < 150 is
                    // false.
                    if (!isFling && enableRebound) {
                        if (currentScrollY < bottomScrollLimit / 2) {
                            animateScrollTo(currentScrollY, 0);
                        } else {
                            animateScrollTo(currentScrollY, bottomScrollLimit);
                        }
                    }
                    // The children get ACTION_CANCEL instead of ACTION_UP, so a drag that moved
                    // this layout does not end in a click inside them. The original action is
                    // restored afterwards because the same event object is reused.
                    if (consumeEvents || !isAtMaxScroll()) { //只要没有限制就交由KMStickLayout消费
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean result = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return result;
                    }
                    break;
                }
            default:
                break;
        }

        // Every other path also goes to the children, but this layout reports the event as handled
        // either way, so it keeps receiving the whole gesture. Exceptions thrown by the children
        // are swallowed.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Each frame goes through scrollTo, so rebound values are clamped and the listener is notified
     * along the way.
     */
    private void animateScrollTo(int beginY, int endY) {
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
        reboundAnimator = ValueAnimator.ofInt(beginY, endY);
        reboundAnimator.setInterpolator(new DecelerateInterpolator());
        reboundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                KmStickHeaderLayout.this.scrollTo(0, value);
            }
        });
        reboundAnimator.setDuration(200);
        reboundAnimator.start();
    }

    @TargetApi(14)
    private int computeFlingVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (int) scroller.getCurrVelocity();
        } else {
            return distance / duration;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true on the frame where the fling finishes, so the
        // isFinished check at the end can see the final step.
        if (scroller.computeScrollOffset()) {
            int currentY = scroller.getCurrY();
            if (scrollDirection == ScrollDirection.UP) {
                // Once the header is hidden, the remaining distance, time and speed go to the
                // inner view, and this scroller stops.
                if (isAtMaxScroll()) {//继续用scrollableView做fling操作
                    int distance = scroller.getFinalY() - currentY;
                    int duration = scroller.getDuration();
                    int timePassed = scroller.timePassed();
                    int remaining = remainingDistance(duration, timePassed);

                    int velocity = computeFlingVelocity(distance, remaining);
                    scrollHelper.fling2(velocity, distance, remaining);
                    scroller.forceFinished(true);
                    return;
                } else {//继续scroll
                    scrollTo(0, currentY);
                }
            } else {
                // While the inner view is not at its top, the layout stays still and only keeps
                // the scroller ticking. After that, each frame applies the scroller's step: going
                // from 500 to 480 moves a layout at 300 to 280.
                if (scrollHelper.isAtTop()) {
                    // 拖动到顶部了，需要接着用KmStickHeaderLayout做fling
                    int surplusVelocity = currentY - lastFlingY;
                    scrollTo(0, getScrollY() + surplusVelocity);
                    // The downward fling ends as soon as the layout reaches 0.
                    if (currentScrollY <= topScrollLimit) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                invalidate();
            }
            lastFlingY = currentY;
            // After a fling ends, the rebound snaps to the nearer end using the same halfway rule
            // as on release.
            if (scroller.isFinished() && enableRebound) {
                if (currentScrollY < bottomScrollLimit / 2) {
                    animateScrollTo(currentScrollY, 0);
                } else {
                    animateScrollTo(currentScrollY, bottomScrollLimit);
                }
            }
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        int oldScrollY = getScrollY();
        int newScrollY = oldScrollY + y;
        // Clamps the target and not the step. For example, at 280 with y = +50 and a limit of 300,
        // the layout moves only 20. View.scrollBy then goes through the overridden scrollTo.
        if (newScrollY >= bottomScrollLimit) {
            newScrollY = bottomScrollLimit;
        } else if (newScrollY <= topScrollLimit) {
            newScrollY = topScrollLimit;
        }
        super.scrollBy(x, newScrollY - oldScrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y >= bottomScrollLimit) {
            y = bottomScrollLimit;
        } else if (y <= topScrollLimit) {
            y = topScrollLimit;
        }
        // This is the single place where currentScrollY changes. The listener is called for every
        // call, even when the value does not change.
        currentScrollY = y;
        if (scrollListener != null) {
            scrollListener.onScroll(y, bottomScrollLimit);
        }
        super.scrollTo(x, y);
    }


    private int remainingDistance(int duration, int timePassed) {
        // Returns the remaining time in ms, not a distance.
        return duration - timePassed;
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

    private void updateConsumeFlag(int touchY, int maxY, int toolBarHeight) {
        // Compares the touch Y plus the current scroll against the header height. With a 300 px
        // header scrolled by 100, a touch at 150 gives 250 ≤ 300, which is true, and a touch at
        // 250 gives 350, which is false.
        consumeEvents = touchY + toolBarHeight <= maxY;
    }

    public void setDisallowIntercept(boolean disallowIntercept) {
        // Besides the framework flag, this sets the local flag that makes dispatchTouchEvent skip
        // move handling until the next ACTION_DOWN clears it.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }


    public boolean isAtMaxScroll() {
        // Exact equality is enough here because scrollTo clamps every value to bottomScrollLimit.
        return currentScrollY == bottomScrollLimit;
    }

    public int getMaxY() {
        return bottomScrollLimit;
    }

    public void setScrollMinY(int minScrollY) {
        this.scrollMinY = minScrollY;
    }

    // 是否在最顶端
    public boolean isAtTop() {
        // This is true only when the layout is at 0, the inner view is at its top, and the last
        // move was not judged horizontal.
        return getScrollY() <= 0 && scrollHelper.isAtTop() && !isHorizontal;
    }

    public ViewPager getChildViewPager() {
        return viewPager;
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * While this is set, dragging toggles the list's pull-to-refresh, and a visible refresh header
     * stops this layout from scrolling up or flinging.
     */
    public void setXListViewToRefresh(XListView xListView){
        this.xListView = xListView;
    }

    /**
     * 设置上拉时是否需要始终滑动并固定顶部
     * @param alwaysStickByScroll
     */
    public void setAlwaysStickByScroll(boolean alwaysStickByScroll) {
        this.alwaysStick = alwaysStickByScroll;
    }

    /**
     * 设置是否开启回弹效果
     * @param enableRebound
     */
    public void setEnableRebound(boolean enableRebound) {
        this.enableRebound = enableRebound;
    }
}
