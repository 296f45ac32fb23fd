/*
 * Sets up a list row that shows a focus banner sized to the screen and records a statistic each
 * time the user starts dragging it. The constructor sizes the banner, attaches a focus adapter
 * tagged with the recommendation tab name and adds the drag listener. bindData stores the entity,
 * passes the row index to the banner and then hands it entity.focus. Calling setFocusPending(true)
 * before the next bindData makes that one bind call banner.resetPosition() before the new data is
 * set.
 */
package com.km.video.headline;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.km.video.R;
import com.km.video.entity.MainEntity;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.BannerView;
import com.km.video.worth.WorthFocusAdapter;

public class MainFocusHolder extends HeadLineHolder {

    public BannerView banner;
    // 焦点图滑动统计事件格式
    private String focusScrollFormat;
    private WorthFocusAdapter bannerAdapter;
    // 为 true 时下一次绑定从第一页开始轮播
    private boolean focusPending = false;

    public MainFocusHolder(Context context, View itemView) {
        super(itemView);
        // The cast requires an Activity context and throws ClassCastException otherwise; textWidth
        // is filled with the full screen width.
        activity = (Activity) context;
        textWidth = ScreenUtils.getScreenWidth(activity);
        focusScrollFormat = context.getResources().getString(R.string.km_statistic_main_focus_scroll);
        banner = (BannerView) itemView.findViewById(R.id.main_grid_banner_vw);
        //左右边距
        int marginLeft = ScreenUtils.dpToPx(activity, 8);
        // Width is screen width minus 8dp on each side, height a third of that: if dpToPx gives 24
        // on a 1080 px screen, the banner is 1032 by 344 (integer division).
        int bannerW = textWidth - marginLeft * 2;
        int bannerH = bannerW / 3;
        // The cast requires the banner's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        params.width = bannerW;
        params.height = bannerH;
        banner.setLayoutParams(params);
        //得到焦点图的adapter
        bannerAdapter = new WorthFocusAdapter(activity);
        bannerAdapter.setTabName(activity.getResources().getString(R.string.main_tab_rec));
        banner.setAdapter(bannerAdapter);
        //banner滑动统计
        banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Only the start of a touch drag reports, so settling, idle and page changes
                    // not begun by a drag send nothing.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (activity != null && !TextUtils.isEmpty(focusScrollFormat)) {
                            String event = String.format(focusScrollFormat,
                                    activity.getResources().getString(R.string.main_tab_rec),
                                    trackTag);
                            sendStat("click", event);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void bindData(MainEntity entity, int index) {
        // A null entity leaves the previous binding in place.
        if (entity == null) return;
        this.entity = entity;
        banner.setPosition(index);
        if (focusPending) {
            // The flag is cleared first, so only one bind resets the position per
            // setFocusPending(true).
            focusPending = false;
            banner.resetPosition();
        }
        banner.setData(entity.focus);
    }

    public void setFocusPending(boolean focusPending) {
        this.focusPending = focusPending;
    }
}
