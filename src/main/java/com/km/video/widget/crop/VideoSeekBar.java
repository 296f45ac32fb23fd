/*
 * Shows a thumbnail strip of a video with two draggable handles that mark a trim range, plus a
 * translucent highlight for playback progress. setVideoPath recycles old thumbnails and starts a
 * loader thread. That thread waits for layout, reads the duration, scales the handle bitmaps to
 * the view height, and fills the thumbnails. On ACTION_DOWN, hit zones around leftX and rightX
 * choose the left handle, the right handle or the middle, and moves go to moveHandle. moveHandle
 * moves one handle or shifts the whole range, keeps a minimum gap within [0, maxX], and reports
 * onRangeChanged in milliseconds; ACTION_UP or ACTION_CANCEL reports onSeekEnd. Pixel-to-time
 * conversion uses msPerPixel = duration / viewWidth.
 */
package com.km.video.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.video.R;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

import java.io.File;

public class VideoSeekBar extends View {
    /**
     * Both handles are decoded from the same drawable, and scaledBitmap replaces them with copies
     * scaled to the view height.
     */
    private Bitmap leftHandle;
    private Bitmap rightHandle;
    /**
     * 1 dp in pixels, used to offset the progress highlight.
     */
    private int edgePadding = 0;

    private String videoPath;

    private Bitmap[] frames;
    private int frameCount;

    private int viewWidth;
    private int viewHeight;

    private SeekListener seekListener;

    /**
     * Written by the loader thread and read by onDraw, so it is volatile.
     */
    private volatile boolean loading;

    /**
     * Defaults to 15000 ms and is only used to compute minCropWidth in getViewWidthConvertTime.
     */
    private long minCropTime;

    private float msPerPixel;
    private float minCropWidth;

    public interface SeekListener {
        void onRangeChanged(long start, long end);

        void onSeekEnd();
    }

    /**
     * leftX and rightX are the x of each handle bitmap's left edge; maxX = viewWidth - handleWidth
     * is the largest rightX.
     */
    private float maxX;
    private float leftX;
    private float rightX;
    private int handleWidth;
    private float startHint;
    /**
     * Playback position in ms, set through setProgress.
     */
    private int progress;
    private int videoDuration;

    /**
     * Both are -1 outside a middle drag; the first move of a middle drag records them.
     */
    private float lastDragX;
    private float dragWidth;

    /**
     * Length of the selection in ms, recomputed after each move.
     */
    private long selectedDuration;


    /**
     * All three constructors set the same defaults and then call loadBitmaps; keep them in step
     * when changing a default.
     */
    public VideoSeekBar(Context context) {
        super(context);
        videoPath = null;
        startHint = 0;
        progress = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        selectionPaint = new Paint();
        dimPaint = new Paint();
        frameCount = 7;
        leftHandle = null;
        rightHandle = null;
        handleWidth = 0;
        minCropTime = 15 * 1000;
        minCropWidth = 0;
        seeking = false;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastDragX = -1;
        dragWidth = -1;
        activeHandle = -1;
        loadBitmaps();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPath = null;
        startHint = 0;
        progress = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        selectionPaint = new Paint();
        dimPaint = new Paint();
        frameCount = 7;
        leftHandle = null;
        rightHandle = null;
        handleWidth = 0;
        minCropTime = 15 * 1000;
        minCropWidth = 0;
        seeking = false;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastDragX = -1;
        dragWidth = -1;
        activeHandle = -1;
        loadBitmaps();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoPath = null;
        startHint = 0;
        progress = 0;
        videoDuration = 0;
        msPerPixel = -1;
        loading = true;
        framePaint = new Paint();
        selectionPaint = new Paint();
        dimPaint = new Paint();
        frameCount = 7;
        leftHandle = null;
        rightHandle = null;
        handleWidth = 0;
        minCropTime = 15 * 1000;
        minCropWidth = 0;
        seeking = false;

        //关键参数
        maxX = 0;
        leftX = 0;
        rightX = 0;
        lastDragX = -1;
        dragWidth = -1;
        activeHandle = -1;
        loadBitmaps();
    }

