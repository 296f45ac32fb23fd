/*
 * Turns touch gestures on a player's root view into seeking, screen-brightness changes and
 * media-volume changes, and shows one of two overlay panels while a drag lasts. Each touch first
 * passes through the OnTouchListener that bindView installs. That listener refreshes seekEnabled
 * from the player and, on ACTION_UP, hides the overlays and commits any pending seek before
 * handing the event to a GestureDetector whose callbacks land in this class. onDown takes a
 * snapshot of duration, position, brightness and volume. onScroll locks the drag to a horizontal
 * seek or a vertical adjustment once movement passes a threshold, and applies each change relative
 * to the snapshot. setPlayerControl must be called before the first touch arrives.
 */
package com.km.video.player;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.TimeFormatter;
import com.km.video.player.helper.AudioHelper;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

public class PlayerGestureHelper extends GestureDetector.SimpleOnGestureListener {


    /**
     * Last brightness applied, on a 0–255 scale; it starts from the system value and is copied
     * into startBrightness on each press.
     */
    private int brightness = 0;
    private ProgressBar timeProgress;
    private TextView timeText;
    private ImageView timeArrow;
    private RelativeLayout timeLayout;
    private ProgressBar deviceProgress;
    private ImageView deviceLogo;
    private RelativeLayout deviceLayout;
    private Context context;
    private KmPlayerController.PlayerControl playerControl;

    /**
     * Direction codes for the current drag. scrollDirection stays noDirection until onScroll picks
     * one, and goes back to it on ACTION_UP. Being constant finals lets them serve as switch case
     * labels.
     */
    private final int seekDirection = 1;
    private final int volumeDirection = 2;
    private final int noDirection = 3;

    /**
     * Pixel thresholds that a single scroll step (not the total drag) must exceed before a
     * direction is chosen.
     */
    private final int seekThreshold = 20;
    private final int volumeThreshold = 10;
    private int scrollDirection = noDirection;

    private int startVolume;
    private int maxVolume;
    private int halfScreenWidth = 0;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Width that scales horizontal seeks and splits the brightness half from the volume half;
     * setFullScreen switches it.
     */
    private int viewWidth = 0;
    private ViewGroup rootView;

    private RelativeLayout.LayoutParams smallLayoutParams;
    private RelativeLayout.LayoutParams largeLayoutParams;
    /**
     * Presses whose raw Y is within 45dp of the top of the screen do not change brightness or
     * volume.
     */
    private int topThreshold = 0;
    private float touchDownX = 0;
    private boolean seekEnabled = true;
    /**
     * Seek target in milliseconds, built up step by step during a horizontal drag starting from
     * the position at press time.
     */
    private int seekPosition = 0;
    private int duration = 0;
    private int currentPosition = 0;
    /**
     * Divisor on the view width. Dragging across the whole width moves duration/1.88. Example: a
     * 600000 ms video on a 1080 px view gains about 100*600000/(1080*1.88) ≈ 29551 ms for a 100 px
     * drag. Each step is cast to int separately, so very small steps can add nothing.
     */
    private float seekFactor = 1.88f;
    private int startBrightness = 0;


