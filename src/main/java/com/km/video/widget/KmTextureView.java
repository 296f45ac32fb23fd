/*
 * Plays a video into this TextureView through either an ijk player or the Android system player,
 * sizes the view to the video, and tracks a small playback state machine in currentState.
 * openVideo2 only loads once both a non-empty videoPath and a SurfaceTexture exist, so whichever
 * arrives second opens the video: setVideoDataSource or onSurfaceTextureAvailable. The player
 * reports back through this view's own listener methods. These update state, video size and
 * buffering, then forward to optional external listeners. onPrepared applies any pending seek and
 * starts playback when it has a non-zero size. pause keeps a snapshot in lastFrame, which
 * releasePlayer and destroy recycle.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.HashMap;

import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.VideoSizeUtils;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Every player callback is implemented here so each can update local state before forwarding. init
 * registers the view as its own SurfaceTextureListener.
 */
public class KmTextureView extends TextureView implements TextureView.SurfaceTextureListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Layout modes read by onMeasure; videoAspectRatio starts as ASPECT_WRAP.
     */
    public static final int ASPECT_FIT = 0;
    public static final int ASPECT_FILL = 1;
    public static final int ASPECT_WRAP = 2;
    public static final int ASPECT_STRETCH = 3;
    public static final int ASPECT_16_9 = 4;
    public static final int ASPECT_4_3 = 5;
    private String tag = "KmTextcureView";
    private int videoAspectRatio = ASPECT_WRAP;
    /**
     * Only onMeasure reads this, and only in the 16:9 and 4:3 modes, where 90 or 270 inverts the
     * ratio. Nothing in this class assigns it after this, so those modes measure portrait, e.g.
     * 16/9 becomes 0.5625.
     */
    private int videoRotation = 90;
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and COMPLETED as the states in which the
     * player may be started, sought or queried.
     */
    private final int STATE_ERROR = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_PREPARING = 1;
    private final int STATE_PREPARED = 2;
    private final int STATE_PLAYING = 3;
    private final int STATE_PAUSED = 4;
    private final int STATE_COMPLETED = 5;
    private int currentState = STATE_IDLE;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Sample aspect ratio from onVideoSizeChanged; onMeasure scales the width/height ratio by
     * num/den only when both are positive.
     */
    private int videoSarNum;
    private int videoSarDen;
    private int bufferPercentage = 0;
    /**
     * Position in ms asked for by seekTo while the player could not take it; onPrepared and
     * onSurfaceTextureSizeChanged apply it, and 0 means nothing pending.
     */
    private int seekWhenReady;
    private IMediaPlayer mediaPlayer;
    private String videoPath = "";
    private Context context;
    private boolean useSystemPlayer = false;
    /**
     * Set by destroy and cleared by createMediaPlayer; onDetachedFromWindow frees the Surface and
     * SurfaceTexture only when this is true, so a view detached while still in use keeps them.
     */
    private boolean destroyed = false;
    private boolean skipLoopFilter = false;
    private float playSpeed = 1.0f;
    private boolean soundTouchDisabled = false;
    private boolean packetBuffering = true;
    /**
     * Tuning values are copied into player options only in createMediaPlayer, so changing them
     * affects the next opened video, not the current one.
     */
    private int frameDropCount = 5;
    private int maxFps = 30;
    private long maxCacheSize = 2 * 1024 * 1024l;
    /**
     * Passed to setDataSource; a null or empty map given to setVideoDataSource leaves the previous
     * headers in place.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Built once from surfaceTexture in createMediaPlayer and reused by every later player and by
     * drawLastFrame; nulled only in onDetachedFromWindow after destroy.
     */
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    Bitmap lastFrame = null;
    /**
     * Filled from the rotation info event in onInfo and reset when a new source is set; isRotated
     * uses both to swap the reported width and height.
     */
    boolean rotationChanged = false;
    int rotateAngle = 0;

    public KmTextureView(Context context) {
        super(context);
        init(context);
    }

    public KmTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registering the listener here is what lets onSurfaceTextureAvailable trigger the first open
     * of a path set earlier.
     */
    private void init(Context context) {
        this.context = context;
        setSurfaceTextureListener(this);
        // 设置可获得焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setKeepScreenOn(true);
        currentState = STATE_IDLE;
    }

    public void setUseSystemPlayer(boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
    }

    /**
     * With isGoOnPlay true the path argument is not stored and the current videoPath is reopened
     * instead; with false the given path is opened.
     */
    public void setVideoPathAndPlay(String path, boolean isGoOnPlay) {
        LogUtils.log(tag, "setVideoPath() isGoOnPlay : " + isGoOnPlay);
        LogUtils.log(tag, "setVideoPath() mSurface : " + surface);
        setVideoDataSource(path, null, isGoOnPlay);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        LogUtils.log(tag, "setVideoPath()");
        setVideoPathWithHeaders(path, null);
    }

    public void setVideoPathWithHeaders(String path, HashMap<String, String> headers) {
        this.videoPath = path;
        setVideoDataSource(path, headers, false);
    }

    /**
     * With isAutoStart it reopens the current videoPath and tries to start. Otherwise it records
     * the new path and headers, clears the pending seek and rotation info, and opens it. If no
     * SurfaceTexture exists yet, openVideo2 returns early and onSurfaceTextureAvailable opens the
     * stored path later.
     */
    public void setVideoDataSource(String path, HashMap<String, String> headers, boolean isAutoStart) {
        if (isAutoStart) {
            recreateAndStart();
        } else {
            this.videoPath = path;
            if (headers != null && headers.size() > 0) {
                this.headers = headers;
            }
            seekWhenReady = 0;
            rotationChanged = false;
            rotateAngle = 0;
            LogUtils.log(tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED : isRoation  reset To " + rotateAngle);
            openVideo2();
            // onMeasure runs again here with the old videoWidth/videoHeight until the new player
            // reports its own size.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Each successful call tears down the previous player before building a new one, so a second
     * call restarts loading from scratch.
     */
    private void openVideo2() {
        LogUtils.log(tag, "openVideo() mSurfaceTexture : " + surfaceTexture);
        if (videoPath == null || videoPath.length() == 0 || surfaceTexture == null) {
            return;
        }
        // Broadcasts a pause command to the platform music service and takes music-stream audio
        // focus so other audio stops before this video plays.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);

        LogUtils.log(tag, "stopPlay()");
        releasePlayer();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        LogUtils.log(tag, "prepareMediaPlayer()");

        createMediaPlayer();
        // The system player's source is set in a main-looper post with a 0 ms delay, so it runs on
        // a later main-thread pass; the ijk player is prepared within this call.
        if (mediaPlayer instanceof AndroidMediaPlayer) {
            int delayTime = 0;
            LogUtils.log(tag, "system mediaplayer prepareAsync delayTime : " + delayTime);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDataSourceAndPrepare();
                }
            }, delayTime);

        } else {
            LogUtils.log(tag, "ijk mediaplayer prepareAsync  ");
            setDataSourceAndPrepare();
        }
    }

    /**
     * Starts asynchronous preparation whose result arrives in onPrepared or onError. A failure
     * while setting the source sets STATE_ERROR and is reported to errorListener as
     * MEDIA_ERROR_UNKNOWN with extra 0.
     */
    private void setDataSourceAndPrepare() {
        // A posted call can run after releasePlayer has nulled mediaPlayer; it then does nothing.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(context, Uri.parse(videoPath), headers);
                // PREPARING is set before prepareAsync so isInPlaybackState rejects start, seek
                // and queries until onPrepared.
                currentState = STATE_PREPARING;
                mediaPlayer.prepareAsync();
                LogUtils.log(tag, "prepare openVideo() : " + videoPath);
            } catch (Exception ex) {
                ex.printStackTrace();
                currentState = STATE_ERROR;
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                LogUtils.log(tag, "openVideo() Error");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the player chosen by useSystemPlayer, routes every callback back to this view,
     * attaches the shared Surface and applies the current tuning fields as options.
     * bufferPercentage restarts at 0.
     */
    private void createMediaPlayer() {
        destroyed = false;
        bufferPercentage = 0;
        if (useSystemPlayer) {
            LogUtils.log(tag, "create system mediaplayer ");
            mediaPlayer = new AndroidMediaPlayer();
        } else {
            LogUtils.log(tag, "create ijk mediaplayer ");
            mediaPlayer = new IjkMediaPlayer();
        }
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setSpeed(playSpeed);
        // Options go in as (category, name, value); each boolean field maps to 1 or 0, except
        // skipLoopFilter, where true gives 0 and false gives 48.
        mediaPlayer.setOption(4, "soundtouch", soundTouchDisabled ? 0L : 1L);
        mediaPlayer.setOption(2, "skip_frame", 0L);
        mediaPlayer.setOption(2, "skip_loop_filter", skipLoopFilter ? 0L : 48L);
        mediaPlayer.setOption(1, "analyzemaxduration", 100L);
        mediaPlayer.setOption(1, "analyzeduration", 1L);
        mediaPlayer.setOption(1, "probesize", 10240L);
        mediaPlayer.setOption(1, "flush_packets", 1L);
        mediaPlayer.setOption(1, "reconnect", 1L);
        mediaPlayer.setOption(4, "enable-accurate-seek", 1L);
        mediaPlayer.setOption(1, "http-detect-range-support", 0L);
        // With start-on-prepared 0 the player waits for start2, which onPrepared calls.
        mediaPlayer.setOption(4, "start-on-prepared", 0L);
        mediaPlayer.setOption(4, "packet-buffering", packetBuffering ? 1L : 0L);
        mediaPlayer.setOption(4, "max-buffer-size", maxCacheSize);
        mediaPlayer.setOption(4, "framedrop", frameDropCount);
        mediaPlayer.setOption(4, "max-fps", maxFps);
        mediaPlayer.setOption(4, "fps", "30");
    }

    private void setSkipLoopFilter(boolean skipLoopFilter) {
        this.skipLoopFilter = skipLoopFilter;
    }

    public void setPlaySpeed(float speed) {
        this.playSpeed = speed;
    }

    public void setSoundTouchDisabled(boolean soundTouchDisabled) {
        this.soundTouchDisabled = soundTouchDisabled;
    }

    public void setPacketBuffering(boolean packetBuffering) {
        this.packetBuffering = packetBuffering;
    }

    public void setFrameDropCount(int frameDropCount) {
        this.frameDropCount = frameDropCount;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    public void setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The relayout makes onMeasure apply the new mode to the current video size.
     */
    public void setVideoAspectRatio(int aspectRatio) {
        videoAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Acts only in PREPARED, PLAYING, PAUSED or COMPLETED; calls made while preparing are dropped,
     * so startup relies on onPrepared calling this.
     */
    public void start2() {
        if (isInPlaybackState()) {
            LogUtils.log(tag, "start()");
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
    }

    /**
     * After STATE_IDLE, start2, seekTo and the queries no longer reach this player until a new
     * open.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            currentState = STATE_IDLE;
        }
    }

    /**
     * The frame is captured after pausing so lastFrame holds the picture at the pause point.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            currentState = STATE_PAUSED;
            mediaPlayer.pause();
            captureFrame();
        }
    }

    /**
     * -1 when no prepared player exists; otherwise the player's long duration narrowed to int.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Outside a playback state the position is kept, e.g. seekTo(5000) during PREPARING seeks to
     * 5000 ms once onPrepared runs; a direct seek clears any pending one.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenReady = 0;
        } else {
            seekWhenReady = msec;
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(iMediaPlayer);
        }
    }

    private boolean isInPlaybackState() {
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    /**
     * Keeps the Surface, videoPath and tuning fields so openVideo2 can build a fresh player on the
     * same surface.
     */
    public void releasePlayer() {
        recycleFrame();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            currentState = STATE_IDLE;
            mediaPlayer = null;
        }
    }

    /**
     * maxCacheSize becomes 1 MiB here, while the field starts at 2 MiB.
     */
    public void resetPlayerSettings() {
        skipLoopFilter = false;
        playSpeed = 1.0f;
        soundTouchDisabled = false;
        packetBuffering = true;
        frameDropCount = 5;
        maxFps = 30;
        maxCacheSize = 1024 * 1024;
    }

    /**
     * Also clears videoPath so a later surface callback opens nothing, and sets destroyed so
     * onDetachedFromWindow frees the Surface and SurfaceTexture.
     */
    public void destroy() {
        LogUtils.log(tag, "stopPlayback onDestory");
        resetPlayerSettings();
        if (mediaPlayer != null) {
            LogUtils.log(tag, "stopPlayback()");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            videoPath = "";
            recycleFrame();
        }
        destroyed = true;
    }

    public boolean isPlaying() {
        return isInPlaybackState() ? mediaPlayer.isPlaying() : false;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * These capability answers are fixed; the session id is always 0.
     */
    public int getAudioSessionId() {
        return 0;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingUpdateListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    /**
     * Copies the current view content into lastFrame; any exception or OutOfMemoryError returns
     * null and leaves lastFrame as it was.
     */
    public Bitmap captureFrame() {
        try {
            lastFrame = getBitmap();
            return lastFrame;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reference is cleared only when this call recycles the bitmap.
     */
    public void recycleFrame() {
        if (lastFrame != null && !lastFrame.isRecycled()) {
            lastFrame.recycle();
            lastFrame = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            openVideo2();
            LogUtils.log(tag, "surfaceCreated()--openVideo()");
        } else {
            setSurfaceTexture(this.surfaceTexture);
            LogUtils.log(tag, "surfaceCreated()--resume()");
        }
    }

    /**
     * Clears the Surface and paints lastFrame scaled to width x height directly onto it; errors
     * while locking or drawing are caught and printed.
     */
    private void drawLastFrame(int width, int height) {
        try {
            if (lastFrame != null && !lastFrame.isRecycled()) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Rect src = new Rect(0, 0, lastFrame.getWidth(), lastFrame.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(lastFrame, src, dst, null);
                surface.unlockCanvasAndPost(canvas);
                LogUtils.log(tag, "surfaceCreated()--lockframe() :width " + width + " height: " + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        boolean isValidState = (currentState == STATE_PLAYING);
        boolean hasValidSize = videoWidth == width && videoHeight == height;
        if (mediaPlayer != null && isValidState && hasValidSize) {
            if (seekWhenReady != 0) {
                seekTo(seekWhenReady);
            }
            start2();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.log(tag, "surfaceDestroyed()--stopUpdate()...." + this.surfaceTexture);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (destroyed) {
            if (surfaceTexture != null) {
                LogUtils.log(tag, "onDetachedFromWindow...." + surfaceTexture);
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoAspectRatio == ASPECT_STRETCH) {
            // 直接使用父布局传入的测量值
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            float specAspectRatio = (float) widthSpecSize / heightSpecSize;
            float displayAspectRatio;
            switch (videoAspectRatio) {
                case ASPECT_16_9:
                    displayAspectRatio = 16.0f / 9.0f;
                    if (videoRotation == 90 || videoRotation == 270) {
                        displayAspectRatio = 1.0f / displayAspectRatio;
                    }
                    break;
                case ASPECT_4_3:
                    displayAspectRatio = 4.0f / 3.0f;
                    if (videoRotation == 90 || videoRotation == 270) {
                        displayAspectRatio = 1.0f / displayAspectRatio;
                    }
                    break;
                default:
                    // E.g. a 1920x1080 video with SAR 4/3 gives 1.778 * 4 / 3 = 2.37.
                    displayAspectRatio = (float) videoWidth / (float) videoHeight;
                    if (videoSarNum > 0 && videoSarDen > 0) {
                        displayAspectRatio = displayAspectRatio * videoSarNum / videoSarDen;
                    }
                    break;
            }
            // True when the content is wider than the spec box, e.g. 1.778 against a 1080x1920
            // spec's 0.5625.
            boolean widthChanged = displayAspectRatio > specAspectRatio;
            switch (videoAspectRatio) {
                // Fill covers the box and may exceed it: ratio 1.778 in 1080x1920 keeps height
                // 1920 and sets width 3413.
                case ASPECT_FILL:
                    if (widthChanged) {
                        height = heightSpecSize;
                        width = (int) (height * displayAspectRatio);
                    } else {
                        width = widthSpecSize;
                        height = (int) (width / displayAspectRatio);
                    }
                    break;
                // Wrap uses integer cross-multiplication and ignores SAR: 1920x1080 in 1080x1920
                // keeps width 1080 and sets height 1080*1080/1920 = 607.
                case ASPECT_WRAP:
                    width = widthSpecSize;
                    height = heightSpecSize;
                    if (videoWidth * height < videoHeight * width) {
                        width = videoWidth * height / videoHeight;
                    } else if (videoWidth * height > videoHeight * width) {
                        height = videoHeight * width / videoWidth;
                    }
                    break;
                // Fit stays inside the box: ratio 1.778 in 1080x1920 keeps width 1080 and sets
                // height 607.
                case ASPECT_FIT:
                case ASPECT_16_9:
                case ASPECT_4_3:
                    if (widthChanged) {
                        width = widthSpecSize;
                        height = (int) (width / displayAspectRatio);
                    } else {
                        height = heightSpecSize;
                        width = (int) (height * displayAspectRatio);
                    }
                    break;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        // Callbacks that arrive after mediaPlayer was nulled are ignored by this check, as in the
        // other player callbacks.
        if (mediaPlayer != null) {
            bufferPercentage = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(iMediaPlayer, percent);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (mediaPlayer != null) {
            currentState = STATE_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(iMediaPlayer);
            }
            LogUtils.log(tag, "onCompletion()");
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (mediaPlayer != null) {
            // STATE_ERROR stops start2, seekTo and the queries from acting until a new open.
            currentState = STATE_ERROR;
            LogUtils.log(tag, "onError()");
            if (errorListener != null) {
                errorListener.onError(iMediaPlayer, i, i1);
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (mediaPlayer == null) {
            return false;
        }
        if (infoListener != null) {
            infoListener.onInfo(iMediaPlayer, what, extra);
        }
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                LogUtils.log("gex", "MEDIA_INFO_VIDEO_ROTATION_CHANGED : isRoation " + what + " extra:" + extra);
                if (extra != 0) {
                    setRotation(extra);
                    rotationChanged = true;
                    rotateAngle = extra;
                }
                LogUtils.log("gex", "ROTATION mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isRotated() {
        // True only after a rotation event with an odd multiple of 90: 90/90 = 1 and 270/90 = 3
        // are odd, while 180/90 = 2 is not.
        boolean isRoation = rotationChanged && (rotateAngle / 90) % 2 != 0;
        LogUtils.log("gex", "isRoation: " + isRoation + " x: " + rotateAngle / 90 +
                " mRotateAngle: " + rotateAngle);
        return rotationChanged && rotationChanged && (rotateAngle / 90) % 2 != 0;
    }


    /**
     * Compares the decoded size, so a 1920x1080 stream with a 90-degree rotation is not wide.
     */
    public boolean isWideVideo() {
        return videoWidth >= videoHeight && !isRotated();
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (mediaPlayer != null) {
            currentState = STATE_PREPARED;
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth == 0) {
                videoWidth = ScreenUtils.getScreenWidth(context);
                videoHeight = VideoSizeUtils.getVideoHeight(context);
            }
            LogUtils.log("gex", "onPrepared mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
            int seekToPosition = seekWhenReady;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                requestLayout();
                invalidate();
                start2();
            } else if (currentState == STATE_PLAYING) {
                start2();
            }
            LogUtils.log(tag, "onPrepared()");
            if (preparedListener != null)
                preparedListener.onPrepared(iMediaPlayer);
        }
    }

    /**
     * Reopens videoPath through openVideo2, which releases any earlier player; onPrepared then
     * starts playback. start2 acts only if currentState is already a playback state.
     */
    public void recreateAndStart() {
        openVideo2();
        start2();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
        if (mediaPlayer != null) {
            videoWidth = iMediaPlayer.getVideoWidth();
            videoHeight = iMediaPlayer.getVideoHeight();
            videoSarNum = iMediaPlayer.getVideoSarNum();
            videoSarDen = iMediaPlayer.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                requestLayout();
            }
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(iMediaPlayer, i, i1, i2, i3);
            }
        }
    }

    /**
     * Reports the displayed orientation: with a 90-degree rotation, a 1920x1080 stream reports
     * width 1080 and height 1920.
     */
    public int getVideoWidth() {
        LogUtils.log("gex", "getVideoWidth isRoation: " + isRotated());
        return isRotated() ? videoHeight : videoWidth;

    }

    public int getVideoHeight() {
        return isRotated() ? videoWidth : videoHeight;

    }

    public String getVideoPath() {
        return videoPath;
    }
}
