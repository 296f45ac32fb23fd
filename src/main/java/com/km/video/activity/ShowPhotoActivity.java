/*
 * Shows a single image full screen, loaded through GlideLoader from a URI string passed in the
 * "url" intent extra. onCreate reads the extra before initViews, because initViews decides from it
 * whether to load at all. A missing or empty value, or a failed load, shows a toast and closes the
 * screen, and a tap anywhere on the root layout also closes it.
 */
package com.km.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.ToastUtils;

public class ShowPhotoActivity extends BaseActivity {

    private RelativeLayout photoLayout;
    private ImageView photoView;

    /**
     * An absent extra gives null, which TextUtils.isEmpty rejects just like an empty value, so
     * both end the activity without a load.
     */
    private  String url;

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_activity_show_photo);
        url = getIntent().getStringExtra("url");
        initViews();
    }

    private void initViews() {
        photoLayout = (RelativeLayout) findViewById(R.id.show_photo_rl);
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView = (ImageView) findViewById(R.id.show_photo_iv);

        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, getString(R.string.load_photo_fail));
            finish();
        } else {
            GlideLoader.loadImageWithListener(this, photoView, Uri.parse(url), new GlideLoader.LoadStateListener() {
                @Override
                public void onResourceReady() {

                }

                @Override
                public void onLoadFailed() {
                    ToastUtils.showToast(ShowPhotoActivity.this, "加载图片失败");
                    finish();
                }
            });

        }
    }
}
