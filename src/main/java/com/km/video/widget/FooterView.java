/*
 * Load-more footer that wraps an inflated layout and shows or hides its progress view in one of
 * two ways. Passing saveHeight as false collapses the view's height to 0 or restores it to 40dp.
 * Passing true only toggles visibility, so the space stays. XListView picks the mode and also
 * animates the progress view's bottom margin through setBottomMargin.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;

public class FooterView extends LinearLayout {

    public static final int STATE_NORMAL = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_LOADING = 2;
    private View progressBar;
    private Context context;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setBottomMargin(int height) {
        // Negative values are ignored, so an animation that overshoots below zero leaves the last
        // margin in place.
        if (height < 0) return;
        // The cast assumes the progress view sits directly in a LinearLayout, so its params are
        // LinearLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.bottomMargin = height;
        progressBar.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * hide footer
     */
    public void hideFooter(boolean saveHeight) {
        // Show and hide must use the same saveHeight mode. A view collapsed to height 0 does not
        // come back through the visibility branch, and a view made INVISIBLE does not come back
        // through the height branch.
        if (!saveHeight) {
            LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
            lp.height = 0;
            progressBar.setLayoutParams(lp);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * show footer
     */
    public void showFooter(boolean saveHeight) {
        if (!saveHeight) {
            int height = ScreenUtils.dpToPx(context,40);
            LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
            lp.height = height;
            progressBar.setLayoutParams(lp);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    private void initView(Context context) {
        this.context = context;
        // Inflating with a null root discards the layout's own root params, which is why explicit
        // params are set right after addView.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.ys_xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
    }

}
