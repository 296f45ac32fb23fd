/*
 * Tab label whose top compound drawable follows the selected state: each setSelected call picks
 * one of two drawables, stores it in the inherited mCompoundDrawable field and redraws.
 */
package com.km.video.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.km.video.R;

public class MainRecTextView extends AnimDrawableTextView {

    public MainRecTextView(Context context) {
        super(context);
    }

    public MainRecTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainRecTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        initPaint();
    }


    /**
     * Called after super.setSelected, so isSelected() already reports the new state. Selected
     * shows the refresh background; unselected shows the home icon.
     */
    private void initPaint() {
        if (this.isSelected()) {
            mCompoundDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.ys_tab_ic_home_refresh_bg);
        } else {
            mCompoundDrawable = ContextCompat.getDrawable(this.getContext(), R.mipmap.ys_tab_ic_home);
        }

        // setCompoundDrawables, unlike the IntrinsicBounds variant, needs bounds set first; here
        // they come from the drawable's minimum size.
        mCompoundDrawable.setBounds(0, 0, mCompoundDrawable.getMinimumWidth(), mCompoundDrawable.getMinimumHeight());
        setCompoundDrawables(null, mCompoundDrawable, null, null);
        invalidate();
        invalidateDrawable(mCompoundDrawable);

    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
    }

}
