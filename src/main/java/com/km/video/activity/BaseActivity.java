/*
 * Sets up screen behaviour shared by the app's activities. On create and on every resume it
 * switches immersive mode on or off according to showStatusBar, and it reports page start and end
 * plus session resume and pause to two analytics trackers. In landscape it hides the navigation
 * and status bars each time the window focus changes. It also plays an exit animation in finish,
 * hands out the audio service from the application context, and starts the update download once
 * storage read and write permissions are both granted.
 */
package com.km.video.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.km.video.R;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.service.UpdateChecker;
import com.sdk.statistics.EventTracker;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends SwipeBackActivity {

    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate for it to affect
     * setup; onResume reads it again each time.
     */
    protected boolean showStatusBar = true;

    public void setShowStatusBar(boolean showStatusBar){
        this.showStatusBar = showStatusBar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(showStatusBar) {
            ImmersiveUtils.setImmersiveEnabled(true);
            ImmersiveUtils.setImmersive(this);
        } else {
            ImmersiveUtils.setImmersiveEnabled(false);
        }
    }

    /**
     * Subclasses override this to return false and skip the exit animation in finish.
     */
    protected boolean isTransitionEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, the reverse of onResume, where the page
        // start follows the session resume.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        EventTracker.onPause(this);
        // A fully qualified class distinct from the imported com.sdk.statistics EventTracker.
        com.km.video.analytics.EventTracker.uploadIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current flag again on every resume, but setImmersive is called only in
        // onCreate.
        ImmersiveUtils.setImmersiveEnabled(showStatusBar);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        EventTracker.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /** 横屏时隐藏导航栏和状态栏 */
        if(OrientationUtils.isLandscape(this)) {
            ImmersiveUtils.hideBottomNav(this);
            ImmersiveUtils.hideStatusBar(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        if(isTransitionEnabled()) {
            // Called right after super.finish so the transition applies to this activity closing.
            overridePendingTransition(R.anim.ys_left_in, R.anim.ys_right_out);
        }
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The audio manager comes from the application context rather than from this activity.
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 10004 with non-empty results; empty arrays, as when a request
        // is interrupted, skip everything.
        if(requestCode == 10004 && permissions.length >0 && grantResults.length >0) {
            boolean readSuccess = false;
            boolean writeSuccess = false;
            // Read must be the first permission in the request and write the second; any other
            // order never starts the download.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                readSuccess = true;
            }
            if(permissions.length > 1 && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[1])) {
                writeSuccess = true;
            }
            // Both must be granted; a grant of read alone does nothing.
            if(readSuccess && writeSuccess) {
                UpdateChecker.getInstance().startDownloadService();
            }
        }
    }
}
