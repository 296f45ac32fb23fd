/*
 * Shows a looping banner: a ViewPager fills a FrameLayout, with a row of indicator dots over its
 * bottom edge. setData records the real page count, rebuilds the dots, loads the adapter and jumps
 * to a remembered page. A main-looper handler then advances one item every three seconds, until a
 * drag, a detach or single-page data stops it. Page selections are remembered per key set through
 * setPosition, so setting data again resumes where that key left off.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.km.video.adapter.RecyclerPagerAdapter;
import com.km.video.R;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 轮播图
 */
public class BannerView extends FrameLayout {
    private static final String TAG = "bannerView";

    private static final int MSG_SCROLL = 1000;

    // 自动滚动的时间间隔
    private static final long SCROLL_DELAY_MS = 3000;

    /**
     * 底部指示器的底部间距
     */
    private int indicatorBottomMargin;

    /**
     * 指示器图标资源ID
     */
    private int indicatorResId;

    /**
     * 指示器控件四周的间距
     */
    private int indicatorSpacing;

    /**
     * 实际轮播图数量
     */
    private int pageCount;

    /**
     * Key into positionMap chosen by the caller; each key remembers its own last selected page.
     */
    private int position;

    /**
     * Maps a position key to the last selected page index in 0..pageCount-1, read by getCurrent.
     */
    private SparseArray<Integer> positionMap;

    private Context context;
    /**
     * 是否自动滚动中
     */
    private boolean autoScrolling = false;

    /**
     * 手势拖动中
     */
    private boolean userDragging = false;

    private ViewPager viewPager = null;

    private AutoScrollHandler autoScrollHandler = null;

    private LinearLayout indicatorLayout = null;

