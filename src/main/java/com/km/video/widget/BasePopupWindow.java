/*
 * Popup window that builds its own content when constructed and opens either centred over an
 * Activity or as a drop-down below an anchor view. The constructor makes the window focusable with
 * a transparent background and outside touches enabled. It inflates the subclass layout when
 * getLayoutId is positive and otherwise asks createContentView for a view. When a view exists it
 * is installed and then handed to bindContentView. These abstract methods run inside the
 * superclass constructor, so subclass fields that are set in their declarations are not assigned
 * yet when they run. Every drop-down overload ends in the four-argument version, which picks the
 * call the platform supports.
 */
package com.km.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.km.video.R;

public abstract class BasePopupWindow extends PopupWindow {

    protected Activity activity;
    protected Context context;

    protected ViewGroup contentContainer;
    private View contentView;

    public final String className = this.getClass().getSimpleName();

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract View createContentView();

    protected abstract void bindContentView(View contentView);

    protected abstract void initViews();
 
    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupWindow(Context context, int width, int height) {
        // No content view is passed here, and the final true makes the window focusable; the
        // content is set further down once it has been built.
        super(null, width, height, true);
        this.context = context;
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
 
        int layoutId = getLayoutId();
        if (layoutId > 0)
            this.contentView = LayoutInflater.from(this.context).inflate(layoutId, null, false);
        else if (null != createContentView()) {
            this.contentView = createContentView();
        }
        // With neither a layout nor a view, bindContentView is never called.
        if (null != this.contentView) {
            setContentView(this.contentView);
            bindContentView(this.contentView);
        }

        setAnimationStyle(R.style.PopupFadeAnimation);
    }

    @Nullable
    public final Activity getActivity() {
        return activity;
    }

    public void show() {

        // A popup built with a non-Activity context has no window to anchor to, so show does
        // nothing.
        if (this.activity == null) {
            return;
        }

        showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
 
    }
 
    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }
 
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff, Gravity.TOP | Gravity.START);
    }

    /**
     * Makes the popup reach from the anchor's visible bottom edge to the bottom of the screen. For
     * example, a screen 1920 px tall and an anchor whose bottom is at 300 px give a height of
     * 1620. Below API 24 the earlier height is kept.
     */
    public void showFullHeightDropDown(View anchor){
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        showAsDropDown(anchor);
    }
 
 
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The gravity overload of PopupWindow.showAsDropDown only exists from KitKat on, so older
        // devices drop the gravity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            super.showAsDropDown(anchor, xoff, yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

}
