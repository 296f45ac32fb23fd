/*
 * AppCompatActivity base that wraps the content view in a SwipeBackLayout attached to the activity
 * whenever isSwipeBackEnabled returns true. It also turns swiping off in landscape and back on in
 * portrait.
 */
package com.km.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.widget.SwipeBackLayout;

/**
 * 滑动关闭页面activity
 */
public class SwipeBackActivity extends AppCompatActivity {
    /**
     * Null until setContentView or addSwipebackView runs with swiping enabled.
     */
    SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 重写setContentView方法实例化SwipeBackLayout
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is inflated without a parent so its root can be passed to the SwipeBackLayout
        // before becoming the content view. The cast requires that root to be a ViewGroup.
        if (isSwipeBackEnabled()) {
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            swipeLayout = new SwipeBackLayout(this);
            swipeLayout.attachToActivity(this);
            swipeLayout.setCanSwipeBack(true);

            swipeLayout.setScrollChildFromGroup((ViewGroup) view);
            super.setContentView(view);
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * Sets up swiping for a view supplied by the caller, without setting it as the content view;
     * the view must be a ViewGroup.
     */
    public void addSwipebackView(View view) {
        if (isSwipeBackEnabled()) {
            swipeLayout = new SwipeBackLayout(this);
            swipeLayout.attachToActivity(this);
            swipeLayout.setCanSwipeBack(true);

            swipeLayout.setScrollChildFromGroup((ViewGroup) view);
        }
    }

    /**
     * 子类需要 不要侧滑 可以重写这个方法
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the subclass's choice; any other orientation turns swiping off.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (swipeLayout != null) {
                swipeLayout.setCanSwipeBack(isSwipeBackEnabled());
            }
        } else {
            if (swipeLayout != null) {
                swipeLayout.setCanSwipeBack(false);
            }
        }
    }

    /**
     * 获取SwipeBackLayout
     */
    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }
}
