/*
 * Lets the user drag an activity's whole content to the right and release to close it.
 * attachToActivity wraps the window's content in this layout; onInterceptTouchEvent takes mostly
 * horizontal drags unless the scroll child can still scroll, and onTouchEvent moves the content
 * through negative scrollX. On release a Scroller animates the content back to 0 or out past its
 * full width, and computeScroll finishes the activity once it is fully off screen, so
 * attachToActivity must run before a swipe can end. A shadow just left of the content moves with
 * it.
 */
package com.km.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.km.video.R;
import com.km.video.utils.LogUtils;

public class SwipeBackLayout extends FrameLayout {

    private static final int SHADOW_WIDTH_DP = 16;

    private Activity activity;
    private Scroller scroller;

    private Drawable shadowDrawable;
    private int shadowWidth;

    /**
     * downX and downY come from the intercepted down and anchor the slop test; lastX and lastY
     * hold the previous event for per-move deltas.
     */
    private int downX, downY, lastX, lastY;

    private VelocityTracker velocityTracker;

    /**
     * xVelocity keeps its sign, positive for rightward movement, while yVelocity is stored as an
     * absolute value.
     */
    private float xVelocity, yVelocity;

    private boolean dragging = false;
    private boolean canSwipeBack = true;

    /**
     * Set when a release starts the closing animation; after that, moves and releases are ignored,
     * and nothing in this class clears it.
     */
    private boolean finishing = false;

    private View scrollChild;

    public void setScrollChild(View v) {
        scrollChild = v;
    }

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        shadowDrawable = getResources().getDrawable(R.drawable.left_shadow);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Density is multiplied before the cast to int, so 1.5 gives 24 px and 2.75 gives 44 px.
        shadowWidth = (int) (dm.density * SHADOW_WIDTH_DP);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;

