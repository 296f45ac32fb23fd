/*
 * Builds the focus banner block: it inflates the layout, attaches a WorthFocusAdapter to the
 * BannerView inside it, sizes the banner from the screen width and listens to its page changes.
 * Callers place the view from getRootView, feed entries through setData and start or stop auto
 * scrolling. A tracking event with the tab name and category is sent each time the banner enters
 * the dragging state.
 */
package com.km.video.worth;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.worth.WorthFocusEntity;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.BannerView;

import java.util.List;

public class WorthFocusController implements ViewPager.OnPageChangeListener {

    private Context context = null;
    private View rootView = null;
    private BannerView bannerView = null;
    private WorthFocusAdapter adapter = null;
    private String category = "";
    private String scrollEventFormat = "";

    /**
     * initView has to run before initListeners because the listener is attached to the banner view
     * that initView looks up.
     */
    public WorthFocusController(Context context, String category) {
        this.context = context;
        this.category = category;
        initView();
        initListeners();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.ys_custom_main_grid_focus, null);
        // A fixed id lets callers find or compare this block through getRootViewId.
        rootView.setId(R.id.main_worth_focus_rootview);
        scrollEventFormat = context.getResources().getString(R.string.km_statistic_main_focus_scroll);

        bannerView = (BannerView) rootView.findViewById(R.id.main_grid_banner_vw);
        adapter = new WorthFocusAdapter(context);
        // The category given here is the one the adapter's click handlers will report.
        adapter.setCategory2(category);
        adapter.setTabName(context.getResources().getString(R.string.main_tab_worth));
        bannerView.setAdapter(adapter);
        scrollEventFormat = context.getResources().getString(R.string.km_statistic_main_focus_scroll);

        // 宽度为屏幕宽度减去左右边距，高度为宽度的三分之一
        int leftRightMargin = ScreenUtils.dpToPx(context, 8);
        // Example: a 1080 px wide screen at density 3 gives 8 dp = 24 px, so the width is 1080 -
        // 48 = 1032 px and the height is 1032 / 3 = 344 px; integer division drops any remainder.
        int displayWidth = ScreenUtils.getScreenWidth(context) - leftRightMargin * 2;
        int mViewpagerBannerHeight = displayWidth / 3;
        // The cast requires the banner's parent in this layout to be a FrameLayout; any other
        // parent type would throw a ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        params.width = displayWidth;
        params.height = mViewpagerBannerHeight;
        bannerView.setLayoutParams(params);
    }

    private void initListeners() {
        bannerView.addOnPageChangeListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    public int getRootViewId(){
        return rootView.getId();
    }


    public void setVisibility(int visibility) {
        if(rootView != null){
            rootView.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        if(rootView != null){
            return rootView.getVisibility();
        }
        // Reports GONE when there is no root view, so callers treat the block as hidden.
        return View.GONE;
    }

    public void setData(List<WorthFocusEntity> items) {
        bannerView.setData(items);
    }

    public void startAutoScroll() {
        bannerView.startAutoScroll();
    }

    public void stopAutoScroll() {
        bannerView.stopAutoScroll();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the start of a drag sends an event, so each drag is counted once; settling and idle
        // states send nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // The format receives the tab name first and the category second, in the same
                // order the adapter's click label uses.
                String label = String.format(scrollEventFormat,
                        context.getResources().getString(R.string.main_tab_worth),
                        category);
                EventTracker
                        .clickEvent()
                        .setCategory(category)// 所属频道
                        .setEvent(label)// 事件
                        .send();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
            case ViewPager.SCROLL_STATE_IDLE:
            default:
                break;

        }
    }
}
