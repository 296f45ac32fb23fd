/*
 * Shows feedback in two swipeable tabs, the user's own advice and a FAQ, with a tab strip bound to
 * a ViewPager. The launching intent's EXTRA_ACTION_KEY picks the starting tab, and the back icon
 * finishes the activity. initViews must find the views before setupPager links the strip, pager
 * and adapter.
 */
package com.km.video.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.fragment.HelpFragment;
import com.km.video.fragment.UserAdviceFragment;
import com.km.video.base.BaseFragment;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ACTION_KEY = "action_key";
    // 点击了我的反馈
    public static final int ACTION_MY_FEEDBACK = 1;
    // 点击了常见问题
    public static final int ACTION_FAQ = 2;

    private CiPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FeedbackPagerAdapter pagerAdapter;
    private ImageView backButton;

    /**
     * Starting tab request read from the intent in onCreate; stays ACTION_MY_FEEDBACK when the
     * extra is missing.
     */
    private int pendingAction = ACTION_MY_FEEDBACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_feedback);
        pendingAction = getIntent().getIntExtra(EXTRA_ACTION_KEY, ACTION_MY_FEEDBACK);
        initViews();
        bindListeners();
        setupPager();
    }

    private void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The titles array sets the page count through getCount, so its length must match the
        // positions handled in getItem.
        String[] titles = {"我的意见", "常见问题"};
        pagerAdapter = new FeedbackPagerAdapter(fragmentManager, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.notifyDataSetChanged();
        // Only ACTION_MY_FEEDBACK opens page 0; ACTION_FAQ and any other value open page 1.
        if (pendingAction == ACTION_MY_FEEDBACK) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.feedback_tab_strip);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        viewPager = (ViewPager) findViewById(R.id.feedback_viewpager);
        // With a limit of 1 and only two pages, both fragments stay created once the pager has
        // shown one of them.
        viewPager.setOffscreenPageLimit(1);
        // The page-change listener adds nothing beyond the default behaviour.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        backButton = (ImageView) findViewById(R.id.feedback_back_iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private class FeedbackPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles;
        private FragmentManager fragmentManager;

        FeedbackPagerAdapter(FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            this.titles = titles;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 yields UserAdviceFragment and 1 yields HelpFragment; any other position
            // yields null.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserAdviceFragment();
                    break;
                case 1:
                    fragment = new HelpFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        /**
         * 移除frag
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the superclass handles the page, the fragment is also removed in a separate
            // transaction; commitAllowingStateLoss lets that commit run even after the activity's
            // state has been saved.
            super.destroyItem(container, position, object);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove((Fragment) object);
            fragmentTransaction.commitAllowingStateLoss();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
