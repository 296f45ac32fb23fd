/*
 * Refresh header that inflates a PullHeaderAnimView and a frame-animation ImageView and shows one
 * of them at a time. setState(true) shows the tilting graphic during a pull, setState(false) the
 * loading animation, and rotateHeader passes tilt steps on. start() resets the tilt and runs the
 * frame animation; stop() hides the whole view, stops the animation and resets the tilt.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.km.video.R;

public class PullLoadingView extends FrameLayout {
    ImageView loadingImage;
    AnimationDrawable loadingAnimation;
    PullHeaderAnimView pullView;

    public PullLoadingView(Context context) {
        super(context);
        init(context);
    }

    public PullLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PullLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The image's drawable is cast to AnimationDrawable, so the layout must give that ImageView an
     * animation-list drawable or construction throws. The view starts in pull mode with the
     * animation hidden.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ys_pull_loading_view, this);
        loadingImage = (ImageView) findViewById(R.id.ys_pull_loading_view);
        pullView = (PullHeaderAnimView) findViewById(R.id.ys_pull_view);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingImage.setVisibility(INVISIBLE);
        pullView.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setState(boolean pull) {
        // Makes the whole view visible again after a stop(), which set it to GONE.
        setVisibility(VISIBLE);
        if (pull) {
            pullView.setVisibility(VISIBLE);
            loadingImage.setVisibility(INVISIBLE);
        } else {
            pullView.setVisibility(INVISIBLE);
            loadingImage.setVisibility(VISIBLE);
        }
    }

    public void rotateHeader(boolean forward) {
        if (forward) {
            pullView.rotateForward();
        } else {
            pullView.rotateBack();
        }
    }

    /**
     * Which child is visible is left to setState; this only resets the tilt and starts the frames.
     */
    public void start() {
        pullView.reset();
        loadingAnimation.start();
    }

    public void stop() {
        setVisibility(GONE);
        loadingAnimation.stop();
        pullView.reset();
    }
}
