/*
 * Full-screen popup that lists the albums a video upload can go into, fetched from the server each
 * time loadAlbums runs. bindContentView finds the views and wires the adapter and retry, and
 * initViews then starts the request. The response fills the shared albums list, which the inner
 * adapter reads for both its count and its rows. After a successful load the first row is a
 * locally built "create album" entry marked by action_type 0. The fetched albums follow it, minus
 * the one whose id matches the album id given to the constructor, and tapping a row reports to the
 * listener and closes the popup.
 */
package com.km.video.album2;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductAblumEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.api.VideoApi;
import com.km.video.statistic.UploadStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.VideoSizeUtils;
import com.km.video.widget.BasePopupWindow;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * desc：上传视频的专辑选择列表
 */
public class AlbumPopup extends BasePopupWindow {
    /**
     * The adapter reads the albums field for both count and rows, so any change to albums must be
     * followed by a notify call on it.
     */
    private AlbumAdapter albumAdapter;
    /**
     * Backing data of the adapter; after a successful load, index 0 holds the create-album header.
     */
    private ArrayList<AlbumEntity> albums = new ArrayList<>();
    private RecyclerView recyclerView;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private RelativeLayout container;
    /**
     * Id of the album already chosen; the matching album is left out of the list, and an empty
     * string matches only an album whose id is empty.
     */
    private String currentAlbumId = "";
    private AlbumSelectListener listener;

    /**
     * Sized to the full screen width and match_parent height, so the root covers the screen.
     * Loading starts at once through initViews, which needs the views found in bindContentView to
     * exist already.
     */
    public AlbumPopup(Context context, String albumId) {
        super(context, ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);
        this.currentAlbumId = albumId;
        initViews();
    }

    public AlbumPopup(Context context) {
        this(context, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_video_ablum_pop;
    }

    @Override
    protected View createContentView() {
        return null;
    }


    @Override
    public void bindContentView(View view) {
        // Draws edge to edge: clipping is off, and the layout flags let the content extend under
        // the system bars.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Taps on the root that no child view consumes close the popup, so tapping outside the
        // list dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        container = (RelativeLayout) view.findViewById(R.id.video_ablum_container);
        loadingView = (CommLoading) view.findViewById(R.id.video_ablum_pop_loading);
        errorView = (CommErrorView) view.findViewById(R.id.video_ablum_pop_error);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_ablum_pop_recycle);
        //适配 container 高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = VideoSizeUtils.getCoverHeight(context);
        container.setLayoutParams(params);

        albumAdapter = new AlbumAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(albumAdapter);
        // Retry reruns the whole request; it can only be reached from the error view, which
        // appears only while no rows exist.
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadAlbums();
            }
        });
    }

    @Override
    protected void initViews() {
        loadAlbums();

    }

    /**
     * Shows the spinner and requests the album list. Success builds the rows, while a null entity,
     * an exception during parsing or filtering, or a network error all end in showEmptyOrError.
     */
    private void loadAlbums() {
        showLoading();
        VideoApi.getSpecialAlbums(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int code, Object response) {
                try {
                    // Clears both the spinner and the error view before parsing, so whichever path
                    // runs below decides what is shown next.
                    hideLoading();
                    final String responseStr = (String) response;
                    ProductAblumEntity entity = (ProductAblumEntity) DataEntity.getEntity(responseStr, ProductAblumEntity.class);
                    if (entity != null) {
                        // A missing album array is treated as empty, so a valid response with no
                        // albums still yields just the header row.
                        ArrayList<AlbumEntity> list = (ArrayList<AlbumEntity>) entity.getAblums();
                        if (list == null) {
                            list = new ArrayList<AlbumEntity>();
                        }
                        AlbumEntity tmp = null;
                        // Only the first album whose id equals currentAlbumId is removed; for
                        // example, with ids a, b and c and current b, the rows become header, a,
                        // c.
                        for (AlbumEntity item : list) {
                            if (item.id.equals(currentAlbumId)) {
                                tmp = item;
                                break;
                            }
                        }
                        if (tmp != null) {
                            list.remove(tmp);
                        }
                        // The header has no id or picture; bind and the click handler recognise it
                        // only by action_type 0.
                        AlbumEntity header = new AlbumEntity();
                        header.title = "新建专辑";
                        header.action_type = 0;
                        // The header is added before the fetched albums, so the create action sits
                        // at the top of the list.
                        albums.add(header);
                        albums.addAll(list);
                        albumAdapter.notifyDataSetChanged();
                        loadingView.hide();
                        return;
                    }
                    showEmptyOrError();
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyOrError();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                showEmptyOrError();
            }
        });
    }

    private void showLoading() {
        errorView.hide();
        loadingView.show();
    }

    private void hideLoading() {
        errorView.hide();
        loadingView.hide();
    }

    /**
     * Shows an error state only when there are no rows; if albums are already shown, a failure
     * leaves them visible. The state depends on connectivity at that moment: with a network it
     * reports a failed load, otherwise it reports no network.
     */
    private void showEmptyOrError() {
        if (albumAdapter.getItemCount() <= 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
            loadingView.hide();
        }
    }


    public void setListener(AlbumSelectListener listener) {
        this.listener = listener;
    }

    public interface AlbumSelectListener {
        /**
         * 创建专辑
         */
        public void onCreateAlbum();

        /**
         * 选中的专辑
         */
        public void onAlbumSelected(AlbumEntity entity);
    }

    class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.ys_video_ablum_pop_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            viewHolder.bind(albums.get(position));
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView logoView;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.video_ablum_pop_item_title);
                logoView = (ImageView) itemView.findViewById(R.id.video_ablum_pop_item_logo);
            }

            /**
             * The header row shows a fixed add icon. Other rows load their pic URL through
             * GlideLoader and fall back to a default square image when pic is empty or null.
             */
            public void bind(final AlbumEntity entity) {
                titleView.setText(entity.title);
                if (entity.action_type == 0) {
                    logoView.setImageResource(R.mipmap.ys_my_uploading_ic_add);
                } else if (!TextUtils.isEmpty(entity.pic)) {
                    GlideLoader.loadImageOrGif(context, logoView, Uri.parse(entity.pic));
                } else {
                    GlideLoader.loadResource(context, logoView, R.mipmap.ys_default_square);
                }
                // With no listener set, a tap still refreshes the list and closes the popup but
                // reports nothing. A create-album tap is also counted in UploadStats after the
                // listener is notified.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            if (entity.action_type == 0) {
                                listener.onCreateAlbum();
                                UploadStats.trackCreateAlbumClick(context);
                            } else {
                                listener.onAlbumSelected(entity);
                            }
                        }
                        AlbumAdapter.this.notifyDataSetChanged();
                        dismiss();
                    }
                });
            }
        }
    }
}
