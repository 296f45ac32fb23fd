/*
 * A FrameLayout that inflates its loading layout into itself from every constructor and adds no
 * behavior of its own.
 */
package com.km.video.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.km.video.R;

public class KmLoadingView extends FrameLayout {
    public KmLoadingView(@NonNull Context context) {
        super(context);
        inflateLayout(context);
    }

    public KmLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public KmLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * This four-argument FrameLayout constructor exists only from API level 21 on.
     */
    public KmLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // With this as root and no attach flag, LayoutInflater attaches the inflated views as
        // children of this view.
        LayoutInflater.from(context).inflate(R.layout.ys_loading_layout, this);
    }
}