    public void setSeekChangerCallBack(SeekListener callBack) {
        seekListener = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading && frames != null) {
            // loading is re-checked each pass so drawing stops as soon as a recycle begins.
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

        // The highlight appears only once msPerPixel is known and the view has been measured.
        if (getViewWidthConvertTime() != -1 && viewHeight != 0) {
            // Converts progress to pixels: 30000 ms at 55.6 ms/px is about 540 px. Positions at
            // the right edge are pulled back by 1.5 paddings.
            float position = progress / msPerPixel;
            if (position + edgePadding >= viewWidth) {
                position = viewWidth - (int) (edgePadding * 1.5);
            }
            // The highlight starts at the middle of the left handle, plus two paddings.
            float currentX = leftX + handleWidth / 2 + edgePadding * 2;

            // While a handle moves the highlight has zero width; while dragging it runs to the
            // middle of the right handle; otherwise it ends at the progress position, capped at
            // that same point.
            if (seeking) {
                canvas.drawRect(currentX, 0, currentX, viewHeight, selectionPaint);
            } else if (dragging) {
                canvas.drawRect(currentX, 0, rightX + handleWidth / 2, viewHeight, selectionPaint);
            } else {
                float endX = position + edgePadding / 2;
                if (endX > rightX + handleWidth / 2) {
                    endX = rightX + handleWidth / 2;
                }
                canvas.drawRect(currentX, 0, endX, viewHeight, selectionPaint);
            }
        }

        // Dimming and handles are drawn only after scaledBitmap has matched the handle height to
        // the view.
        if (viewHeight != 0 && leftHandle.getHeight() == viewHeight) {
            canvas.drawRect(0, 0, leftX + handleWidth / 2, viewHeight, dimPaint);
            canvas.drawRect(rightX + handleWidth / 2, 0, viewWidth, viewHeight, dimPaint);


            // Sets the default maxX and rightX before the handles are first drawn.
            clampHandles();
            canvas.drawBitmap(leftHandle, leftX, 0, framePaint);
            canvas.drawBitmap(rightHandle, rightX, 0, framePaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Always returns true so that move and up events keep arriving.
        super.onTouchEvent(e);
        float startX = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The left zone is tested first, so it wins where zones overlap. With handleWidth
                // 40, leftX 0 and rightX 1040, left is [-80, 60], right is [1020, 1120] and middle
                // is [60, 1020].
                if (startX >= leftX - handleWidth * 2 && startX <= leftX + handleWidth * 1.5) {
                    activeHandle = HANDLE_LEFT;
                    moveHandle(startX);
                } else if (startX >= rightX - handleWidth / 2 && startX <= rightX + handleWidth * 2) {
                    activeHandle = HANDLE_RIGHT;
                    moveHandle(startX);
                } else if (startX >= leftX + handleWidth * 1.5 && startX <= rightX - handleWidth / 2) {
                    activeHandle = HANDLE_MIDDLE;
                    moveHandle(startX);
                } else {
                    // A touch outside every zone clears the drag state; later moves do nothing
                    // because moveHandle ignores activeHandle -1.
                    activeHandle = -1;
                    lastDragX = -1;
                    dragWidth = -1;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // onSeekEnd fires only when a handle or the middle was being dragged.
                if (activeHandle != -1 && seekListener != null) {
                    seekListener.onSeekEnd();
                }
                // seeking is cleared through the main looper, so the change happens after this
                // event has been handled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        seeking = false;
                    }
                });
                activeHandle = -1;
                lastDragX = -1;
                dragWidth = -1;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Skips moves within 5 px of lastDragX. For handle drags lastDragX stays -1, so
                // any x above 4 passes.
                float distance = Math.abs(startX - lastDragX);
                if (distance > 5) {
                    moveHandle(startX);
                }
            }
            break;
        }
        return true;
    }

    /**
     * Treats 0 as unset: maxX becomes viewWidth - handleWidth, and rightX starts at maxX.
     */
    private void clampHandles() {
        if (maxX == 0) {
            maxX = viewWidth - handleWidth;
        }
        if (rightX == 0) {
            rightX = maxX;
        }
    }

    private void moveHandle(float x) {
        clampHandles();
        if (activeHandle == HANDLE_LEFT ||
                activeHandle == HANDLE_RIGHT ||
                activeHandle == HANDLE_MIDDLE) {
            // Minimum gap between the handles in pixels: startHint 5000 at 55.6 ms/px gives 90 px.
            // Negative values, such as -1 from setVideoUri, fall back to handleWidth.
            float distance = startHint / msPerPixel;
            if (!(distance > handleWidth)) {
                distance = handleWidth;
            }
            if (activeHandle == HANDLE_LEFT) {
                seeking = true;
                // When the left handle would come within distance of the right one, the right
                // handle is pushed along; if the right handle is already at maxX, the left one
                // stops at maxX - distance.
                if (x + distance > rightX) {
                    if (rightX >= maxX) {
                        rightX = maxX;
                        leftX = rightX - distance;
                    } else {
                        leftX = x;
                        rightX = x + distance;
                    }
                } else {
                    // Snaps to 0 near the left end: with handleWidth 40, any x at or below 20 + 13
                    // = 33 in integer division.
                    leftX = x;
                    //靠近左端时贴齐0
                    if (x <= (handleWidth / 2) + handleWidth / 3) {
                        leftX = 0;
                    }
                }
                //左边不能小于0，右边不能大于maxX
                clampHandle(HANDLE_LEFT, distance);
                if (seekListener != null) {
                    // Reports start and end in ms, truncated to long.
                    seekListener.onRangeChanged((long) getStartTime(), (long) getEndTime());
                }
            } else if (activeHandle == HANDLE_RIGHT) {
                seeking = true;
                //更新是否当前量程大于截图最小量程
                if (x >= maxX) {
                    rightX = maxX;
                } else if (x - leftX > distance) {
                    //正常量程
                    rightX = x;
                } else {
                    //当前量程小于截图最小量程
                    if (leftX <= 0) {
                        // At the left edge the left handle cannot move, so the right one is held
                        // at the minimum gap.
                        leftX = 0;
                        rightX = distance;
                    } else {
                        rightX = x;
                        leftX = rightX - distance;
                    }
                }
                clampHandle(HANDLE_RIGHT, distance);
                if (seekListener != null) {
                    seekListener.onRangeChanged((long) getStartTime(), (long) getEndTime());
                }
            } else if (activeHandle == HANDLE_MIDDLE) {
                seeking = true;
                // In a middle drag the current gap is captured once in dragWidth, so the range
                // keeps its width while it moves.
                distance = rightX - leftX;
                if (dragWidth == -1) {
                    dragWidth = distance;
                }
                if (lastDragX == -1) {
                    // The first event of a middle drag only records its reference point.
                    lastDragX = x;
                    return;
                }
                if (dragWidth > 0) {
                    //中间移动
                    if (rightX > maxX) {
                        clampHandle(HANDLE_MIDDLE, dragWidth);
                    } else if (leftX < 0) {
                        clampHandle(HANDLE_MIDDLE, dragWidth);
                    } else {
                        // Moving right shifts rightX by the delta and places leftX behind it;
                        // moving left does the reverse. Each direction stops at its edge.
                        if (x > lastDragX) {
                            if (rightX < maxX) {
                                rightX += (x - lastDragX);
                                leftX = rightX - dragWidth;
                            }
                        } else if (x < lastDragX) {
                            if (leftX > 0) {
                                leftX -= (lastDragX - x);
                                rightX = leftX + dragWidth;
                            }
                        }
                        // The reference point is updated only when the range was in bounds at the
                        // start of this event.
                        lastDragX = x;
                        clampHandle(HANDLE_MIDDLE, dragWidth);
                    }
                }
                if (seekListener != null) {
                    seekListener.onRangeChanged((long) getStartTime(), (long) getEndTime());
                }
            }
            // Computed after the move so that it matches the times just reported.
            selectedDuration = (long) (getEndTime() - getStartTime());
            invalidate();
        }
    }

    /**
     * Example: maxX 990, distance 90, leftX 950 and rightX 1000 become rightX 990 and leftX 900.
     */
    private void clampHandle(int handle, float distance) {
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

    public void setMinCropTime(long ms) {
        // Takes effect only the next time msPerPixel is computed, because minCropWidth is derived
        // there.
        minCropTime = ms;
    }

    /**
     * Values stored in activeHandle; -1 means no drag.
     */
    private final static int HANDLE_LEFT = 1;
    private final static int HANDLE_RIGHT = 2;
    private final static int HANDLE_MIDDLE = 3;
    private int activeHandle;

    private Paint framePaint;
    private Paint selectionPaint;
    private Paint dimPaint;
    /**
     * seeking is true while a handle moves and is cleared after release. dragging is set by
     * setDragging and cleared by setProgress; both choose how the highlight is drawn.
     */
    boolean seeking;
    boolean dragging;

    private void loadBitmaps() {
        dragging = false;
        setWillNotDraw(false);
        leftHandle = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ys_my_uploading_ic_move);
        rightHandle = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ys_my_uploading_ic_move);
        // This is the unscaled width; scaledBitmap later replaces it with the width at view
        // height.
        handleWidth = leftHandle.getWidth();
        edgePadding = ScreenUtils.dpToPx(getContext(), 1.0F);
        initPaints();
    }

    private void initPaints() {
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The leading 66 and 99 are alpha values, so the highlight and the dimming are
        // translucent.
        selectionPaint.setColor(Color.parseColor("#66ffd53d"));
        dimPaint.setColor(Color.parseColor("#99000000"));
    }

    private float getViewWidthConvertTime() {
        if (msPerPixel == -1 && viewWidth != 0 && videoDuration != 0) {
            // For example, 60000 / 1080 gives about 55.6. minCropWidth is then 15000 / 55.6, about
            // 270 px.
            msPerPixel = (float) videoDuration / viewWidth;
            minCropWidth = minCropTime / msPerPixel;
        }
        return msPerPixel;
    }

    /**
     * Keeps the aspect ratio: a 60x120 handle with viewHeight 180 gives a ratio of 1.5 and
     * handleWidth 90. Once the heights match, later calls return the existing bitmaps unchanged.
     */
    private Bitmap scaledBitmap(boolean leftSide) {
        if (viewHeight != 0 && leftHandle.getHeight() != viewHeight) {
            int bmpHeight = leftHandle.getHeight();
            int bmpWidth = leftHandle.getWidth();
            float ratio = (float) viewHeight / bmpHeight;
            handleWidth = (int) (ratio * bmpWidth);
            leftHandle = Bitmap.createScaledBitmap(leftHandle, handleWidth, viewHeight, true);
            rightHandle = Bitmap.createScaledBitmap(rightHandle, handleWidth, viewHeight, true);
        }
        return leftSide ? leftHandle : rightHandle;
    }

    private void recycleFrames() {
        // Set first so that onDraw stops drawing before bitmaps are recycled.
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
        // With an empty path only the cleared view is redrawn.
        if (!TextUtils.isEmpty(videoPath)) {
            new Thread(loadTask).start();
        }
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            File file = new File(videoPath);
            // If the file is missing, loading stays true and nothing is drawn from frames.
            if (file.exists()) {
                extractFrames();
            }
        }
    };

    private void extractFrames() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Polls every 10 ms until layout has given the view a size.
            while (viewWidth <= 0 || viewHeight <= 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // waits for the layout without spinning: a tight loop may never see the size set on the UI thread
                SystemClock.sleep(10);
            }
            LogUtils.debug("gex", "vheight: " + viewHeight);
            int frameWidth = viewWidth / frameCount;
            int frameHeight = viewHeight;
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes Integer.valueOf throw; the catch below then ends
            // extraction.
            setVideoDuration(Integer.valueOf(time));

            // The handles are scaled before clampHandles so that maxX uses the scaled width: 1080
            // - 90 = 990.
            scaledBitmap(true);
            clampHandles();
            getViewWidthConvertTime();
            long interval = Integer.valueOf(time) / frameCount;
            frames = new Bitmap[frameCount];
            // loading is cleared only after the duration, handles and array are ready, so onDraw
            // never draws from a half-set-up state.
            loading = false;
            for (int i = 0; i < frameCount; i++) {
                long beginTime = System.currentTimeMillis();
                // Frames are spaced duration / frameCount apart; the loop multiplies by 1000
                // because getFrameAtTime takes microseconds.
                Bitmap bmp = retriever.getFrameAtTime(Long.valueOf(i * interval * 1000),
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                frames[i] = ThumbnailUtils.extractThumbnail(bmp, frameWidth,
                        frameHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                postInvalidate();
                LogUtils.log("thumb dexTime: " + (System.currentTimeMillis() - beginTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private void setVideoDuration(int duration) {
        videoDuration = duration;
        // Before any drag, the selection covers the whole video.
        selectedDuration = videoDuration;
        LogUtils.debug("gex", " videoDuration: " + videoDuration);
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void releaseFrames() {
        recycleFrames();
    }

    /**
     * With msPerPixel cleared, getStartTime returns -1 and getEndTime returns 0 until the mapping
     * is computed again.
     */
    public void reset() {
        leftX = 0;
        rightX = 0;
        progress = 0;
        videoDuration = 0;
        msPerPixel = -1;
        recycleFrames();
        invalidate();
    }

    public float getStartTime() {
        // -1 signals that no mapping is known yet; otherwise the result is leftX * msPerPixel.
        return getViewWidthConvertTime() == -1 ? -1 : leftX * msPerPixel;
    }

    public float getEndTime() {
        // With the right handle at maxX the full duration is reported. Otherwise the right
        // handle's far edge is used: (500 + 90) * 55.6 is about 32800 ms.
        return getViewWidthConvertTime() == -1 ? 0 :
                (rightX == maxX ? videoDuration : ((rightX + handleWidth) * msPerPixel));
    }

    public void setVideoUri(String videoUri) {
        setVideoPath(videoUri, -1);
    }

    public void setVideoPath(String path, float start) {
        videoPath = path;
        // startHint sets the minimum handle gap used in moveHandle.
        startHint = start;
        reload();
    }

    /**
     * Clears dragging so the highlight follows this progress value.
     */
    public void setProgress(int time) {
        dragging = false;
        progress = time;
        invalidate();
    }

    /**
     * Makes the highlight stretch to the right handle until the next setProgress.
     */
    public void setDragging() {
        dragging = true;
        invalidate();
    }
}
