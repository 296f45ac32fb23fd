/*
 * A container that lets a vertical drag resize a bound header view between a minimum and a maximum
 * height, and leaves other drags to the bound ListView. onInterceptTouchEvent tracks the direction
 * of each move and decides, for touches below the header, whether this layout takes over, for
 * example when the header must collapse from full height or grow from its minimum while the list
 * is at its top. Once it intercepts, onTouchEvent resizes the header on each move and, on release,
 * animates it to the limit that matches the last direction; the list's idle callback triggers the
 * same settle. Callers must call bindScrollView, setHeightRange and setEnableGesture(true) before
 * touches arrive, because the gesture detector is created only in bindScrollView and both limits
 * start at 0.
 */
package com.km.video.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

public class GestureLayout extends RelativeLayout {
    private String TAG = "GestureLayout";

    /**
     * Null until bindScrollView; onInterceptTouchEvent passes it every event.
     */
    GestureDetector gestureDetector;

    // 伸展最大高度
    private int maxHeight = 0;
    // 伸展最小高度
    private int minHeight = 0;
    private int screenWidth = 0;
    // 是否启用手势
    private boolean enableGesture = false;

    // 手指滑动距离与下拉组件距离比
    private static final float DRAG_RATIO = 1.8f;
    // 滑动上一次结束Y点
    private float lastTouchY = -1;
    // 下拉组件
    private View contentView;
    // ListView
    private ListView listView;
    // 向下拉动
     boolean isPull = true;
    // 水平滑动
     boolean isHorScroll = true;
    // 竖直滑动
     boolean isVerticalMove = true;
    // 是否需要拦截
     boolean isIntercepting = false;
    // 按下点X
     int downX = 0;
    // 按下点Y
     int downY = 0;
    // 动画
     ValueAnimator animator;
    /**
     * Marks a drag that still needs settling. It is set when interception starts or when
     * moveContent lands strictly between the limits, and read on release. Each animation frame
     * clears it, and so does reaching a limit.
     */
    boolean isAnimating = false;

