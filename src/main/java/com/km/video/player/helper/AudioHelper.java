/*
 * Wraps the system AudioManager for the music stream as a lazily created, process-wide singleton
 * that remembers a level to return to after muting. getCurrentVolume records the live level into
 * savedVolume unless muted, setVolume records the level it sets, and mute zeroes the stream while
 * leaving savedVolume alone. restoreVolume writes savedVolume back. If savedVolume is 0 it uses
 * the live level, and if that is also 0 it uses (max/10)*3. release restores the level and clears
 * the singleton so the next getInstance builds a fresh one.
 */
package com.km.video.player.helper;

import android.content.Context;
import android.media.AudioManager;

import com.km.video.utils.LogUtils;

/**
 * 音量工具类
 */
public class AudioHelper {

    /**
     * volatile together with the double-checked lock in getInstance publishes a single instance to
     * all threads.
     */
    private static volatile AudioHelper instance;
    private AudioManager audioManager;
    private final String TAG = "AudioHelper";
    private int savedVolume = 0;
    /**
     * While true, reads of the current volume do not overwrite savedVolume, so the level from
     * before muting survives.
     */
    boolean muted = false;

    public AudioHelper(Context context) {
        // Uses the application context so the long-lived singleton does not hold on to an
        // Activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        savedVolume = getCurrentVolume();
    }

    public static AudioHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioHelper.class) {
                if (instance == null) {
                    instance = new AudioHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取系统媒体音量的最大值
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取系统媒体当前音量
     */
    public int getCurrentVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d(TAG, "updateVolume getCurrentVolume : " + currentVolume);
        if (!muted) {
            setSavedVolume(currentVolume);
        }
        return currentVolume;
    }

    /**
     * 设置静音前的系统媒体音量
     */
    public void setSavedVolume(int volume) {
        savedVolume = volume;
    }

    /**
     * 设置系统媒体音量
     */
    public void setVolume(int value) {
        if (audioManager != null) {
            LogUtils.d(TAG, "updateVolume openVolume : " + getCurrentVolume());
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            savedVolume = value;
            setSavedVolume(value);
        }
    }

    /**
     * 静音
     */
    public void mute() {
        if (audioManager != null) {
            muted = true;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }


    /**
     * 返回播放器之前系统媒体音量
     */
    public void restoreVolume() {
        if (savedVolume == 0) {
            savedVolume = getCurrentVolume();
            if (savedVolume == 0) {
                // Integer division first. Example: max 15 gives 1*3 = 3, and max 25 gives 2*3 = 6.
                savedVolume = (getMaxVolume() / 10) * 3;
            }
        }
        muted = false;
        LogUtils.d(TAG, "openVolume : " + savedVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    public void release() {
        // When savedVolume is 0, nothing happens and the existing instance is kept.
        if (audioManager != null && savedVolume > 0) {
            restoreVolume();
            audioManager = null;
            instance = null;
        }
    }

}
