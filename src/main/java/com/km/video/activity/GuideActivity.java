/*
 * Runs the full-screen first-launch guide: a four-page ViewPager with a row of dots. The
 * background colour is blended between adjacent page colours as the user swipes. onCreate builds
 * the dots and reports that page 0 was shown. onPageScrolled recolours the root, and
 * onPageSelected moves the dots and reports each page shown. The back key is consumed so the guide
 * cannot be left that way.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.adapter.GuidePagerAdapter;
import com.km.video.statistic.StatisticReporter;
import com.km.video.analytics.EventTracker;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.ColorGradient;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private RelativeLayout rootLayout;
    private LinearLayout dotContainer;
    private ViewPager viewPager;
    private GuidePagerAdapter guidePagerAdapter;
    /**
     * Equal to the length of backgroundColors, so each page has one dot and one colour.
     */
    private static final int dotCount = 4;
    private ColorGradient colorBlender;

    // 4种渐变色背景
    private final int[] backgroundColors = new int[]{
            R.color.color_1c306f, R.color.color_5f2a96,
            R.color.color_01a786, R.color.color_ffc11b
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setShowStatusBar(false);
        overridePendingTransition(R.anim.ys_fade_in, R.anim.ys_fade_out);
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is only added when ImmersiveUtils.isApiAtLeast23 is true.
        if (ImmersiveUtils.isApiAtLeast23()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.ys_activity_guide);
        colorBlender = new ColorGradient();
        initViews();
        addDots(dotCount);
        // 引导页显示第一页时发送
        EventTracker.showEvent().setEvent(getString(R.string.km_statistic_guide_show, String.valueOf(0)));
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.guide_root);
        dotContainer = (LinearLayout) findViewById(R.id.guide_dot_ll);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        guidePagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(guidePagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    // 根据页面数量, 添加导航点
    private void addDots(int dotCount) {
        dotContainer.removeAllViews();
        for (int index = 0; index < dotCount; index++) {
            int margin = ScreenUtils.dpToPx(this, 7);
            ImageView dotView = new ImageView(this);
            dotView.setImageResource(R.mipmap.guide_dot_right);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(margin, 0, margin, 0);
            dotContainer.addView(dotView, layoutParams);
            if (index == 0) {
                dotView.setImageResource(R.mipmap.guide_dot_on);
            }
        }
    }

    // 更新导航点状态
    private void updateDots(int position) {
        int childCount = dotContainer.getChildCount();
        if (childCount == 0)
            return;
        int postion = position % childCount;
        for (int index = 0; index < childCount; index++) {
            ImageView imageView = (ImageView) dotContainer.getChildAt(index);
            if (index < postion) {
                imageView.setImageResource(R.mipmap.guide_dot_left);
            } else if (index == postion) {
                imageView.setImageResource(R.mipmap.guide_dot_on);
            } else {
                imageView.setImageResource(R.mipmap.guide_dot_right);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        colorBlender.setStartColor(getResources().getColor(backgroundColors[position % backgroundColors.length]))
                .setEndColor(getResources().getColor(backgroundColors[(position + 1) % backgroundColors.length]))
                .setFraction(positionOffset);
        rootLayout.setBackgroundColor(colorBlender.getCurrentColor());
    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
        StatisticReporter.recordGuideVisit(this, String.valueOf(position));
        // 引导页每次显示时发送
        EventTracker.showEvent().setEvent(getString(R.string.km_statistic_guide_show, String.valueOf(position)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, which consumes it. Other keys return false without
        // calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