    public GestureLayout(Context context) {
        super(context);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    /**
     * Stores the header and the list, builds the detector that records the overall drag direction,
     * and takes over the list's OnScrollListener, replacing any listener set on it before.
     */
    public void bindScrollView(View view, ListView listView1) {
        contentView = view;
        listView = listView1;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 is the gesture's down event, so these flags cover the whole drag since
                // touch-down; the per-move check in onInterceptTouchEvent then overwrites
                // isHorScroll right after.
                if (e2 != null && e1 != null) {
                    isPull = (e2.getY() - e1.getY()) > 0;
                    isHorScroll = Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX());
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap ends any interception, so the next touch starts undecided.
                isIntercepting = false;
                resetDirection();
                return false;
            }
        });

        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Clearing isHorScroll lets the next onTouchEvent resize the header again.
     */
    public void resetDirection() {
        // 重置方向
        isHorScroll = false;
        isVerticalMove = false;
    }

    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state 0 is AbsListView.SCROLL_STATE_IDLE. When the list stops at its top, the
        // header animates to full height if the last drag pulled down, and otherwise to its
        // minimum.
        if (enableGesture && scrollState == 0 && !ViewCompat.canScrollVertically(view, -1)) {
            resetTopHeight(isPull);
            // isPull is cleared after the animation starts, so the next settle collapses the
            // header unless a new move sets the flag again.
            isPull = false;
            resetDirection();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only vertical drags are handled; for horizontal ones the method returns false and leaves
        // the event unconsumed.
        if (enableGesture && !isHorScroll) {
            // -1 marks that there is no previous point, so the first event after a release gives a
            // zero delta instead of a jump from an old position.
            if (lastTouchY == -1) {
                lastTouchY = event.getY();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float delY = event.getY() - lastTouchY;
                    lastTouchY = event.getY();
                    if (delY > 0) {
                        isPull = true;
                    } else if (delY < 0) {
                        isPull = false;
                    }
                    LogUtils.i(TAG, "isTouch  : action move isCanMove " + isAnimating + " isHorScroll: " + isHorScroll);
                    if (!isHorScroll) {
                       // Finger travel is divided by DRAG_RATIO: an 18 px move changes the header
                       // by 10 px.
                       moveContent(delY / DRAG_RATIO);
                       }else{
                        return result;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    lastTouchY = -1;
                    LogUtils.i(TAG, "isTouch  : action up  isCanMove : " + isAnimating + " isHorScroll: "  + isHorScroll);
                    // The header settles only when the drag stopped between the limits; if
                    // moveContent clamped to a limit, isAnimating is already false and the header
                    // stays where it is.
                    if (isAnimating && !isHorScroll) {
                        resetTopHeight(isPull);
                    }
                    resetDirection();
                    downY = 0;
                    downX = 0;
                    break;
            }
            // Consuming each handled event keeps the rest of the gesture coming to this view.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event != null) {
            gestureDetector.onTouchEvent(event);
            int X = (int) event.getX();
            int Y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = X;
                    downY = Y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // downX and downY are overwritten at the end of each move, so these deltas
                    // cover only the step since the previous event, not the distance since
                    // touch-down.
                    int deltaX = X - downX;
                    int deltaY = Y - downY;
                    LogUtils.d(TAG, "deltaX : " + Math.abs(deltaX) + "  deltaY: " + Math.abs(deltaY));
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        isHorScroll = true;
                    } else {
                        isHorScroll = false;
                        // Equal deltas, such as a move with no travel, leave isVerticalMove false
                        // and block interception for that event.
                        isVerticalMove = Math.abs(deltaX) < Math.abs(deltaY);
                        isPull = deltaY > 0;
                    }
                    LogUtils.d(TAG, "ACTION_MOVE isPull : " + isPull + "  isHorScroll: " + isHorScroll);
                    downX = X;
                    downY = Y;
                    break;
                // A lift ends the gesture: the state is cleared and nothing is intercepted.
                case MotionEvent.ACTION_UP:
                    downY = 0;
                    downX = 0;
                    resetDirection();
                    isPull = false;
                    return result;

            }
            LogUtils.d(TAG, "isTouch isPull : " + isPull + "  isHorScroll: " + isHorScroll + " inCanScroll: " + ViewCompat.canScrollVertically(listView, -1));
            // Only touches below the header's current height count, and only for enabled, vertical
            // gestures.
            if (contentView != null && event.getY() > contentView.getHeight() && enableGesture && !isHorScroll && isVerticalMove) {
                // An upward move at full height is taken even while the list can still scroll, so
                // the header collapses before the list scrolls.
                if (!isPull && contentView.getHeight() == maxHeight) {
                    // 上滑且已处于最大高度
                    isIntercepting = true;
                } else if (listView != null && !ViewCompat.canScrollVertically(listView, -1)) {
                    // ListView 内容已在最上层
                    if (isPull && contentView.getHeight() == minHeight) {
                        // 在最小高度时下拉
                        isIntercepting = true;
                        LogUtils.d(TAG, " 111111111  isTouch : " + isIntercepting);
                    }  else if ( !isPull && contentView.getHeight() == maxHeight) {
                        // 在最大高度时上滑
                        isIntercepting = true;
                        LogUtils.d(TAG, " 222222222  isTouch : " + isIntercepting);
                    }else {
                        // Between the limits, a running settle animation is cancelled and the drag
                        // is taken, so the finger controls the height again; with no animation
                        // running, the list keeps the event.
                        if(animator!= null){
                            if(animator.isRunning()){
                                isIntercepting = true;
                                animator.cancel();
                                LogUtils.d(TAG, " 5555555555  isTouch : " + isIntercepting);
                            }else {
                                isIntercepting = false;
                                LogUtils.d(TAG, " 6666666666  isTouch : " + isIntercepting);
                            }

                        }else{
                            isIntercepting = false;
                            LogUtils.d(TAG, " 333333333  isTouch : " + isIntercepting);
                        }
                    }
                }else {
                    isIntercepting = false;
                    LogUtils.d(TAG, " 44444444444  isTouch : " + isIntercepting);
                }
                // Marks the drag as needing a settle when onTouchEvent sees the release.
                if(isIntercepting){
                    isAnimating = true;
                }
                result = isIntercepting;
            }
        }
        return result;
    }

    /**
     * 重置伸展高度
     *
     * @param increase true 伸展到最大高度 false 收缩到最小高度
     */
    public void resetTopHeight(boolean increase) {
        isPull = increase;
        // The animation starts from the height stored in the header's layout params, not from its
        // measured height.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        int height = increase ? maxHeight : minHeight;
        LogUtils.i(TAG, "isTouch: resetTopHeight isPull : " + isPull);
        // Cancelling the previous animator stops two animations from writing the height at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(params.height, height);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                params.height = height;
                contentView.setLayoutParams(params);
                contentView.requestLayout();
                // Each frame clears isAnimating, so a release during the animation starts no
                // second settle unless a new interception sets the flag again.
                isAnimating = false;
            }
        });
        // 300 ms with deceleration: the height moves quickly at first and slows into the target.
        animator.setDuration(300);
        animator.start();

    }

    // 设置最大最小伸展高度
    public void setHeightRange(int max, int min) {
        // Max is capped at two thirds of the screen height from ScreenUtils, with the integer
        // division done first: a 1920 px screen gives 1920 / 3 * 2 = 1280, so a max of 1500
        // becomes 1280 while 1000 is kept.
        screenWidth = ScreenUtils.getScreenHeight(getContext());
        maxHeight = max > screenWidth / 3 * 2 ? screenWidth / 3 * 2 : max;
        minHeight = min;
    }

    private boolean moveContent(float dY) {
        final RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        // Example with min 200 and max 600: a height of 590 plus dY 20 gives 610, which is clamped
        // to 600 with isAnimating false, so a release leaves it at full height; 400 plus 20 gives
        // 420 with isAnimating true, so a release animates to a limit.
        int height = (int) (layoutParams.height + dY);
        if (height > maxHeight) {
            height = maxHeight;
            isAnimating = false;
        } else if (height < minHeight) {
            height = minHeight;
            isAnimating = false;
        } else {
            isAnimating = true;
        }

        if (dY > 0) {
            if (ViewCompat.canScrollVertically(GestureLayout.this, -1) && minHeight != maxHeight && height <= maxHeight) {
            }
        } else if (dY < 0 && ViewCompat.canScrollVertically(GestureLayout.this, 1) && maxHeight != minHeight && height > minHeight && height <= maxHeight) {
        }
        // Setting the params back triggers a new layout pass at the new height.
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);

        return isAnimating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
