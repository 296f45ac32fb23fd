/*
 * Lets the user pick a time range of a local video and passes either the unchanged file or a newly
 * cut one on to the next screen. loadVideo reads the path from the intent, and openVideo loads it
 * into the shared VideoFrameHelper, the player and the seek bar, then resets the range to the
 * whole video. Dragging the seek bar updates startMs and endMs and pauses playback, which restarts
 * from startMs 400 ms after the drag ends, while ProgressHandler polls every 500 ms and pauses
 * once playback passes endMs. The next button runs cropVideo, which checks the 15 s to 10 min
 * limit and free storage, then either passes the original path on or cuts the range with
 * FFmpegTools, reopens the result and moves on. isCropping blocks leaving the screen while a crop
 * runs.
 */
package com.km.video.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.activity.LocalVideosActivity;
import com.km.video.eventbus.FinishEvent;
import com.km.video.helper.LoadingHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.StorageUtils;
import com.km.video.helper.TimeFormatter;
import com.km.video.jni.FFmpegTools;
import com.km.video.jni.CropLibrary;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.KmTextureView;
import com.km.video.widget.crop.VideoFrameHelper;
import com.km.video.widget.crop.VideoSeekBar;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 裁剪视频
 */
public class CropVideoActivity extends BaseActivity {

    private final String logTag = "CropVideo";

    /**
     * Intent extra key that loadVideo reads the source video path from, both on create and on a
     * new intent.
     */
    public static String VIDEO_PATH_KEY = "key_video_path";

    public final static int REQUEST_PICK_VIDEO = 123;

    /**
     * The only message ProgressHandler handles; it drives the 500 ms polling loop.
     */
    private final static int MSG_UPDATE_PROGRESS = 4;

    private CommTitle titleBar;

    private KmTextureView player;

    private TextView warningText;

    private TextView startTimeText, durationText, endTimeText, nextButton;

    private ProgressHandler progressHandler;

    private RelativeLayout playerContainer;

    private VideoSeekBar seekBar;

    /**
     * 截取的开始位置
     */
    private long startMs = 0;

    /**
     * 截取的结束位置
     */
    private long endMs = 0;

    /**
     * 上面两个差值
     */
    private long durationMs = 0;

    /**
     * 视频总的时长
     */
    private long totalMs = 0;

    /**
     * Set true in cropVideo only after the duration and storage checks pass, and cleared by either
     * branch of the next button's callback; while true, exitIfIdle and the back key do not close
     * the screen.
     */
    boolean isCropping = false;

