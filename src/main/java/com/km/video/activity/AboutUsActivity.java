/*
 * Shows the about page: a title bar whose back button closes the activity, and the installed
 * version name read from the package manager, prefixed with V.
 */
package com.km.video.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.widget.CommTitle;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_about_us);

        CommTitle titleBar = (CommTitle) findViewById(R.id.about_us_title);
        titleBar.setTitle(getString(R.string.me_about_us));
        // The back button only closes the page; no result is returned to the caller.
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 版本号，获取失败时只显示 "V"
        String version = "";
        try {
            // Flags 0 asks for basic package info; only versionName is read from it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_us_version_tv)).setText("V" + version);
    }
}
