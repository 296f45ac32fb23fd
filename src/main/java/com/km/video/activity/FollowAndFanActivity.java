/*
 * A screen with a tab strip over a ViewPager that holds a single follow-list page. initViews wires
 * the back button, styles the tab strip and sets up the pager. initPager then builds
 * TabPagerAdapter from one title and links the strip to the pager. TabPagerAdapter creates a
 * FollowFansFragment for position 0 and returns null for any other position, so the titles array
 * must not outgrow the cases in getItem.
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

import com.km.video.R;
import com.km.video.fragment.FollowFansFragment;
import com.km.video.widget.CiPagerSlidingTabStrip;

/**
 *    关注与粉丝界面
 */
public class FollowAndFanActivity extends BaseActivity implements View.OnClickListener {
    private CiPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_follow_fan_activity);
        initViews();
        onInitDone();
        initPager();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_18));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps at most one neighbouring page attached on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            // The override only calls the default implementation.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    private void onInitDone() {
    }

    private void initPager() {
        TabPagerAdapter adapter = null;
        FragmentManager fm = getSupportFragmentManager();
        // The tab count equals this array's length; each title needs a matching case in getItem.
        String [] titles = {getString(R.string.my_follow)};
        adapter = new TabPagerAdapter(fm, titles);
        viewPager.setAdapter(adapter);
        // Links the strip to the pager once its adapter is in place, then asks the strip to
        // refresh its tabs.
        tabStrip.setViewPager(viewPager);
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private String [] titles;
        /**
         * Kept so that destroyItem can remove destroyed fragments itself.
         */
        private FragmentManager fragmentManager;

        TabPagerAdapter(FragmentManager fm, String [] titles) {
            super(fm);
            this.titles = titles;
            this.fragmentManager = fm;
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
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FollowFansFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After the state adapter's own handling, the fragment is removed again in a separate
            // transaction. commitAllowingStateLoss does not throw if the activity state was
            // already saved.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove((Fragment) object);
            ft.commitAllowingStateLoss();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are destroyed and rebuilt through getItem.
            return POSITION_NONE;
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
