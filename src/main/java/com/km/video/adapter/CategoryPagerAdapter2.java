/*
 * Supplies one fragment per channel to a ViewPager: a web fragment for H5 channels,
 * MainListFragment for the recommend channel when category mode is on, and MainListFragment2 for
 * every other channel. Each new fragment receives the shared sticky header layout and is stored by
 * position in a cache, which dispatchOffset later walks to push header offsets to every cached
 * page. setPrimaryItem records the visible fragment so refreshCurrent and notifyPrimaryVisible can
 * act on it. The list mode is decided once, in the constructor, from stored preferences, and is
 * also written to the event tracker's user mode.
 */
package com.km.video.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.analytics.EventTracker;
import com.km.video.constants.ChannelCodes;
import com.km.video.entity.CategoryEntity;
import com.km.video.fragment.CommentWebFragment;
import com.km.video.fragment.MainListFragment;
import com.km.video.fragment.MainListFragment2;
import com.km.video.helper.AppPrefs;
import com.km.video.utils.LogUtils;
import com.km.video.widget.stick.KmStickHeaderLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 页面切换适配器
 */
public class CategoryPagerAdapter2 extends FragmentStatePagerAdapter {

    /**
     * Filled by copying the caller's elements, so later changes to the caller's own list do not
     * reach the adapter.
     */
    private List<CategoryEntity> categories = new ArrayList<>();
    /**
     * Set by setPrimaryItem, and null until the pager first shows a page; destroyItem resets it to
     * null.
     */
    private Fragment primaryFragment = null;
    /**
     * A fresh transaction is begun in every getItem call and is consumed only by destroyItem,
     * which sets this back to null after committing it.
     */
    private FragmentTransaction transaction = null;
    private KmStickHeaderLayout headerLayout = null;
    /**
     * Maps a position to the fragment most recently created for it; an entry is overwritten when
     * getItem runs again for that position and is never removed here, so it can still hold
     * fragments whose pages were destroyed.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();
    private FragmentManager fragmentManager;
    /**
     * 是否使用category列表
     */
    private boolean useCategoryFragment = true;

    public CategoryPagerAdapter2(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        // Resolved once per adapter instance; preference changes made later take effect only in a
        // newly created adapter.
        useCategoryFragment = resolveCategoryMode();
        EventTracker.userMode = useCategoryFragment ? "2" : "1";
    }

    /**
     * 设置频道
     *
     * @param categories 频道集合
     */
    public void setCategories(List<CategoryEntity> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        // Because getItemPosition always returns POSITION_NONE, this notification makes the pager
        // rebuild every page from the new list.
        notifyDataSetChanged();
    }

