/*
 * Lets the user pick an image from the gallery and crop it into a video cover. onCreate prepares
 * the clip view with a 1:1 or 16:9 frame, chosen by the "isSquare" extra, and starts the image
 * picker at once. onActivityResult reads the chosen row's columns to find a path, size and MIME
 * type, rejects anything other than JPEG or PNG and files over 4 MiB (6 MiB from API 23), then
 * decodes the file with a sample size chosen from its size and shows it. The confirm button clips
 * the visible area, stores it through VideoFrameHelper.saveCover and returns the saved value under
 * "video_cover_bg" with result code 345.
 */
package com.km.video.activity.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.crop.ClipImageView;
import com.km.video.widget.crop.VideoFrameHelper;

import java.io.File;

public class CropVideoCoverActivity extends BaseActivity {

    private CommTitle titleBar;

    private ClipImageView clipView;

    private TextView confirmButton;

    private TextView tipsText;

    private final int REQUEST_PICK_IMAGE = 123;

    private boolean isSquare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_crop_video_cover);
        initViews();
        // The picker starts only after initViews, so the clip view and its aspect ratio are ready
        // when the result arrives.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void initViews() {

        isSquare = getIntent().getBooleanExtra("isSquare", false);
        titleBar = (CommTitle) findViewById(R.id.crop_cover_title_lay);
        clipView = (ClipImageView) findViewById(R.id.crop_image_view);
        confirmButton = (TextView) findViewById(R.id.crop_to_cover);
        tipsText = (TextView) findViewById(R.id.crop_cover_tips);
        titleBar.setTitle("");
        titleBar.setBackImg(R.mipmap.ys_notification_turn_on_close);
        if (isSquare) {
            clipView.setAspectRatio(1, 1);
        } else {
            clipView.setAspectRatio(16, 9);
        }
        bindListeners();

        RelativeLayout.LayoutParams tipsParams  = (RelativeLayout.LayoutParams)tipsText.getLayoutParams();
        // Vertical space left after the status bar, halved, minus half the height of a full-width
        // 16:9 frame, minus 40 dp. For example, with a 1920 px screen, a 60 px bar, a 1080 px
        // width and density 3, this gives 930 − 301 − 120 = 509 px.
        tipsParams.bottomMargin = ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this))/2) - ((ScreenUtils.getScreenWidth(this) / 16) * 9 /2 ) - ScreenUtils.dpToPx(this,40);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clipView.clip(new ClipImageView.ClipCallback() {
                        @Override
                        public void onClipped(Bitmap t) {
                            // The saved cover value goes back to the caller as the
                            // "video_cover_bg" extra with result code 345, and the screen closes.
                            String coverStr = VideoFrameHelper.saveCover(t);
                            Intent intent = new Intent();
                            intent.putExtra("video_cover_bg", coverStr);
                            setResult(345, intent);
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            // The failure toast is posted to the UI thread, since the clip
                            // callback may arrive on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getApplicationContext(), "");
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // A tap anywhere on the title bar closes the screen without returning a result.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // Any result other than RESULT_OK, such as the user backing out of the picker,
                // closes this screen.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = data.getData();

                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        String path = "";
                        long fileSize = 0;
                        boolean isSuffixImg = false;
                        // Scans every column of the first row. A non-empty value that passes the
                        // path test overwrites path, so the last such column wins, and the _size
                        // and mime_type branches run only when that test fails.
                        if (cursor != null && cursor.moveToFirst()) {
                            String[] tabs = cursor.getColumnNames();
                            for (String tab : tabs) {
                                String value = cursor.getString(cursor.getColumnIndex(tab));
                                if (!TextUtils.isEmpty(value)
                                        && (value.contains("storage") || value.contains("sdcard") || value
                                                .contains(""))) {
                                    path = value;
                                } else if (tab.equals("_size")) {
                                    try {
                                        // A value that does not parse leaves fileSize at 0, which
                                        // triggers the File length fallback below.
                                        fileSize = Long.valueOf(value);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else if (tab.equals("mime_type")) {
                                    // Only these two MIME types set the flag; if no mime_type
                                    // column matches, the image is rejected.
                                    if (value.equals("image/jpeg") || value.equals("image/png")) {
                                        isSuffixImg = true;
                                    }
                                }
                                Log.e("", "tab : " + tab + "  value: " + value);
                            }
                        }
                        cursor.close();
                        if (isSuffixImg == false) {
                            ToastUtils.showToast(getApplicationContext(), "图片格式不支持!");
                            finish();
                            return;
                        }
                        // When the row gave no usable size, the size is read from the file at the
                        // found path instead.
                        if (fileSize == 0) {
                            File file = new File(path);
                            fileSize = file.length();
                        }
                        long validSize;
                        // android 6.0+限制为6m，之前为4m
                        if (Build.VERSION.SDK_INT < 23) {
                            // 4 MiB, or 4,194,304 bytes, below API 23; 6 MiB, or 6,291,456 bytes,
                            // from API 23 on.
                            validSize = 1048576 * 4;
                        } else {
                            validSize = 1048576 * 6;
                        }
                        if (fileSize > validSize) {
                            ToastUtils.showToast(getApplicationContext(), "");
                            finish();
                            return;
                        }
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        // Reads only the image bounds into opt; the sample size below is chosen
                        // from the file size alone, not from these bounds.
                        BitmapFactory.decodeFile(path, opt);

                        // Steps are: under 512 KiB gives 1, 512 KiB to 1 MiB gives 2, above 1 MiB
                        // and under 1.5 MiB gives 3, 1.5 to 2 MiB gives 4, and larger gives 5. A
                        // 1,258,291-byte file gets 3, and the decoder rounds that down to a power
                        // of two.
                        if (fileSize < (1048576 >> 1)) {
                            opt.inSampleSize = 1;
                        } else if (fileSize >= 1048576 >> 1 && fileSize <= 1048576) {
                            opt.inSampleSize = 2;
                        } else if (fileSize > 1048576 && fileSize < (3 * 1048576 >> 1)) {
                            opt.inSampleSize = 3;
                        } else if (fileSize >= (3 * 1048576 >> 1) && fileSize <= 2 * 1048576) {
                            opt.inSampleSize = 4;
                        } else {
                            opt.inSampleSize = 5;
                        }

                        opt.inJustDecodeBounds = false;
                        // Full decode at the chosen sample size; the bitmap goes straight into the
                        // clip view.
                        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                        clipView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        // Any failure while reading or decoding, such as missing result data,
                        // closes the screen.
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.km.video.activity.BaseActivity#isSwipeBackEnabled()
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}
