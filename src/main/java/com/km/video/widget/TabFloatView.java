/*
 * Holds a row of tab labels inside the horizontal LinearLayout of an inflated layout, and styles
 * each label as selected or default. addView is redirected so that new children go into that inner
 * row, not into the container itself. setSelectItem by position and resetDefaultItems look
 * children up in the same row and restyle only TextView children.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.widget.scrollable.ScrollableTabContainer;

public class TabFloatView extends ScrollableTabContainer {
    public TabFloatView(Context context) {
        super(context);
    }

    public TabFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setContentView(Context context) {
        // The parent's setup runs first, and then the float layout is inflated into this view. The
        // inner row that the other methods look up comes from this inflation.
        super.setContentView(context);
        LayoutInflater.from(context).inflate(R.layout.ys_tab_float_view, this);
    }

    @Override
    public void addView(View v) {
        LinearLayout llyt = (LinearLayout) findViewById(R.id.list_float_view_llyt);
        llyt.addView(v);
    }

    public void setSelectItem(int position) {
        LinearLayout llyt = (LinearLayout) findViewById(R.id.list_float_view_llyt);
        // getChildAt returns null for a position out of range, and null fails the instanceof test,
        // so a bad position changes nothing.
        View item = llyt.getChildAt(position);
        if (item instanceof TextView) {
            setSelectItem((TextView) item);
        }
    }

    public void resetDefaultItems() {
        LinearLayout llyt = (LinearLayout) findViewById(R.id.list_float_view_llyt);
        int num = llyt.getChildCount();
        for (int i = 0; i < num; i++) {
            View item = llyt.getChildAt(i);
            if (item instanceof TextView) {
                setDefaultItem((TextView) item);
            }
        }
    }

    public void setDefaultItem(TextView item) {
        // Default and selected styles differ only in the fake-bold flag and the pixel text size,
        // which comes from size_13 or size_14.
        item.getPaint().setFakeBoldText(false);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.size_13));
    }

    public void setSelectItem(TextView item) {
        item.getPaint().setFakeBoldText(true);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.size_14));
    }
}