    /**
     * Replaces the data without notifying, so the pager keeps its current pages until
     * notifyDataSetChanged is called elsewhere.
     */
    public void updateCategories(List<CategoryEntity> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    /**
     * 获取频道列表
     *
     * @return 频道集合
     */
    public List<CategoryEntity> getCategories() {
        // Returns the live internal list; changing it alters the adapter's data without any
        // notification.
        return categories;
    }

    @Override
    public Fragment getItem(int position) {
        // Any earlier transaction that was never committed is replaced here, so destroyItem always
        // works with the one from the latest getItem.
        transaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        // Throws if position is outside the list; a null entry yields a null fragment.
        CategoryEntity category = categories.get(position);
        if (category != null) {
            String type = category.type;
            LogUtils.info("info", "type = " + category.cate);
            if (ChannelCodes.h5Code.equals(type)) {// 如果内容是H5则加载H5界面
                fragment = new CommentWebFragment();
                arguments.putString("h5_link", category.h5_link);

                // 设置整体布局
                ((CommentWebFragment) fragment).setStickHeaderLayout(headerLayout);
            } else {
                // 设置fragment
                if (ChannelCodes.recommendCode.equals(category.cate) && useCategoryFragment) {
                    // For example, with manual mode "1" the mode resolves to false, and the
                    // recommend channel falls through to MainListFragment2.
                    fragment = new MainListFragment();
                    arguments.putSerializable("category_entity", category);
                    // 设置整体布局
                    ((MainListFragment) fragment).setStickHeader(headerLayout);
                } else {
                    fragment = new MainListFragment2();
                    arguments.putSerializable("category_entity", category);
                    // 设置整体布局
                    ((MainListFragment2) fragment).setStickHeader(headerLayout);
                }

            }
            fragment.setArguments(arguments);

            // 如果不存在就新建
            if (fragmentCache == null) {
                fragmentCache = new HashMap<>();
            }
            // Replaces any fragment previously cached at this position.
            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Runs only when getItem has been called since the last destroy. It removes the fragment
        // through that transaction as well and executes it at once, then clears the primary
        // reference whichever page was destroyed, until the next setPrimaryItem.
        if (transaction != null) {
            Fragment fragment = (Fragment) object;
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            transaction = null;
            primaryFragment = null;
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg1 != null && ((Fragment) arg1).getView() == arg0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged recreates all fragments rather
        // than reusing them.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {// 设置每个标签的显示方式
        return categories.get(position).name;
    }
    
    @Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	// Recorded on every call, before the base class updates the fragment's menu and visibility
    	// state.
    	primaryFragment = (Fragment) object;
    	super.setPrimaryItem(container, position, object);
	}
    
    public Fragment getPrimaryFragment() {
		return primaryFragment;
	}
    
    /**
     * 刷新数据
     */
    public void refreshCurrent() {
    	// Each page type has its own refresh action; a fragment of any other type is ignored.
    	if (primaryFragment != null) {
    		if (primaryFragment instanceof CommentWebFragment) {
				((CommentWebFragment) primaryFragment).refresh();
			} else if (primaryFragment instanceof MainListFragment2) {
                ((MainListFragment2) primaryFragment).finishRefresh();
			} else if (primaryFragment instanceof MainListFragment) {
                ((MainListFragment) primaryFragment).resetListView();
            }
		}
    }
    
    /**
     * 通知当前页显示
     */
    public void notifyPrimaryVisible() {
    	// Only MainListFragment2 pages react; the call does nothing for the other types.
    	if (primaryFragment != null && primaryFragment instanceof MainListFragment2) {
			((MainListFragment2) primaryFragment).refreshAdapter();
		}
    }
    
    /**
     * 设置头部滑动布局
     * @param stick StickyHeaderLayout
     */
    public void setHeaderLayout(KmStickHeaderLayout stick) {
    	// Must be set before pages are created; fragments built earlier keep the layout they were
    	// given, or null.
    	this.headerLayout = stick;
    }
    
    /**
     * 获取Fragment
     * @param position pos
     * @return Fragment
     */
    public Fragment getFragment(int position) {
        // Returns null when no fragment has been created for the position yet.
        return fragmentCache.get(position);
    }
    
    public void dispatchOffset(int offset, int height) {
        // Covers every cached fragment, including pages that are not visible and pages that were
        // already destroyed.
        Collection<Fragment> values = fragmentCache.values();
        for (Fragment f : values) {
            dispatchOffsetTo(f, offset, height);
        }
    }
    
    private void dispatchOffsetTo(Fragment fragment, int offset, int height) {
        if (fragment != null) {
            if (fragment instanceof MainListFragment2) {
                ((MainListFragment2) fragment).onHeaderOffset(offset, height);
            } else if (fragment instanceof CommentWebFragment) {
                ((CommentWebFragment) fragment).setBottomMargins(offset, height);
            } else if (fragment instanceof MainListFragment) {
                ((MainListFragment) fragment).adjustBottomMargins(offset, height);
            }
        }
    }

    /**
     * Checks three sources in order: a manual selection, then the display-mode switch, then a
     * stored recommend-list mode.
     */
    private boolean resolveCategoryMode() {
        String manualMode = AppPrefs.getSelectManuallyMode();
        // "1" turns category mode off and "2" turns it on; any other value falls through to the
        // next source.
        if ("1".equals(manualMode)) {
            return false;
        } else if ("2".equals(manualMode)) {
            return true;
        }
        String displayMode = AppPrefs.getSwitchDisplayMode();
        // "0" means off and "2" means on; other values, including "1", fall through.
        if ("0".equals(displayMode)) {
            return false;
        } else if ("2".equals(displayMode)) {
            return true;
        }
        int recommendMode = AppPrefs.getRecommendListMode();
        if (recommendMode <= 0) {
            // nextInt(2) gives 0 or 1, so the stored mode becomes 1 or 2. Saving it keeps the same
            // random choice on later launches.
            recommendMode = new Random().nextInt(2) + 1;
            AppPrefs.setRecommendListMode(recommendMode);
        }
        // A stored 2 gives true and a stored 1 gives false; any stored value above 2 also gives
        // true.
        return recommendMode > 1;
    }
}
