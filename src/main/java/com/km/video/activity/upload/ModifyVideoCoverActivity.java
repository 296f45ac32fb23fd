/*
 * Lets the user choose one video frame as the cover and hands the saved file path back to the
 * opening screen. A first frame comes from VideoFrameHelper.getFrameAt(1000L), and the
 * VideoCoverSeek strip replaces it through its frame callback. Confirming saves whichever bitmap
 * is held at that moment. The video path and the height scale are read from VideoFrameHelper's
 * static members, not from the Intent. Extracted frames are released when the activity is
 * destroyed.
 */
package com.km.video.activity.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.crop.VideoCoverSeek;
import com.km.video.widget.crop.VideoFrameHelper;

/**
 * 修改视频封面界面
 */
public class ModifyVideoCoverActivity extends BaseActivity {
    private CommTitle titleBar;
    private ImageView coverHolder;
    private VideoCoverSeek coverSeek;
    private TextView sureButton, cancelButton;
    /**
     * The frame that confirm will save. It starts as the frame at 1000L and each seek callback
     * replaces it. If it is still null, confirm does nothing.
     */
    private Bitmap coverBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views from this layout, so it has to run after this call.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_modify_video_cover);
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.modify_cover_toplay);
        coverHolder = (ImageView) findViewById(R.id.modify_cover_holder);
        coverSeek = (VideoCoverSeek) findViewById(R.id.modify_cover_seek);
        sureButton = (TextView) findViewById(R.id.modify_cover_sure_btn);
        cancelButton = (TextView) findViewById(R.id.modify_cover_cancle_btn);

        titleBar.setTitle("修改封面");

        // The frame lookup can return null, so the holder is only filled when a bitmap exists.
        coverBitmap = VideoFrameHelper.getFrameAt(1000L);
        if (coverBitmap != null) {
            coverHolder.setImageBitmap(coverBitmap);
        }
        coverSeek.setVideoUri(VideoFrameHelper.videoPath);
        adjustHolderHeight();
    }

    private void adjustHolderHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverHolder.getLayoutParams();
        // Height is the scale times the screen width, truncated by the int cast. For example, a
        // scale of 0.5625 and a width of 1080 give 607.5, which becomes 607.
        layoutParams.height = (int) (VideoFrameHelper.getScale() * ScreenUtils.getScreenWidth(this));
        coverHolder.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverBitmap != null) {
                    try {
                        // If saving throws, the trace is printed, no result is set and the
                        // activity stays open, so the user can retry.
                        String filePath = VideoFrameHelper.saveCover(coverBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("video_cover_bg", filePath);
                        // The caller receives result code 456 and reads the path from the
                        // "video_cover_bg" extra.
                        setResult(456, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coverSeek.setSeekChangerCallBack(new VideoCoverSeek.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                // The last frame delivered by the seek strip is the one confirm will save.
                coverBitmap = bitmap;
                coverHolder.setImageBitmap(coverBitmap);
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Turns off BaseActivity's swipe-back for this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverSeek != null) {
            // coverSeek is null only if onCreate did not reach initViews.
            coverSeek.releaseFrames();
        }
    }
}
