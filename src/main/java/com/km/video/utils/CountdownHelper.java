/*
 * Runs a 60-second countdown on a Handler. start posts a tick every second, and each tick lowers
 * the remaining count and reports it to the listener. The chain ends in stop, which sends
 * onFinished when the count reaches zero. It can also end early in cancel, which sends
 * onCancelled.
 */
package com.km.video.utils;

import android.os.Handler;

/**
 * 倒计时工具类
 */
public class CountdownHelper {
    /**
     * 倒计时总秒数
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private int remaining = 0;

    private Runnable tickRunnable = null;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this helper, and ticks run on that thread.
     */
    private Handler handler = new Handler();

    private CountdownListener listener = null;

    private boolean running = false;

    public CountdownHelper() {
        createTicker();
    }

    public boolean isRunning() {
        return running;
    }

    public void createTicker() {
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The count drops before it is reported, so after start (60) the listener sees 59,
                // 58 and so on down to 0, one per second.
                -- remaining;
                if (listener != null) {
                    listener.onTick(remaining);
                }

                if (remaining > 0) {
                    if (handler != null) {
                       handler.postDelayed(tickRunnable, 1000);
                    }
                } else {
                    // Reaching zero removes pending ticks, sends onFinished and clears running.
                    stop();
                }
            }
        };
    }

    public void start() {
        remaining = COUNTDOWN_SECONDS;
        running = true;
        if (handler != null) {
            handler.postDelayed(tickRunnable, 1000);
        }
        if (listener != null) {
            listener.onStart(remaining);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        if (listener != null) {
            listener.onFinished();
        }
        running = false;
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        if (listener != null) {
            listener.onCancelled();
        }
        running = false;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public static interface CountdownListener {
        void onStart(int seconds);
        void onTick(int remaining);
        void onCancelled();
        void onFinished();
    }

}