        // The decor view's first child moves into this layout, which takes its place at index 0,
        // so everything under it scrolls together.
        ViewGroup container = (ViewGroup) this.activity.getWindow().getDecorView();
        View targetChild = container.getChildAt(0);
        container.removeView(targetChild);
        this.addView(targetChild);
        container.addView(this, 0);

    }

    public void setCanSwipeBack(boolean can) {
        this.canSwipeBack = can;
        // Disabling also snaps the content back to 0 at once, without animation.
        if (!this.canSwipeBack)
            this.scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipeBack)
            return false;
        boolean isConsumed = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // lastX is seeded here because, once interception starts on a move, onTouchEvent
                // never sees this down.
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The deltas are measured from the first touch, so a slow drag also passes the slop.
                int deltaX = x - downX;
                int deltaY = y - downY;
                // A drag counts only when mostly horizontal and beyond 10 px: from a down at (100,
                // 300), a move to (115, 305) passes with 15 against 5.
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 10) {
                    if (scrollChild != null) {
                        int location[] = new int[2];
// 获取view距离整个屏幕左上角的距离
                        scrollChild.getLocationOnScreen(location);
                        // Inside the scroll child's vertical span, the swipe is taken only for a
                        // rightward drag when the child cannot scroll further left; outside that
                        // span it is always taken.
                        if (y >= location[1] && y <= location[1] + scrollChild.getHeight()) {
                            if (canScrollLeft() || deltaX < 0) {
                                isConsumed = false;
                            } else {
                                isConsumed = true;
                            }
                        } else {
                            isConsumed = true;
                        }
                    } else {
                        if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                            isConsumed = false;
                        } else {
                            isConsumed = true;
                        }
                    }
                } else {
                    isConsumed = false;
                }
                break;
        }
        return isConsumed;
    }

    public void setScrollChildFromGroup(ViewGroup vg) {
        // The group itself is the fallback; only direct children are checked, and the first list,
        // scroll, pager or web view wins.
        scrollChild = vg;
        if (vg.getChildCount() > 0) {
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof AbsListView
                        || child instanceof ScrollView
                        || child instanceof ViewPager
                        || child instanceof WebView) {
                    scrollChild = child;
                    break;
                }
            }
        }
    }

    private boolean canScrollLeft() {
        // With no scroll child, left counts as scrollable and right does not.
        return scrollChild != null ? ViewCompat.canScrollHorizontally(scrollChild, -1) : true;
    }

    private boolean canScrollRight() {
        return scrollChild != null ? ViewCompat.canScrollHorizontally(scrollChild, 1) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        // Interception starts mid-gesture, so the first event seen here is usually a move, and the
        // tracker is created then.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (finishing)
                    return true;
                int deltaX = currentX - lastX;
                int deltaY = currentY - lastY;
                // Once set, dragging stays on until UP or CANCEL.
                if (!dragging && Math.abs(deltaX) > Math.abs(deltaY)) {
                    dragging = true;
                }
                LogUtils.d("gex", "getScrollX() : " + getScrollX() + " isConsumed: " + dragging);
                // Let a horizontally scrollable ViewPager handle the drag itself
                if (Math.abs(getScrollX()) == 0 && scrollChild != null && scrollChild instanceof ViewPager
                        && event.getY() >= scrollChild.getTop()
                        && (canScrollLeft() && deltaX > 0 || canScrollRight() && deltaX < 0)) {
                    // Applies only while the content is unshifted and the touch is below the
                    // pager's top: a rightward move with room to scroll left, or a leftward one
                    // with room to scroll right, is left to the pager.
                    dragging = false;
                }
                LogUtils.i("gex", "getScrollX() : " + getScrollX() + " isConsumed " + dragging);
                if (dragging) {
                    // The sign is flipped into scroll units, and scrollX is kept at or below 0: at
                    // scrollX -50, a finger moving right by 20 gives -70, while moving left by 80
                    // would give 30, so it snaps to 0.
                    deltaX = lastX - (int) event.getX();
                    if (getScrollX() + deltaX >= 0) {
                        scrollTo(0, 0);
                    } else
                        scrollBy(deltaX, 0);
                }
                lastX = currentX;
                lastY = currentY;
                velocityTracker.addMovement(event);
                // 1000 makes the velocities pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                xVelocity = velocityTracker.getXVelocity();
                yVelocity = Math.abs(velocityTracker.getYVelocity());
                break;
            case MotionEvent.ACTION_UP:

                if (finishing)
                    return true;
                if (dragging) {
                    // Closes past a third of the width (360 px at width 1080), or on a rightward
                    // fling faster than 2000 px/s that outpaces the vertical speed; the velocities
                    // come from the last move.
                    if (-getScrollX() > getWidth() / 3 || (xVelocity > 0 && xVelocity > yVelocity && xVelocity > 2000)) {
                        LogUtils.d("xyc", "finish is true");
                        finishing = true;
                        scrollOut();
                    } else {
                        scrollBack();
                    }
                } else {
                    scrollBack();
                }
                dragging = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!finishing)
                    scrollBack();
                dragging = false;
                recycleVelocityTracker();
                break;
        }
        // Always true, so this layout keeps receiving the rest of the gesture.
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void scrollBack() {
        int startX = getScrollX();
        int dx = (-getScrollX());
        scroller.startScroll(startX, 0, dx, 0, 300);
        invalidate();
    }

    private void scrollOut() {
        int startX = getScrollX();
        // Animates to -width over 300 ms: scrollX -400 with width 1080 gives dx -680.
        int dx = (-getScrollX()) - getWidth();
        scroller.startScroll(startX, 0, dx, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and postInvalidate schedules
        // the next; after it ends, content that is fully off screen finishes the activity.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (-getScrollX() >= getWidth()) {
            activity.finish();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            // Drawn after the children so the shadow lies on top; any exception during drawing is
            // printed rather than thrown.
            drawShadow(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawShadow(Canvas canvas) {
        shadowDrawable.setBounds(0, 0, shadowWidth, getHeight());
        canvas.save();
        // Shifted left by its own width so it sits just outside content x 0; the canvas already
        // carries the scroll offset, so the shadow follows the content edge.
        canvas.translate(-shadowWidth, 0);
        shadowDrawable.draw(canvas);
        canvas.restore();
    }
}
