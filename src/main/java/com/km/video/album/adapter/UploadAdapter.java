/*
 * Lists video upload tasks and drives their uploads from the rows. Each bind draws the thumbnail,
 * title, progress or upload time and a review state. For prepared or uploading tasks it also hands
 * the entity to VideoUploadManager with a listener. Progress callbacks update the entity, save it
 * through saveTask and redraw the row only while the holder still shows that task; a failed upload
 * that is not paused is reset to zero and queued again. After the file upload succeeds, the stored
 * key and hash are reported through onVideoUploaded, which refreshes the list and posts a
 * RefreshEvent.
 */
package com.km.video.album.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.upload.AlbumOwnListActivity;
import com.km.video.upload.VideoUploadManager;
import com.km.video.upload.helper.UploadHelper;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.LogUtils;
import com.km.video.widget.crop.VideoFrameHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UploadAdapter extends BaseAdapter {

    private ArrayList<VideoUploadEntity> items = new ArrayList<VideoUploadEntity>();
    private Context context;

    public UploadAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given tasks into the adapter's own list and redraws every row; the caller's list
     * object is not kept.
     */
    public void setItems(ArrayList<VideoUploadEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entity's hashCode rather than from the position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ys_ablum_product_item_layout, null);
            holder = new UploadViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UploadViewHolder) convertView.getTag();
        }
        holder.bind(items.get(position));
        return convertView;
    }

    class UploadViewHolder {

        private ImageView logoView;
        private ProgressBar progressBar;
        private TextView titleView;

        private TextView sizeView;
        private TextView stateView;
        private TextView recommView;
        private TextView timeView;

        /**
         * The task this holder currently draws. Rows are reused, so upload listeners created for
         * earlier binds compare against it before touching the views.
         */
        private VideoUploadEntity boundItem;

        public UploadViewHolder(View view) {
            logoView = (ImageView) view.findViewById(R.id.ablum_product_item_logo);
            progressBar = (ProgressBar) view.findViewById(R.id.ablum_product_item_progress);
            titleView = (TextView) view.findViewById(R.id.ablum_product_item_title);
            sizeView = (TextView) view.findViewById(R.id.ablum_product_item_size);
            stateView = (TextView) view.findViewById(R.id.ablum_product_item_state);
            recommView = (TextView) view.findViewById(R.id.ablum_product_item_state_hot_recomm);
            timeView = (TextView) view.findViewById(R.id.ablum_product_item_time);
        }

        public void bind(final VideoUploadEntity item) {
            boundItem = item;
            LogUtils.debug("pic: " + item.getPic());
            if (!TextUtils.isEmpty(item.getPic())) {
                // A local task holds a file path in pic. The image is drawn only if that file
                // still exists, with a file: prefix to turn the path into a URI; otherwise the
                // default image is drawn.
                if (item.isLocal()) {
                    File file = new File(item.getPic());
                    LogUtils.debug("file: " + file.exists());
                    if (file.exists()) {
                        GlideLoader.loadUriOrGif(context, logoView, Uri.parse("file:" + item.getPic()), R.mipmap.ys_default_channel);
                    } else {
                        GlideLoader.loadResource(context, logoView, R.mipmap.ys_default_channel);
                    }
                } else {
                    GlideLoader.loadUriOrGif(context, logoView, Uri.parse(item.getPic()), R.mipmap.ys_default_channel);
                }
            } else {
                GlideLoader.loadResource(context, logoView, R.mipmap.ys_default_channel);
            }
            titleView.setText(item.getTitle());
            timeView.setText(item.getUpload_time());

            // Prepared, uploading and paused tasks show bytes sent over total and a progress bar
            // in place of the time. For example, 300 of 1000 bytes puts the bar at 300 with max
            // 1000.
            if (item.isPrepared() || item.isUploading() || item.isPause()) {
                timeView.setVisibility(View.INVISIBLE);
                sizeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                sizeView.setText(VideoFrameHelper.formatSize(item.getUpload_size()) + "/" + VideoFrameHelper.formatSize(item.getVideo_size()));
                progressBar.setMax((int) item.getVideo_size());
                progressBar.setProgress((int) item.getUpload_size());
            } else {
                timeView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Review state: check-failed shows a disabled, unselected label, and recommended or
            // not-recommended shows a disabled, selected label. Hot-recommended hides the label
            // and shows the separate badge instead, and every other state shows an enabled label.
            // Each branch sets both views because the row may be reused.
            if (item.isCheckFailed()) {
                stateView.setEnabled(false);
                stateView.setSelected(false);
                stateView.setText(item.state());
                stateView.setVisibility(View.VISIBLE);
                recommView.setVisibility(View.GONE);
            } else if (item.isRecomm() || item.isNotRecomm()) {
                stateView.setEnabled(false);
                stateView.setSelected(true);
                stateView.setText(item.state());
                stateView.setVisibility(View.VISIBLE);
                recommView.setVisibility(View.GONE);
            } else if (item.isHotRecomm()) {
                stateView.setVisibility(View.GONE);
                recommView.setVisibility(View.VISIBLE);
            } else {
                stateView.setEnabled(true);
                stateView.setSelected(false);
                stateView.setText(item.state());
                stateView.setVisibility(View.VISIBLE);
                recommView.setVisibility(View.GONE);
            }

            // Binding a prepared or uploading task passes it to the manager with a new listener
            // tied to this holder; other states start nothing.
            switch (item.getState()) {
                case VideoUploadEntity.STATE_UPLOADING:
                case VideoUploadEntity.STATE_PREPARED:
                    VideoUploadManager.getInstance().startUpload(item, new UploadHelper.UploadListener() {
                        @Override
                        public void onUploadSuccess(VideoUploadEntity videoEntity, String videoKey, String videoHash) {

                            // Each callback matches by localId, so a listener acts only for its
                            // own task. On success the server key and hash are stored on the
                            // entity before the upload is reported.
                            if (videoEntity != null && item.getLocalId() == videoEntity.getLocalId()) {
                                item.setVideo_key(videoKey);
                                item.setVideo_hash(videoHash);

                                startUpload(item);
                            }
                        }

                        @Override
                        public void onUploadFailed(VideoUploadEntity videoEntity, String errMsg) {
                            if (videoEntity != null && item.getLocalId() == videoEntity.getLocalId()) {
                                LogUtils.error("upload", "video upload Error");
                                // A failure while paused leaves the task as it is. Otherwise the
                                // sent size goes back to 0 and the task is queued again. The list
                                // redraws in both cases.
                                if (!item.isPause()) {
                                    item.setUpload_size(0);
                                    VideoUploadManager.getInstance().queueTask(item);
                                    notifyDataSetChanged();
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onUploadProgress(VideoUploadEntity videoEntity, String p1, double percent) {
                            if (videoEntity != null && item.getLocalId() == videoEntity.getLocalId()) {
                                // Bytes sent come from the reported fraction: a video size of 1000
                                // and a percent of 0.42 give 420. A value below the stored size is
                                // ignored, so the progress never moves back.
                                long written = (long) (item.getVideo_size() * percent);
                                if (written >= item.getUpload_size()) {
                                    item.setUpload_size(written);
                                }

                                // Views are touched only while this holder still shows the same
                                // task; the entity itself is updated either way.
                                if (boundItem != null && boundItem.getLocalId() == item.getLocalId()) {
                                    sizeView.setText(VideoFrameHelper.formatSize(item.getUpload_size()) + "/" + VideoFrameHelper.formatSize(item.getVideo_size()));
                                    progressBar.setProgress((int) item.getUpload_size());
                                    progressBar.setMax((int) item.getVideo_size());
                                }

                                // Saves the new progress on each matching callback.
                                VideoUploadManager.getInstance().saveTask(item);
                            }
                        }
                    });
                    break;
            }
        }

        /**
         * Reports the finished file upload to the manager. Both outcomes redraw the list, and
         * success also posts a RefreshEvent tagged with AlbumOwnListActivity's simple name.
         */
        private void startUpload(final VideoUploadEntity item) {
            VideoUploadManager.getInstance().onVideoUploaded(item, new VideoUploadManager.UploadCallback() {

                @Override
                public void onSuccess() {
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new RefreshEvent(AlbumOwnListActivity.class.getSimpleName()));
                }

                @Override
                public void onFailure() {
                    notifyDataSetChanged();
                }

            });
        }
    }
}