    private RecyclerPagerAdapter adapter;

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.position = 0;
        positionMap = new SparseArray<>();
        init(context, attrs);
    }

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        // The default bottom margin of 8 is in pixels, since getDimensionPixelSize returns its
        // default unconverted.
        indicatorBottomMargin = typedArray.getDimensionPixelSize(R.styleable.BannerIndicator_pointBottomMargin, 8);
        indicatorResId = typedArray.getResourceId(R.styleable.BannerIndicator_pointRes, R.drawable.ys_worth_focus_dot_selector);
        typedArray.recycle();

        //设置小圆点之间的间距
        indicatorSpacing = ScreenUtils.dpToPx(this.context, 3);

        initViewPager();
        initIndicator();
        addView(viewPager);
        addView(indicatorLayout);
    }
    private void initIndicator() {
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayoutParams.bottomMargin = indicatorBottomMargin;
        indicatorLayout.setLayoutParams(indicatorLayoutParams);
    }
    private void initViewPager() {
        viewPager = new ViewPager(getContext());
        LayoutParams viewPagerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerLayoutParams);

        // Swaps ViewPager's private mScroller, through reflection, for a FixedDurationScroller
        // that uses ViewPager's own interpolator, so every page change animates for 500 ms. If a
        // field lookup fails, the exception is printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            FixedDurationScroller scroller = new FixedDurationScroller(context,
                    (Interpolator) sInterpolator.get(null));
            mScroller.set(viewPager, scroller);
            scroller.setDuration(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // Stores the page within the real data (mod pageCount), which needs pageCount to
                // be non-zero, as setData sets it.
                positionMap.put(BannerView.this.position, position % pageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // A drag halts auto-scroll; when the finger lifts and the pager starts
                    // settling, scrolling restarts with a full three-second delay.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        userDragging = true;
                        stopAutoScroll();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        if (userDragging) {
                            userDragging = false;
                            startAutoScroll();
                        }
                        break;
                }
            }
        });
    }



    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * Set this before setData, which calls replaceItems on the adapter only when one is present.
     */
    public void setAdapter(RecyclerPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
    }

    /**
     * 为了整页循环滚动
     */
    public void setData(List data) {
        if (data == null || data.size() == 0) {
            return;
        }
        pageCount = data.size();
        // Dots are rebuilt only when the count changes. With a single page they are removed and
        // auto-scroll is halted, and the startAutoScroll call below then does nothing.
        if (indicatorLayout.getChildCount() != pageCount) {
            if (pageCount > 1) {
                addIndicators(data.size());
            } else {
                indicatorLayout.removeAllViews();
                stopAutoScroll();
            }
        }
        if (adapter != null) {
            adapter.replaceItems(data);
        }
        // Jumps without animation to the next item whose page matches the one remembered for the
        // current key.
        viewPager.setCurrentItem(getCurrent(), false);
        updateIndicator();
        startAutoScroll();
    }

    public void setPosition(int position){
        this.position = position;
    }

    /**
     * 忘掉当前位置记住的页，下次 setData 从第一页开始
     */
    public void resetPosition() {
        // After this, getCurrent finds no entry and treats the remembered page as 0.
        positionMap.remove(position);
    }

    /**
     * 根据轮播图个数创建底部指示器导航
     *
     * @param count 图片个数
     */
    private void addIndicators(int count) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            // One dot per page, each with indicatorSpacing on all sides; only the first starts
            // selected until updateIndicator runs.
            ImageView indicatorView = new ImageView(context.getApplicationContext());
            indicatorView.setImageResource(indicatorResId);
            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorLayoutParams.setMargins(indicatorSpacing, indicatorSpacing, indicatorSpacing, indicatorSpacing);
            indicatorLayout.addView(indicatorView, indicatorLayoutParams);
            //初始化指示器的第一个位置为选中状态
            if (i == 0) indicatorView.setSelected(true);
        }
    }

    /**
     * 开始自动滚动
     **/
    public void startAutoScroll() {
        // Auto-scroll needs more than one page; any pending scroll message is removed first, so
        // repeated calls never queue two.
        if (pageCount > 1) {
            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this);
            }
            autoScrollHandler.removeMessages(MSG_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
            autoScrolling = true;
        }
    }

    /**
     * 终止自动滚动
     */
    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_SCROLL);
            // Clears every pending message and callback on the handler.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        autoScrolling = false;
    }

    /**
     * 固定时长的 Scroller，反射注入 ViewPager.mScroller，让翻页动画时长一致
     */
    private static class FixedDurationScroller extends Scroller {
        /**
         * Used for every scroll whatever duration ViewPager passes, because both startScroll
         * overloads forward this value.
         */
        private int duration = 500;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    private static class AutoScrollHandler extends Handler {

        /**
         * Held weakly so a pending message does not keep a detached BannerView alive.
         */
        private WeakReference<BannerView> viewRef = null;

        public AutoScrollHandler(BannerView slidingPages) {
            // Bound to the main looper, so page changes run on the UI thread whichever thread
            // started scrolling.
            super(Looper.getMainLooper());
            viewRef = new WeakReference<BannerView>(slidingPages);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef != null) {
                BannerView slidingPages = viewRef.get();
                if (slidingPages != null && slidingPages.viewPager != null &&
                        slidingPages.viewPager.getAdapter() != null &&
                        slidingPages.viewPager.getAdapter().getCount() > 0) {
                    // Advances one item and re-posts itself every three seconds; it stops posting
                    // once the view is gone or the adapter is empty.
                    int curItem = slidingPages.viewPager.getCurrentItem() + 1;
                    slidingPages.viewPager.setCurrentItem(curItem);
                    sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                }
            }
        }
    }

    /**
     * 根据当前页更新指示器的选中状态
     */
    private void updateIndicator() {
        if (pageCount < 0) {
            return;
        } else {
            int index = viewPager.getCurrentItem();
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                // Selects the dot for the current item's page; e.g. item 12 with 5 pages selects
                // dot 2.
                if (i == (index % pageCount)) {
                    indicatorLayout.getChildAt(i).setSelected(true);
                } else {
                    indicatorLayout.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.info(TAG, "onAttachedToWindow");
        // Restarts only if auto-scroll was started at least once before, since startAutoScroll
        // creates the handler lazily.
        if (autoScrollHandler != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.info(TAG, "onDetachedFromWindow");
        // 暂停自动滚动
        stopAutoScroll();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Temporary detach also pauses auto-scroll; onFinishTemporaryDetach restarts it under the
        // same condition as attaching.
        stopAutoScroll();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (autoScrollHandler != null) {
            startAutoScroll();
        }
    }
    /**
     * Returns the first item at or after the current one whose index mod pageCount equals the
     * remembered page, which is 0 if none is stored. Example with 5 pages at item 12 (page 2):
     * remembered 4 gives 12 - 2 + 4 = 14; remembered 1 gives 5 * (12 / 5 + 1) + 1 = 16.
     */
    public int getCurrent(){
        int position = viewPager.getCurrentItem();
        Integer integer = positionMap.get(this.position);
        if(integer == null)
            integer = 0;
        int back = 0;
        if(position % pageCount <= integer){
            back = (position - position % pageCount) + integer;
        }else{
            back = (pageCount * (position / pageCount + 1)) + integer;
        }
        return back;
    }
}
