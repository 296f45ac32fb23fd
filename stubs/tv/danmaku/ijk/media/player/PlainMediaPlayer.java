// Stand-in base for the ijkplayer players (native player SDK): a clock-driven player that decodes nothing and shows no frames.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class PlainMediaPlayer implements IMediaPlayer {
    /** 地址里没有 duration 参数（毫秒）时的时长 */
    public static final long DEFAULT_DURATION = 60000;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, END = 8, ERROR = 9;

    // 回调都投递到主线程，与真实播放器一样异步到达
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private Uri uri;
    private long duration;
    private long position;   // 上次定位时的进度
    private long anchorTime; // 播放中：position 对应的时刻
    private float speed = 1.0f;
    private boolean renderingReported;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) return;
            position = duration;
            state = COMPLETED;
            if (completionListener != null) completionListener.onCompletion(PlainMediaPlayer.this);
        }
    };

    /** 准备完成后是否自行开始播放 */
    protected boolean startOnPrepared() {
        return false;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (state != IDLE) throw new IllegalStateException("setDataSource called in state " + state);
        if (uri == null) throw new IOException("no data source");
        this.uri = uri;
        duration = DEFAULT_DURATION;
        // The duration comes only from a "duration" query parameter in milliseconds, otherwise
        // 60000; a real player reads it from the media itself.
        if (uri.isHierarchical() && uri.getQueryParameter("duration") != null) {
            try {
                long value = Long.parseLong(uri.getQueryParameter("duration").trim());
                if (value > 0) duration = value;
            } catch (NumberFormatException ignored) {
            }
        }
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) throw new IllegalStateException("prepareAsync called in state " + state);
        state = PREPARING;
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) return;
                // 本地文件不存在时与真实播放器一样报错
                boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
                // Only a missing local file fails here; any other URI prepares without being
                // fetched, where a real player reports an error for an unreachable source.
                if (local && (uri.getPath() == null || !new File(uri.getPath()).exists())) {
                    state = ERROR;
                    if (errorListener != null) errorListener.onError(PlainMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    return;
                }
                state = PREPARED;
                // Buffering jumps straight to 100 percent, and buffering start or end info is
                // never sent, unlike a real player loading data.
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(PlainMediaPlayer.this, 100);
                if (preparedListener != null) preparedListener.onPrepared(PlainMediaPlayer.this);
                if (state == PREPARED && startOnPrepared()) start();
            }
        });
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) return;
        if (state == COMPLETED) position = 0;
        state = STARTED;
        anchorTime = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!renderingReported) {
            renderingReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null && state != IDLE && state != END) {
                        infoListener.onInfo(PlainMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (state != STARTED) return;
        position = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void stop() {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) return;
        position = getCurrentPosition();
        state = STOPPED;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getDuration() {
        return state >= PREPARED && state <= STOPPED ? duration : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STARTED) return position;
        // Progress is the uptime elapsed since the anchor, times speed, capped at duration; a real
        // player reports the decoded stream's position instead.
        long now = position + (long) ((SystemClock.uptimeMillis() - anchorTime) * speed);
        return Math.min(now, duration);
    }

    @Override
    public void seekTo(long msec) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) return;
        position = Math.max(0, Math.min(msec, duration));
        if (state == COMPLETED) state = PAUSED;
        if (state == STARTED) {
            anchorTime = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null && state != IDLE && state != END) {
                    seekCompleteListener.onSeekComplete(PlainMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        uri = null;
        duration = 0;
        position = 0;
        renderingReported = false;
    }

    @Override
    public void release() {
        reset();
        state = END;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        bufferingUpdateListener = null;
        infoListener = null;
        seekCompleteListener = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, (long) Math.ceil((duration - position) / speed));
    }

    // 不解码，没有画面
    @Override
    public int getVideoWidth() {
        // No frames are decoded, so the size stays 0 by 0 and the aspect ratio stays 1:1, where a
        // real player reports the stream's values.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * The audio stream type, surface and screen-on settings are ignored here, so nothing is drawn
     * and the screen is not kept on, unlike a real player.
     */
    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setSpeed(float speed) {
        if (speed <= 0) return;
        if (state == STARTED) {
            position = getCurrentPosition();
            anchorTime = SystemClock.uptimeMillis();
            this.speed = speed;
            scheduleCompletion();
        } else {
            this.speed = speed;
        }
    }

    @Override
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // 没有画面，尺寸不会变化
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }
}
