/*
 * Defers a subclass's data loading until the fragment both has a view and is marked visible to the
 * user. It also keeps the inflated root view across view recreation. lazyLoadCheck runs from
 * onActivityCreated and from setUserVisibleHint, whichever comes last, and calls onLazyLoad only
 * while loaded is false. The base onLazyLoad sets loaded, so an override must call super or set
 * the flag itself; otherwise each later visibility change loads again. onDetach clears loaded, so
 * a re-attached fragment loads once more.
 */
package com.km.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {

    /**
     * Boxed Boolean that starts false; it is read through unboxing in lazyLoadCheck.
     */
    public Boolean loaded = false;
    public Activity activity;
    public boolean visible;
    public boolean viewCreated;
    /**
     * Root view cached across onCreateView calls so a recreated view keeps its earlier widgets and
     * state.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls return the same view, which onDestroyView has already
        // detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // Never cleared in this class, so after the first view creation only visible and loaded
        // gate the load.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        afterViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //此时View已经创建好，检查是否可以执行数据加载
        lazyLoadCheck();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        lazyLoadCheck();
    }

    private void lazyLoadCheck() {
        // Example: the hint arrives as true before the view exists, so nothing happens; then
        // onActivityCreated sees viewCreated true and loads.
        if (visible && viewCreated && !loaded) {
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup)rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so the next attach triggers a fresh lazy load.
        loaded = false;
        super.onDetach();
        activity = null;
    }

    public abstract int getLayoutId();
    public abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Base implementation only records that loading happened; subclasses do the real work.
     */
    public void onLazyLoad() {
        loaded = true;
    }

    public void afterViews() {
    }

}
