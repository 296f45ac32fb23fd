/*
 * Gives subclasses a common fragment skeleton: onCreateView inflates the layout from
 * getLayoutId(), then onViewCreated runs initViews followed by the afterViews hook, so each
 * subclass supplies only a layout id and its view setup. The host activity and a detached flag are
 * kept current through onAttach and onDetach. onDestroyView takes the root view out of its parent.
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

/**
 * <p/>
 * Fragment基类
 * <p/>
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Host activity, set in onCreate and again in onAttach from the attaching context.
     */
    public Activity activity;
    /**
     * False from onAttach until onDetach, so subclasses can check it before touching views from
     * late callbacks.
     */
    protected boolean detached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of zero or below falls back to the Fragment default, which creates no view;
        // initViews then receives whatever view the framework passes to onViewCreated.
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : super.onCreateView(inflater, container, savedInstanceState);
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only runs when a view was created, so a fragment without a layout skips the removal.
        if (getView() != null) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a FragmentActivity; any other context throws ClassCastException
        // here.
        activity = (FragmentActivity) context;
        detached = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Unchecked cast to whatever type the caller assigns to. It needs getView(), so call it only
     * after onCreateView has returned a view.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) getView().findViewById(resId);
    }

    /**
     * Empty hook that runs right after initViews in onViewCreated.
     */
    public void afterViews() {
    }
}
