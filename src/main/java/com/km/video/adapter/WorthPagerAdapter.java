/*
 * Pager adapter that creates a WorthListFragment for each tab, passing the tab entity as its
 * argument, and takes page titles from the tab titles. setPrimaryItem records the current page, so
 * pauseCurrentPage and resumeCurrentPage can stop or restart that page's banner.
 */
package com.km.video.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.worth.WorthTabEntity;
import com.km.video.fragment.WorthListFragment;
import com.km.video.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道适配器
 */
public class WorthPagerAdapter extends FragmentStatePagerAdapter {
    private List<WorthTabEntity> tabs = new ArrayList<>();
    private Fragment primaryFragment = null;

    public WorthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 设置频道
     *
     * @param tabs 频道集合
     */
    public void setTabs(List<WorthTabEntity> tabs) {
        // Stores the caller's list itself, so later changes to that list show up in the adapter.
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public void replaceTabs(List<WorthTabEntity> tabs) {
        // Swaps the list without notifying, so the pager keeps its current pages until notified.
        this.tabs = tabs;
    }

    /**
     * 获取频道列表
     *
     * @return 频道集合
     */
    public List<WorthTabEntity> getTabs() {
        return tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        // Throws if position is out of range; a null tab yields a null fragment.
        WorthTabEntity category = tabs.get(position);
        if (category != null) {
            LogUtils.info("info", "type = " + category.type);

            fragment = new WorthListFragment();
            arguments.putSerializable("category_entity", category);
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg1 != null && ((Fragment) arg1).getView() == arg0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every notifyDataSetChanged recreate all pages from the current tabs.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {// 设置每个标签的显示方式
        return tabs.get(position).title;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only ever creates WorthListFragment pages.
        primaryFragment = (Fragment) object;
    }


    /**
     * 当前页停播
     */
    public void pauseCurrentPage() {
        // Does nothing before the pager has shown a page.
        if (primaryFragment != null) {
            ((WorthListFragment) primaryFragment).pauseBanner();
        }
    }

    /**
     * 当前页播放
     */
    public void resumeCurrentPage() {
        if (primaryFragment != null) {
            ((WorthListFragment) primaryFragment).resumeBanner();
        }
    }
}
