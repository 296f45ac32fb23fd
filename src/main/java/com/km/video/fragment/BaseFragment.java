/*
 * Common fragment base that records in detached whether the fragment is attached, finds the shared
 * loading and error views once the view exists, and keeps a sticky header and title set from
 * outside. Subclass layouts must contain both album_detail_comm views inside a RelativeLayout,
 * since their layout params are cast to that type. Both views are moved up 150 dp from the bottom.
 */
package com.km.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.stick.KmStickHeaderLayout;

public class BaseFragment extends Fragment {
    protected Context context = null;
    //子类可以使用
    protected CommLoading loadingView = null;
    protected CommErrorView errorView = null;

    private String title;
    protected KmStickHeaderLayout stickHeader;
    /**
     * False from onAttach until onDetach; async callbacks check it to drop results that arrive
     * after the fragment has left its activity.
     */
    protected boolean detached;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that call super.onViewCreated first can use loadingView and errorView
        // afterwards.
        initViews();
    }

    private void initViews() {
        loadingView = (CommLoading) getView().findViewById(R.id.album_detail_comm_commloading);
        errorView = (CommErrorView) getView().findViewById(R.id.album_detail_comm_commerror);
        setBottomMargin(ScreenUtils.dpToPx(context, 150));
    }

    /**
     * 子类重写此方法
     */
    public void bindStickHeader() {

    }

    public void setBottomMargin(int marginBottom) {
        applyBottomMargin(loadingView, marginBottom);
        applyBottomMargin(errorView, marginBottom);
    }

    public void onDataReady() {

    }

    /**
     * Sets the bottom margin in pixels; the view must be non-null and have RelativeLayout params,
     * or the access or the cast throws.
     */
    public void applyBottomMargin(View view, int marginBottom) {
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.bottomMargin = marginBottom;
        view.setLayoutParams(lp);
    }

    public void setStickHeader(KmStickHeaderLayout stickHeader) {
        this.stickHeader = stickHeader;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }
}
