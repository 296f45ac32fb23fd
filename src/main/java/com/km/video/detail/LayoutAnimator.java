/*
 * Animates a container's height between the screen height and the video height, and switches the
 * player's full-screen mode as each animation starts.
 */
package com.km.video.detail;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.km.video.activity.KmApplicationLike;
import com.km.video.player.PlayerView;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.VideoSizeUtils;

public class LayoutAnimator {

    /**
     * Grows or shrinks the container to the screen height over 300 ms with deceleration. When it
     * is already that tall nothing happens, including the exitFullScreen call, which runs right
     * after start rather than when the animation ends.
     */
    public static void animateToScreenHeight(final RelativeLayout container, final PlayerView playerView) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        final int screenHeight = ScreenUtils.getScreenHeight(KmApplicationLike.mContext);
        if (layoutParams.height != screenHeight) {
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, screenHeight);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes into the same LayoutParams object and reassigns it so the
                    // new height is applied.
                    int height = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.height = height;
                    container.setLayoutParams(layoutParams);
                    container.requestLayout();
                }
            });
            valueAnimator.setDuration(300L);
            valueAnimator.start();
            playerView.exitFullScreen();
        }
    }

    /**
     * Same as above, but toward the video height from VideoSizeUtils, calling enterFullScreen as
     * the animation starts.
     */
    public static void animateToPlayerHeight(final RelativeLayout container, final PlayerView playerView) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (layoutParams.height != VideoSizeUtils.getVideoHeight(KmApplicationLike.mContext)) {
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, VideoSizeUtils.getVideoHeight(KmApplicationLike.mContext));
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int height = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.height = height;
                    container.setLayoutParams(layoutParams);
                    container.requestLayout();
                }
            });
            valueAnimator.setDuration(300L);
            valueAnimator.start();
            playerView.enterFullScreen();
        }
    }

}
