/*
 * Lists the device's MP4 videos from MediaStore, newest first, in a three-column grid once storage
 * read and write permissions are held, and opens CropVideoActivity for a picked one. loadVideos
 * queries on a background executor and posts the rows to handler as message 2. The handler appends
 * them to videos on the main thread, then refreshes the adapter and the empty state. Without
 * permissions a panel with a retry button is shown, and a full grant in onRequestPermissionsResult
 * starts the same load. A tap accepts only a video of 15 seconds to 2 hours whose file still
 * exists, and passes on the album extras this activity was started with.
 */
package com.km.video.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.upload.CropVideoActivity;
import com.km.video.entity.LocalVideoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.UploadStats;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.PermissionUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地视频列表页面
 */

public class LocalVideosActivity extends BaseActivity {

    /**
     * Filled on the main thread with the rows loadVideos reads in the background, when the handler
     * gets message 2.
     */
    private ArrayList<LocalVideoEntity> videos = new ArrayList<>();
    private RecyclerView videoList;
    private CommTitle titleBar;
    private CommErrorView errorView;
    private RelativeLayout permissionLayout;
    /**
     * Duration limits in milliseconds: 2 * 3600 * 1000 = 7,200,000 for two hours and 15,000 for
     * fifteen seconds. Both fit in an int and are compared with the long durations read from
     * MediaStore.
     */
    private final int maxDurationMs = 2 * 3600 * 1000;
    private final int minDurationMs = 15000;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Rows are appended even after destroy; once destroyed is set, only the view
                    // updates are skipped.
                    videos.addAll((ArrayList<LocalVideoEntity>) msg.obj);
                    if (!destroyed) {
                        videoList.getAdapter().notifyDataSetChanged();
                        // With no rows the error view shows the no-content state; otherwise it is
                        // hidden.
                        if (videoList.getAdapter().getItemCount() == 0) {
                            errorView.showState(CommErrorView.STATE_NO_CONTENT);
                        } else {
                            errorView.hide();
                        }
                    }
                    break;
                default:

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_local_videos);
        titleBar = findViewById(R.id.local_video_title_lay);
        videoList = findViewById(R.id.local_video_list);
        errorView = findViewById(R.id.local_video_state);
        permissionLayout = findViewById(R.id.local_video_permisson_lay);
        // Three columns; SpaceItemDecoration works from the same count through position modulo 3.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        videoList.setLayoutManager(manager);
        videoList.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 5)));
        videoList.setAdapter(new VideoAdapter());
        titleBar.setTitle("视频");
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loading starts at once, and the visit is recorded as granted, only when both read and
        // write storage are already held. Otherwise the permission panel shows and the permissions
        // are requested.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadVideos();
            UploadStats.trackUploadVisits(getApplicationContext(),true);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
            PermissionUtils.requestStoragePermissions(this);
        }
        // The panel's button lets the user request again after a refusal.
        findViewById(R.id.local_video_get_permisson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestStoragePermissions(LocalVideosActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled. allGranted starts false for an empty result array, so
        // that case is a refusal, and any single entry that is not granted also counts as a
        // refusal and leaves the panel visible.
        if (requestCode == 123) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                //允许权限
                loadVideos();
                UploadStats.trackUploadVisits(getApplicationContext(),true);
            } else {
                UploadStats.trackUploadVisits(getApplicationContext(),false);
            }
        }
    }

    //加载所有视频
    public void loadVideos() {
        // The permission panel is hidden before the query starts, since reaching here means access
        // is held.
        permissionLayout.setVisibility(View.GONE);
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalVideoEntity> found = new ArrayList<>();
                ContentResolver cr = getContentResolver();
                // All columns are requested, ordered by DATE_ADDED descending so that the newest
                // video comes first.
                Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " desc");
                try {
                    // A row is kept only if its MIME type is exactly video/mp4 and it has a file
                    // path; other rows are skipped.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        int columnTitleIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        String title = cursor.getString(columnTitleIndex);
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        String videoPath = cursor.getString(columnIndex);
                        int columnDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        // The duration in milliseconds is read as an int and widened to long.
                        long m = cursor.getInt(columnDurationIndex);
                        int columnMimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
                        String type = cursor.getString(columnMimeTypeIndex);
                        if ("video/mp4".equals(type) && videoPath != null) {
                            LocalVideoEntity videoEntity = new LocalVideoEntity();
                            videoEntity.path = videoPath;
                            videoEntity.title = title;
                            videoEntity.duration = m;
                            found.add(videoEntity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path out of the try block.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Message 2 carries the list to the handler, which makes the change to videos on
                // the main thread rather than here.
                handler.obtainMessage(2, found).sendToTarget();
            }
        });
    }

    /**
     * The dialog hides its default buttons and shows one left-side label. Its listener does
     * nothing, so it only tells the user to pick another video.
     */
    private void showErrorDialog(String content) {
        WarningDialog commonDialog = new WarningDialog(LocalVideosActivity.this);
        commonDialog.setContent(content)
                .hideAllButtons()
                .setLeftText("重新选择")
                .setListener(new WarningDialog.WarningListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {

                    }
                })
                .show();
    }

    /**
     * Set in onDestroy so that late handler messages skip touching the views.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout is inflated without a parent.
            return new VideoViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.ys_adapter_local_video_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            // Glide loads the thumbnail from the video file itself.
            GlideLoader.loadImageNoFade(getApplicationContext(),viewHolder.logoView, Uri.fromFile(new File(videos.get(position).path)), R.mipmap.ys_default_album);
            // Milliseconds become whole seconds by integer division before formatting; for
            // example, 95,400 ms gives 95 seconds.
            viewHolder.durationView.setText(TimeFormatter.formatSeconds((int) (videos.get(position).duration / 1000)));
            viewHolder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: over 7,200,000 ms, then under 15,000 ms, then
                    // whether the file is on disk, because a MediaStore row does not prove the
                    // file is present. Exactly 15,000 or 7,200,000 ms passes.
                    if(videos.get(position).duration > maxDurationMs){
                        showErrorDialog("视频不得超过2个小时");
                    }else if(videos.get(position).duration < minDurationMs){
                        showErrorDialog("视频不得小于15秒");
                    }else {
                        if(!new File(videos.get(position).path).exists()){
                            ToastUtils.showToast(getApplicationContext(),"视频文件不存在!");
                        }else {
                            // The album id and title are copied unchanged from this activity's own
                            // intent, so they are null when it was started without them.
                            final Intent intent = new Intent(LocalVideosActivity.this,CropVideoActivity.class);
                            intent.putExtra(CropVideoActivity.VIDEO_PATH_KEY,videos.get(position).path);
                            intent.putExtra("key_album_id",getIntent().getStringExtra("key_album_id"));
                            intent.putExtra("key_album_title",getIntent().getStringExtra("key_album_title"));
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView logoView;
            TextView durationView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.local_video_logo);
                durationView = itemView.findViewById(R.id.local_video_duration);
            }
        }
    }

    /**
     * Splits the spacing so the column gaps are even. With spacing 10 px, column 0 gets 5 on the
     * right, column 1 gets 5 on each side and column 2 gets 5 on the left. That gives 10 px
     * between columns, none on the outer edges, and 10 px below every item.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.set(0, 0, spacing / 2, spacing);
            } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
                outRect.set(spacing / 2, 0, spacing / 2, spacing);
            } else {
                outRect.set(spacing / 2, 0, 0, spacing);
            }
        }
    }
}
