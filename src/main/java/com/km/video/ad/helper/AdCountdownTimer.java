/*
 * Counts an ad's remaining time down in whole seconds through a Handler bound to the Looper of the
 * thread that builds the timer, so it must be created on a thread that has one. start schedules
 * the first tick one second later. Each tick subtracts 1000 ms, then either reports the seconds
 * left and schedules the next tick, or reports the finish.
 */
package com.km.video.ad.helper;

import android.os.Handler;
import android.os.Message;

import com.km.video.ad.listener.AdCountdownListener;

/**
 * 广告倒计时使用
 */
public class AdCountdownTimer {

  private final long tickInterval = 1000;

  private static final int WHAT_TICK = 1;

  private long remainingMillis = 0;

  private boolean paused = false;
  private AdCountdownListener listener = null;

  public AdCountdownTimer() {
  }

  public void start(long remaining) {
    remainingMillis = remaining;
    paused = false;

    handler.sendEmptyMessageDelayed(WHAT_TICK, tickInterval);
  }

  public void pause() {
    paused = true;
    handler.removeMessages(WHAT_TICK);
  }

  public void stop() {
    handler.removeMessages(WHAT_TICK);
  }

  public void resume() {
    handler.sendEmptyMessage(WHAT_TICK);
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case WHAT_TICK:
          handler.removeMessages(WHAT_TICK);
          // Example: start(3000) reports ticks of 2 and 1, then finish when remaining reaches 0.
          // start(3500) reports 2, 1 and 0, then finish at -500.
          if (!paused) {
            remainingMillis -= 1000;
            if (listener != null) {
              if (remainingMillis <= 0) {
                listener.onCountdownFinish();
              } else {
                listener.onCountdownTick(remainingMillis / 1000);
                handler.sendEmptyMessageDelayed(WHAT_TICK, tickInterval);
              }
            }
          }
          break;
      }
    }
  };

  public void setListener(AdCountdownListener listener) {
    this.listener = listener;
  }
}