    /**
     * 是否被编辑过 false 没编辑，true 编辑过
     */
    boolean needsTrim = false;
    /**
     * 界面是否处于暂停状态
     */
    boolean isPaused = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_cropvideo);
        initViews();
        bindListeners();
        loadVideo();
        // Paired with the unregister in onDestroy, so FinishEvent posts reach this screen for its
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so loadVideo reads the new path; resetState then releases the
        // previous player and frames before the new video is opened.
        setIntent(intent);
        initViews();
        bindListeners();
        resetState();
        loadVideo();
    }

    public void loadVideo() {
        String videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
        // A missing or empty path only shows a toast, and no video is opened.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showToast(getApplicationContext(), "");
        } else {
            openVideo(videoPath);
            startPlayback();
            StorageUtils.checkStorageAndWarn(this);
        }
    }

    /**
     * Looks up the views, creates a fresh ProgressHandler and sizes the player; onNewIntent calls
     * it again, so the handler is replaced each time.
     */
    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.crop_video_toplay);
        player = (KmTextureView) findViewById(R.id.crop_preview_player);
        warningText = (TextView) findViewById(R.id.crop_warning_tips);
        seekBar = (VideoSeekBar) findViewById(R.id.crop_preview_seek);
        startTimeText = (TextView) findViewById(R.id.crop_start_time);
        durationText = (TextView) findViewById(R.id.crop_duration_time);
        endTimeText = (TextView) findViewById(R.id.crop_end_time);
        nextButton = (TextView) findViewById(R.id.crop_bottom_next);
        playerContainer = (RelativeLayout) findViewById(R.id.crop_player_container);
        progressHandler = new ProgressHandler(this);
        titleBar.setFinishTxt("");
        titleBar.setTitle("");
        layoutPlayer();
    }

    private void bindListeners() {

        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitIfIdle();
            }
        });

        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Navigator.openSpecification(CropVideoActivity.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's onStart is the path for a failed cut, because runFfmpegCrop and
                // the library's onFinish both call it, so it clears isCropping and shows a toast
                // rather than starting anything.
                cropVideo(new FFmpegTools.ProcessCallback() {

                    @Override
                    public void onStart() {
                        isCropping = false;
                        ToastUtils.showToast(getApplicationContext(), "");
                    }

                    @Override
                    public void onResult(final String path) {
                        isCropping = false;
                        // While the screen is paused, the result is not followed up and the screen
                        // stays open.
                        if (!isPaused) {
                            // Forwards the album id and title extras from this screen's own intent
                            // to the edit screen.
                            Navigator.openModifyVideo(CropVideoActivity.this, getIntent()
                                    .getStringExtra("key_album_id"), getIntent()
                                    .getStringExtra("key_album_title"));
                            finish();
                        }
                    }
                });
            }
        });

        seekBar.setSeekChangerCallBack(new VideoSeekBar.SeekListener() {

            @Override
            public void onRangeChanged(long startMs, long endMs) {
                // The parameters shadow the fields, so the qualified form is needed to store the
                // new range.
                CropVideoActivity.this.startMs = startMs;
                CropVideoActivity.this.endMs = endMs;
                player.seekTo((int) startMs);
                updateTimes(startMs, endMs);
                pausePlayback();
            }

            @Override
            public void onSeekEnd() {
                // Uses the startMs field, as this method has no parameters, and waits 400 ms
                // before seeking and resuming playback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo((int) startMs);
                        startPlayback();
                    }
                }, 400);
            }
        });
    }

    /**
     * VideoFrameHelper is static, shared state, so the new data source and the current needsTrim
     * flag replace whatever was loaded before. Returns false, and shows a dialog that leads back
     * to the local video list, when the reported duration is 0.
     */
    public boolean openVideo(String videoFilePath) {
        VideoFrameHelper.init();
        VideoFrameHelper.setDataSource(videoFilePath);
        VideoFrameHelper.setDirty(needsTrim);
        if (VideoFrameHelper.getDuration() == 0) {
            showErrorDialog("视频打开失败!");
            return false;
        }
        player.setVideoPath(videoFilePath);
        seekBar.setVideoUri(videoFilePath);
        // A freshly opened file always starts with the whole video selected, so durationMs equals
        // totalMs until the seek bar changes the range.
        startMs = 0;
        totalMs = VideoFrameHelper.getDuration();
        endMs = totalMs;
        durationMs = totalMs;
        updateTimes(0, endMs);
        return true;
    }

    /**
     * All buttons are hidden; only onCancel acts, by reopening the local video list, and onConfirm
     * does nothing.
     */
    private void showErrorDialog(String error) {
        new WarningDialog(CropVideoActivity.this).setContent(error).hideAllButtons()
                .setLeftText("").setListener(new WarningDialog.WarningListener() {
                    @Override
                    public void onCancel() {
                        openLocalVideos();
                    }

                    @Override
                    public void onConfirm() {

                    }
                }).show();
    }

    /**
     * 布局播放控件
     */
    private void layoutPlayer() {

        // The container height is the screen width times the scale VideoFrameHelper reports, for
        // example 1080 px × 0.5625 = 607 px, and the player gets the same height. It runs from
        // initViews, which comes before openVideo sets the new data source.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        float scale = VideoFrameHelper.getScale();
        int width = ScreenUtils.getScreenWidth(this);
        containerParams.height = (int) (width * scale);
        playerContainer.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) player.getLayoutParams();
        playerParams.height = containerParams.height;
        player.setLayoutParams(playerParams);
    }

    /**
     * Stops polling and releases the player and the seek bar frames; runFfmpegCrop calls it before
     * reopening the cut file.
     */
    public void resetState() {
        progressHandler.stopProgress();
        player.releasePlayer();
        seekBar.reset();
        seekBar.releaseFrames();
    }

    /**
     * Times are shown in whole seconds, so 65,999 ms shows as 65 s. durationMs is recomputed here,
     * so the duration warning always reflects the latest range.
     */
    private void updateTimes(long startMs, long endMs) {
        startTimeText.setText(TimeFormatter.formatSecondsLong(startMs / 1000));
        endTimeText.setText(TimeFormatter.formatSecondsLong(endMs / 1000));
        durationMs = endMs - startMs;
        durationText.setText(TimeFormatter.formatSecondsLong(durationMs / 1000));
        showDurationWarning();
    }

    private void startPlayback() {
        // Playback only starts while the current position has not passed endMs.
        if (isWithinRange() && player != null) {
            player.start2();
            progressHandler.startProgress();
        }
    }

    private void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
            progressHandler.stopProgress();
        }
    }

    private boolean isWithinRange() {
        // Inclusive at endMs; once the position moves past it, ProgressHandler pauses playback.
        return player != null && player.getCurrentPosition() <= endMs;
    }

    private boolean isTrimmed() {
        // Any change at either end counts as trimmed; the full range [0, totalMs] skips the cut.
        return startMs > 0 || endMs < totalMs;
    }

    private boolean isDurationValid() {
        // Both bounds are inclusive: 15,000 ms and 600,000 ms pass, while 14,999 ms fails.
        return durationMs >= 15000 && durationMs <= 600000; // 15s - 10min
    }

    /**
     * 截取视频
     */
    public void cropVideo(final FFmpegTools.ProcessCallback callback) {
        // Cleared on every attempt and set again only when a real cut runs, so the next openVideo
        // passes the right dirty flag to VideoFrameHelper.
        needsTrim = false;
        // For example, start 5,000 and end 17,000 give 12,000 ms, which is invalid and below
        // 15,000, so the "too short" toast is shown.
        if (showDurationWarning()) {
            if (durationMs < 15000) {
                ToastUtils.showToast(getApplicationContext(), "视频不能小于15秒");
            } else {
                ToastUtils.showToast(getApplicationContext(), "视频不能大于10分钟");
            }
            return;
        }
        if (!StorageUtils.checkStorageAndWarn(this)) {
            return;
        }
        isCropping = true;
        // An untouched range reuses the source path without cutting, and the loading dialog is
        // never shown.
        if (!this.isTrimmed()) {
            callback.onResult(VideoFrameHelper.videoPath);
        } else {
            needsTrim = true;
            LoadingHelper.showLoading(this, "");
            // If the library reports it is already loaded, the cut runs at once. Otherwise a
            // listener is registered and the cut runs from its onStart on the UI thread, while its
            // onFinish takes the failure path and closes the loading dialog.
            Boolean isClip = CropLibrary.checkLoaded(
                    this.getApplicationContext(), Boolean.valueOf(true));
            if (isClip) {
                runFfmpegCrop(callback);
            } else {
                CropLibrary.setCallback(new CropLibrary.CropLibraryListener() {
                    @Override
                    public void onStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runFfmpegCrop(callback);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart();
                                LoadingHelper.dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
        }
    }

    /**
     * 截取视频文件
     */
    private void runFfmpegCrop(final FFmpegTools.ProcessCallback callback) {
        LogUtils.info(logTag, "ffmpegJniCrop");
        // Cuts [startMs, endMs] out of the loaded source, passing a name built from the current
        // time; the callbacks below then move the screen to the new file.
        FFmpegTools.cutVideo(startMs, endMs, VideoFrameHelper.videoPath,
                "" + TimeFormatter.formatTimestamp(System.currentTimeMillis()) + "",
                new FFmpegTools.CutCallback() {
                    @Override
                    public void onSuccess(final String newPath) {
                        resetState();
                        // The cut file replaces the source in the player, seek bar and
                        // VideoFrameHelper; onResult runs only if it opens, and the loading dialog
                        // is closed in either case.
                        if (openVideo(newPath)) {
                            callback.onResult(newPath);
                        }
                        LoadingHelper.dismissLoading();
                    }

                    @Override
                    public void onFailure() {
                        callback.onStart();
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    /**
     * 设置提示信息
     */
    private boolean showDurationWarning() {
        // Shows the warning while the range is outside 15 s to 10 min and returns true in that
        // case, which is what makes cropVideo stop.
        boolean isInvalid = !isDurationValid();
        if (isInvalid) {
            warningText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.INVISIBLE);
        }
        return isInvalid;
    }

    /**
     * 播放器超出范围暂停播放，进度恢复
     */
    private static class ProgressHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep a finished activity alive;
         * handleMessage does nothing once it is cleared.
         */
        private WeakReference<CropVideoActivity> activityRef;

        private final int progressIntervalMs = 500;

        public ProgressHandler(CropVideoActivity activity) {
            activityRef = new WeakReference<CropVideoActivity>(activity);
        }

        public void startProgress() {
            // Clears any pending message first, so repeated starts keep a single polling loop.
            removeCallbacksAndMessages(null);
            sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }

        public void stopProgress() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CropVideoActivity activity = activityRef.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // 如果在范围之内
                    if (activity.isWithinRange()) {
                        // Reschedules itself every 500 ms and moves the seek bar to the player
                        // position for as long as the position stays within endMs.
                        removeMessages(MSG_UPDATE_PROGRESS);
                        this.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, progressIntervalMs);
                        activity.seekBar.setProgress(activity.player.getCurrentPosition());
                    } else {
                        // Past endMs, playback pauses and the loop ends, because no new message is
                        // posted.
                        activity.pausePlayback();
                        activity.seekBar.setDragging();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        // Flags the paused state after stopping playback, so a crop that finishes in the
        // background does not move on to the edit screen.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // durationMs stays 0 until a video has opened, so resuming before that does not start
        // playback.
        if (durationMs > 0) {
            startPlayback();
        }
        isPaused = false;
    }

    /*
     * (non-Javadoc)
     * @see com.km.video.activity.BaseActivity#isSwipeBackEnabled()
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void openLocalVideos() {
        // Opens the local video list and closes this screen right away.
        startActivityForResult(new Intent(CropVideoActivity.this, LocalVideosActivity.class),
                REQUEST_PICK_VIDEO);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        // Only events that FinishEvent.isFinish matches to this activity close it, and only when
        // no crop is running.
        if (event != null && event.isFinish(CropVideoActivity.this)) {
            exitIfIdle();
        }
    }

    private void exitIfIdle() {
        if (!isCropping) {
            finish();
            // Releases the shared VideoFrameHelper after finishing, so the static frame and source
            // state does not outlive the screen.
            VideoFrameHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back键是否按下
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isCropping) {
            exitIfIdle();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the seek bar frames and the player, stops polling, and undoes the EventBus
        // registration made in onCreate.
        seekBar.releaseFrames();
        player.destroy();
        progressHandler.stopProgress();
        EventBus.getDefault().unregister(this);
    }
}
