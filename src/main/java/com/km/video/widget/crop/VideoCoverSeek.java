/*
 * Shows a strip of thumbnails from a video file with a fixed-size box the user drags sideways to
 * pick a cover frame. setVideoPath clears the old thumbnails and starts a background thread. That
 * thread waits for layout, reads the duration and dimensions with MediaMetadataRetriever, sizes
 * the box to the video's aspect ratio, and fills the thumbnails one at a time, posting a redraw
 * after each. Drags go through moveTo, which shifts leftX and rightX by the finger delta, clamps
 * them to the view, and asks VideoFrameHelper for the frame at the box's start time, throttled by
 * minTimeStep and canRequestFrame. onDraw paints the thumbnails, then the box with that frame, and
 * passes the frame to the FrameListener.
 */
package com.km.video.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.video.utils.ScreenUtils;

import java.io.File;

public class VideoCoverSeek extends View {
    /**
     * Border width in dp; initPaints converts it to pixels in borderWidth.
     */
    private final int edgeSize = 3;

    private String videoPath;

    /**
     * Holds frameCount thumbnails filled on the loader thread; entries stay null until extracted,
     * and onDraw skips null entries.
     */
    private Bitmap[] frames;
    private Paint framePaint;
    private Paint borderPaint;
    private int borderWidth;
    /**
     * Bitmap shown inside the box. The first draw loads it synchronously; after that, the async
     * callback in moveTo replaces it.
     */
    private Bitmap currentFrame;

    private int frameCount;

    /**
     * Box size in pixels, set during extraction; while stripWidth is 0, onDraw draws no box.
     */
    private int stripWidth;
    private int stripHeight;

    private int videoWidth;
    private int videoHeight;

    /**
     * Start time in ms of the last frame request; 0 means no request yet, so the first move always
     * requests one.
     */
    private long lastTime;

    private int viewWidth;
    private int viewHeight;

    private FrameListener frameCallback;

    /**
     * Set true while frames are being recycled and false when extraction starts, so thumbnails
     * appear as they arrive.
     */
    private boolean loading;