    public PlayerGestureHelper(Context context) {
        this.context = context;
        startVolume = -1;
        maxVolume = 0;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        viewWidth = screenWidth;

        brightness = ScreenUtils.getScreenBrightness(context);//系统亮度

        smallLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 90), ScreenUtils.dpToPx(context, 69));
        largeLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 153), ScreenUtils.dpToPx(context, 115));
        smallLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        largeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topThreshold = ScreenUtils.dpToPx(this.context, 45);
    }

    /**
     * Finds the overlay views inside rootView by id and installs the touch listener on rootView.
     */
    public void bindView(ViewGroup rootView) {
        this.rootView = rootView;
        this.timeLayout = (RelativeLayout) rootView.findViewById(R.id.player_touch_video_time_lay);
        this.timeText = (TextView) rootView.findViewById(R.id.player_touch_video_time);
        this.timeArrow = (ImageView) rootView.findViewById(R.id.player_touch_video_time_arrow);
        this.timeProgress = (ProgressBar) rootView.findViewById(R.id.player_touch_video_time_progress);

        this.deviceProgress = (ProgressBar) rootView.findViewById(R.id.player_touch_device_progress);
        this.deviceLogo = (ImageView) rootView.findViewById(R.id.player_touch_device_logo);
        this.deviceLayout = (RelativeLayout) rootView.findViewById(R.id.player_touch_device_layout);


        setupTouchListener();
    }


    private void setupTouchListener() {
        final GestureDetector gestureDetector = new GestureDetector(context, this);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.verbose("gex", "seekToPos:enable  " + seekEnabled);
                // Overwritten on every event from isPlaying(), so a value passed to setSeekEnabled
                // lasts only until the next touch, and no gesture acts while playback is stopped.
                seekEnabled = playerControl.isPlaying();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    timeLayout.setVisibility(View.GONE);
                    deviceLayout.setVisibility(View.GONE);
                    if (scrollDirection == seekDirection && seekEnabled) {
                        LogUtils.verbose("gex", "seekToPos: " + seekPosition);
                        // A negative target becomes 0, and a target past the end becomes duration
                        // minus 5000 ms. Example: duration 60000 and seekPosition 70000 give
                        // 55000.
                        int target = seekPosition < 0 ? 0 : (seekPosition > duration ? duration - 5000 : seekPosition);
                        playerControl.seekTo(target);
                    }
                    // Resetting here lets the next press choose its direction afresh.
                    scrollDirection = noDirection;
                }
                // The detector sees ACTION_UP only after the seek above is issued.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    public void setPlayerControl(KmPlayerController.PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    /**
     * Returning true makes the listener return true for ACTION_DOWN, which keeps rootView
     * receiving the rest of the gesture. The snapshot taken here is the base every later scroll
     * step is measured from.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        duration = playerControl.getDuration();
        currentPosition = playerControl.getCurrentPosition();
        seekPosition = currentPosition;
        halfScreenWidth = viewWidth / 2;
        touchDownX = e.getX();
        startBrightness = brightness;
        startVolume = -1;
        maxVolume = AudioHelper.getInstance(context.getApplicationContext()).getMaxVolume();
        startVolume = AudioHelper.getInstance(context.getApplicationContext()).getCurrentVolume();
        return true;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    /**
     * 2 * @param e1 第一次按下的事件
     * 3 * @param e2 一直移动的事件，如ACTION_MOVE
     * 4 * @param distanceX 当前位置（即e2位置）距离最近一次触发的位置的相距X轴的距离
     * 5 * @param distanceY 当前位置（即e2位置）距离最近一次触发的位置的相距Y轴的距离
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (seekEnabled) {
            // The direction is chosen once per drag, from a single step. Example: distanceX 25 and
            // distanceY 5 pick seek; distanceX 4 and distanceY 12 pick vertical; distanceX 15 and
            // distanceY 8 pick neither, and the next step tries again.
            if (scrollDirection == noDirection) {
                if (Math.abs(distanceX) > seekThreshold && Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollDirection = seekDirection;
                } else if (Math.abs(distanceY) > volumeThreshold && Math.abs(distanceY) > Math.abs(distanceX)) {
                    scrollDirection = volumeDirection;
                }
            }
            switch (scrollDirection) {
                case seekDirection:
                    // distanceX is the previous X minus the current X, so moving right gives a
                    // negative distanceX, which the minus sign turns into a forward seek.
                    seekPosition += (int) (-distanceX * duration / (viewWidth * seekFactor));
                    updateSeekProgress(distanceX > 0, seekPosition);
                    break;
                case volumeDirection:
                    if (e1.getRawY() < topThreshold) {
                        return false;
                    }
                    // touchDownX is compared with half of viewWidth, as computed at press time.
                    // The argument is the total upward travel since the press and is positive when
                    // the finger moves up.
                    if (touchDownX < halfScreenWidth) {  //lights
                        adjustBrightness(e1.getRawY() - e2.getRawY());
                    } else { //volume
                        try {
                            adjustVolume((e1.getRawY() - e2.getRawY()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        // Always returns false.
        return false;
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        //进度条准备相应的更新
        float droppingByPercent = (percent * 0.5f / screenHeight + startBrightness / 255.0f);
        // The level is startBrightness/255 plus half of the upward travel as a fraction of screen
        // height, clamped to [0.1, 1]. Example: start 128 (≈0.502) and a 400 px rise on a 2000 px
        // screen add 0.1, giving 0.602, progress 602 and brightness 153. At the lower clamp the
        // bar shows 0 while the level is 0.1.
        if (droppingByPercent < 0.1f) {
            droppingByPercent = 0.1f;
            deviceProgress.setProgress(0);
        } else if (droppingByPercent > 1.f) {
            droppingByPercent = 1.f;
            deviceProgress.setProgress(1000);
        } else {
            deviceProgress.setProgress((int) (droppingByPercent * 1000));
        }
        //设置当前activity的亮度
        ScreenUtils.setWindowBrightness((Activity) context, (int) (droppingByPercent * 255));
        // Stored so the next press starts from the level just applied.
        brightness = (int) (droppingByPercent * 255);
        deviceProgress.setMax(1000);

        showBrightnessIndicator();
    }

    /**
     * 滑动改变播放进度
     *
     * @param positive
     * @param position
     */
    private void updateSeekProgress(boolean positive, int position) {

        // Only this local copy is clamped. The seekPosition field keeps growing past either end,
        // so the user has to drag back to come out of the clamp.
        if (position < 0) {
            position = 0;
        } else if (position > duration) {
            position = duration - 5000;
        }

        playerControl.setVolume(position);
        if (timeLayout.getVisibility() == View.GONE) {
            timeLayout.setVisibility(View.VISIBLE);
            playerControl.start();
        }
        // Both values are milliseconds and are divided to whole seconds for display.
        timeText.setText(TimeFormatter.formatSeconds(position / 1000) + "/" + TimeFormatter.formatSeconds(duration / 1000));
        timeProgress.setMax(duration);
        timeProgress.setProgress(position);
        // The arrow is selected for steps that move the finger left, meaning backward.
        if (positive) {
            timeArrow.setSelected(true);
        } else {
            timeArrow.setSelected(false);
        }
    }


    /**
     * @param percent 值
     *                上下滑动声音大小调节
     */
    private void adjustVolume(float percent) {
        if (deviceLayout.getVisibility() == View.GONE) {
            deviceLayout.setVisibility(View.VISIBLE);
            playerControl.start();
        }

        //开始调节声音
        int offsetVolume = (int) (maxVolume * percent / screenHeight);
        int endVolume = (startVolume + offsetVolume);

        if (endVolume < 0) {
            endVolume = 0;
        } else if (endVolume > maxVolume) {
            endVolume = maxVolume;
        }
        AudioHelper.getInstance(context).setVolume(endVolume);
        // Progress and max are both scaled by 100, so the bar fill equals endVolume/maxVolume.
        deviceProgress.setProgress(endVolume * 100);
        deviceProgress.setMax(maxVolume * 100);
        if (endVolume == 0) {
            deviceLogo.setImageResource(R.mipmap.ys_player_turn_down);
        } else {
            deviceLogo.setImageResource(R.mipmap.ys_player_turn_up);
        }

        if (playerControl != null)
            playerControl.setBuffer(endVolume);
    }


    /**
     * @Description 显示屏幕亮度提示框
     */
    private void showBrightnessIndicator() {
        if (deviceLayout.getVisibility() == View.GONE) {
            deviceLayout.setVisibility(View.VISIBLE);
        }
        deviceLogo.setImageResource(R.mipmap.ys_player_light);
    }

    /**
     * GestureDetector calls this only after ruling out a double tap, so double taps reach
     * onDoubleTap instead.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        playerControl.pause3();
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        playerControl.togglePlay();
        return super.onDoubleTap(e);
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    public boolean isSeekEnabled() {
        return this.seekEnabled;
    }

    /**
     * Takes effect from the next press, since onDown recomputes halfScreenWidth from viewWidth.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            viewWidth = screenWidth;
        } else {
            viewWidth = screenHeight;
        }
    }
}