    private long minTimeStep; //最小裁剪间隔

    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }

    /**
     * Right limit for rightX, set to viewWidth by initBounds. leftX and rightX are the box edges
     * in pixels, and each move ends with rightX = leftX + stripWidth.
     */
    private float maxX;
    private float leftX;
    private float rightX;
    private float startHint;
    private int videoDuration;
    /**
     * -1 means not yet computed; getViewWidthConvertTime fills it once duration and width are
     * known.
     */
    private float msPerPixel;
    /**
     * -1 means the current drag has no reference point yet.
     */
    private float lastTouchX;

    /**
     * All three constructors set the same defaults and then call init; a default changed in one
     * must be changed in all of them.
     */
    public VideoCoverSeek(Context context) {
        super(context);
        videoPath = null;
        startHint = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        borderPaint = new Paint();
        borderWidth = 0;
        frameCount = 7;
        stripWidth = 0;
        stripHeight = 0;
        videoWidth = 0;
        videoHeight = 0;
        lastTime = 0;
        minTimeStep = 0;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastTouchX = -1;
        init();
    }

    public VideoCoverSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPath = null;
        startHint = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        borderPaint = new Paint();
        borderWidth = 0;
        frameCount = 7;
        stripWidth = 0;
        stripHeight = 0;
        videoWidth = 0;
        videoHeight = 0;
        lastTime = 0;
        minTimeStep = 0;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastTouchX = -1;
        init();
    }

    public VideoCoverSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoPath = null;
        startHint = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        borderPaint = new Paint();
        borderWidth = 0;
        frameCount = 7;
        stripWidth = 0;
        stripHeight = 0;
        videoWidth = 0;
        videoHeight = 0;
        lastTime = 0;
        minTimeStep = 0;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastTouchX = -1;
        init();
    }

    public void setSeekChangerCallBack(FrameListener callBack) {
        frameCallback = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // loading is re-checked on every pass, so a recycle that starts on another thread stops
        // the loop before recycled bitmaps are drawn. Thumbnail i is placed at x = i * thumbnail
        // width.
        if (!loading && frames != null) {
            for (int i = 0; i < frameCount && !loading; i++) {
                if (frames[i] == null) {
                    continue;
                }
                try {
                    canvas.drawBitmap(frames[i], i * frames[i].getWidth(), 0, framePaint);
                } catch (Exception e) {
                }
            }
        }

        // Before layout and extraction have sized the box, only the thumbnails are drawn.
        if (viewHeight == 0 || stripWidth == 0) {
            return;
        }

        // Lets rightX default to stripWidth before the first touch.
        initBounds();
        RectF rect = new RectF();
        rect.left = leftX;
        rect.right = leftX + stripWidth;
        // Insets by half the stroke width so the border stays inside the view.
        rect.top = borderWidth / 2;
        rect.bottom = viewHeight - borderWidth / 2;

        //截图选择框上阴影
        Paint mPaint = new Paint();
        mPaint.setColor(0xFF000000); //黑色
        mPaint.setAntiAlias(true); //设置抗锯齿
        canvas.drawRect(rect, mPaint);

        // When the frame is missing, it is fetched synchronously at the start time; that time is 0
        // until msPerPixel is known.
        if (currentFrame == null) {
            currentFrame = VideoFrameHelper.getFrameAt((long) getStartTime());
        }
        // The frame is drawn and reported only when a listener is set. The listener is called on
        // every redraw, not only when the frame changes.
        if (frameCallback != null && currentFrame != null && !currentFrame.isRecycled()) {
            frameCallback.onFrame(currentFrame);

            RectF rect2 = new RectF();
            rect2.left = leftX;
            rect2.right = leftX + stripWidth;
            // Centres the frame vertically over the black fill; with viewHeight 200 and
            // stripHeight 86, top is 57 and bottom is 143.
            rect2.top = (viewHeight - stripHeight) / 2;
            rect2.bottom = (viewHeight - stripHeight) / 2 + stripHeight;

            canvas.drawBitmap(currentFrame, null, rect2, borderPaint);
        }

        // The border is drawn last so it lies over the frame's edges.
        canvas.drawRect(rect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Always returns true so that move events keep arriving after ACTION_DOWN.
        super.onTouchEvent(e);
        float startX = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = -1;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves outside the box are ignored. ACTION_DOWN clears lastTouchX, so the first
                // move of each drag inside the box only records it.
                if (startX < leftX || startX > rightX) {
                    //不在画框范围内
                    return true;
                }
                moveTo(startX);

            }
            break;
        }
        return true;
    }

    /**
     * Treats 0 as unset; before layout viewWidth is 0, so maxX stays 0 until a later call.
     */
    private void initBounds() {
        if (maxX == 0) {
            maxX = viewWidth;
        }
        if (rightX == 0) {
            rightX = stripWidth;
        }
    }

    /**
     * Example: leftX 100, stripWidth 150, lastTouchX 300 and x 320 give leftX 120 and rightX 270.
     */
    private void moveTo(float x) {
        initBounds();

        float distance = stripWidth;

        if (lastTouchX == -1) {
            lastTouchX = x;
            return;
        }

        //中间移动
        this.rightX = this.leftX + distance;
        // If the box is already out of range, it is only clamped back; lastTouchX is not updated
        // on that event.
        if (this.rightX > maxX) {
            clampRange(HANDLE_MIDDLE, distance);
        } else if (this.leftX < 0) {
            clampRange(HANDLE_MIDDLE, distance);
        } else {
            if (x > lastTouchX) {
                // When the box already touches maxX, moves to the right leave it where it is.
                if (this.rightX < maxX) {
                    this.leftX += (x - lastTouchX);
                    this.rightX = this.leftX + distance;
                }
            } else if (x < lastTouchX) {
                if (this.leftX > 0) {
                    this.leftX -= (lastTouchX - x);
                    this.rightX = this.leftX + distance;
                }
            }
            lastTouchX = x;
            clampRange(HANDLE_MIDDLE, distance);
        }
        long startTime = (long) getStartTime();
        // For a 30000 ms video minTimeStep is 2000, so a new frame is requested only when no
        // request is pending and the start time has moved at least 2000 ms since the last request.
        if (canRequestFrame && (lastTime == 0 || (Math.abs(startTime - lastTime) >= (minTimeStep)))) {
            canRequestFrame = false;
            Log.e("gex", "startTime: " + startTime + " preTime: " + lastTime + " clipTime: " + minTimeStep);
            lastTime = startTime;
            VideoFrameHelper.getFrameAsync(startTime, new VideoFrameHelper.FrameCallback() {
                @Override
                public void onFrameReady(final Bitmap frame) {
                    canRequestFrame = true;
                    currentFrame = frame;
                    // invalidate is posted to the main looper, so the redraw is requested on the
                    // UI thread whichever thread delivers the frame.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            });
        }
        this.rightX = this.leftX + distance;
        invalidate();
    }

    /**
     * Allows one outstanding async frame request: it is cleared when a request is sent and set
     * again in the callback.
     */
    boolean canRequestFrame = true;

    /**
     * Example: maxX 1080, distance 150, leftX 1000 and rightX 1150 become rightX 1080 and leftX
     * 930.
     */
    private void clampRange(int handle, float distance) {
        if (leftX <= 0) {
            leftX = 0;
            if (rightX < distance) {
                rightX = distance;
            }
        }
        if (rightX >= maxX) {
            rightX = maxX;
            float cmp = rightX - distance;
            if (leftX > cmp) {
                leftX = cmp;
            }
        }
    }

    private final static int HANDLE_MIDDLE = 3;

    /**
     * A plain View skips onDraw unless setWillNotDraw(false) is called.
     */
    private void init() {
        setWillNotDraw(false);
        stripWidth = 0;
        stripHeight = 0;
        initPaints();
    }

    private void initPaints() {
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderWidth = ScreenUtils.dpToPx(getContext(), edgeSize);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#ffd53d"));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        // Stroke style makes the border an outline, so the frame underneath stays visible.
        borderPaint.setStyle(Paint.Style.STROKE);

    }

    private float getViewWidthConvertTime() {
        if (msPerPixel == -1 && viewWidth != 0 && videoDuration != 0) {
            // For example, 60000 ms / 1080 px gives about 55.6. The value is computed once per
            // video path, after both inputs are known.
            msPerPixel = (float) videoDuration / viewWidth;
        }
        return msPerPixel;
    }

    /**
     * loading is set first so that onDraw stops drawing before bitmaps are recycled; the array
     * itself is kept.
     */
    private void recycleFrames() {
        loading = true;
        if (frames != null) {
            for (Bitmap aFrame : frames) {
                if (aFrame == null || aFrame == null || aFrame.isRecycled()) {
                    continue;
                }
                try {
                    aFrame.recycle();
                } catch (Exception e) {
                }
            }
        }
    }

    private void reload() {
        recycleFrames();
        postInvalidate();
        // With an empty path only the cleared view is redrawn, and no loader thread starts.
        if (!TextUtils.isEmpty(videoPath)) {
            new Thread(loadTask).start();
        }
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            File file = new File(videoPath);
            // If the file is missing, loading stays true and no thumbnails are drawn.
            if (file.exists()) {
                extractFrames();
            }
        }
    };

    private void extractFrames() {
        loading = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Polls every 10 ms until layout has given the view a size.
            while (viewWidth <= 0 || viewHeight <= 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // waits for the layout without spinning: a tight loop may never see the size set on the UI thread
                SystemClock.sleep(10);

            }
            // For example, 1080 / 7 gives thumbnails 154 px wide at full view height.
            int frameWidth = viewWidth / frameCount;
            int frameHeight = viewHeight;
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes Integer.valueOf throw; the catch below ends extraction and
            // no thumbnails are filled.
            setVideoDuration(Integer.valueOf(time));

            initBounds();
            getViewWidthConvertTime();
            // For 70000 ms and 7 frames, thumbnails come from 0, 10000, 20000 ms and so on; the
            // loop multiplies by 1000 because getFrameAtTime takes microseconds.
            long interval = Integer.valueOf(time) / frameCount;
            frames = new Bitmap[frameCount];

            String videoW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = Integer.parseInt(videoH);
            videoWidth = Integer.parseInt(videoW);

            // Landscape: 154 px wide and 154 * 1080 / 1920 = 86 px tall for 1920x1080. Portrait:
            // full height 200 and 200 * 720 / 1280 = 112 px wide for 720x1280.
            if (videoWidth > videoHeight) {
                stripWidth = viewWidth / frameCount;
                stripHeight = stripWidth * videoHeight / videoWidth;
            } else {
                stripHeight = viewHeight;
                stripWidth = stripHeight * videoWidth / videoHeight;
            }


            for (int i = 0; i < frameCount; i++) {
                // OPTION_CLOSEST_SYNC takes the nearest sync frame. OPTIONS_RECYCLE_INPUT recycles
                // the full-size source after cropping, and each postInvalidate shows the new
                // thumbnail.
                Bitmap bmp = retriever.getFrameAtTime(i * interval * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                frames[i] = ThumbnailUtils.extractThumbnail(bmp, frameWidth,
                        frameHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on both success and failure so the retriever's native resources are
                // released.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 8000 ms gives a step of 800, 30000 ms gives 2000, and 120000 ms gives 4800; exactly 60000
     * falls into the last branch, giving 2400.
     */
    private void setVideoDuration(int duration) {
        videoDuration = duration;
        if (videoDuration > 10 * 1000 && videoDuration < 60 * 1000) {
            minTimeStep = videoDuration / 15;
        } else if (videoDuration <= 10 * 1000) {
            minTimeStep = videoDuration / 10;
        } else {
            minTimeStep = videoDuration / 25;
        }
    }

    public void releaseFrames() {
        recycleFrames();
    }

    /**
     * Zero lets initBounds restore rightX to stripWidth on the next draw; lastTouchX is left
     * unchanged.
     */
    public void reset() {
        leftX = 0;
        rightX = 0;
    }

    public float getStartTime() {
        // For example, leftX 120 with 55.6 ms per pixel gives about 6667 ms.
        return getViewWidthConvertTime() == -1 ? 0 : leftX * msPerPixel;
    }

    public float getEndTime() {
        return getViewWidthConvertTime() == -1 ? 0 : rightX * msPerPixel;
    }

    public void setVideoUri(String videoUri) {
        setVideoPath(videoUri, -1);
    }

    /**
     * msPerPixel is cleared so that it is recomputed from the new video's duration.
     */
    public void setVideoPath(String path, float start) {
        videoPath = path;
        msPerPixel = -1;
        startHint = start;
        reload();
    }
}
