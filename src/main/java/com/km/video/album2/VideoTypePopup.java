/*
 * Shows a full-width popup with a three-column grid of video categories loaded through VideoApi.
 * Depending on the source mode, the grid holds all tag categories or the tags under one tag id.
 * Callers set the mode and tag id with setSource, which empties the grid, and then call refresh.
 * loadData shows the loading view, swaps tagList for the server's list on success, or falls back
 * to an error state. Tapping an unselected title remembers it for that mode, notifies the listener
 * and dismisses the popup; tapping the backdrop also dismisses it.
 */
package com.km.video.album2;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.TagTypeEntity;
import com.km.video.api.VideoApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.utils.VideoSizeUtils;
import com.km.video.widget.BasePopupWindow;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 视频分类选择弹窗
 */
public class VideoTypePopup extends BasePopupWindow {

    /**
     * Source modes read by loadData and the item holder: MODE_DEFAULT requests all tag categories,
     * and MODE_TAG requests the tags of tagId.
     */
    public static final int MODE_DEFAULT = 1;

    public static final int MODE_TAG = 2;

    /**
     * Filter values stored in tabIndex through setTabIndex; FILTER_DEFAULT is its starting value.
     */
    public static final int FILTER_DEFAULT = 1;

    public static final int FILTER_TAG = 2;

    private CommLoading loadingView;
    private CommErrorView errorView;
    private RecyclerView recyclerView;
    private RelativeLayout containerView;
    private OnTypeSelectedListener listener;

    // 当前tab所下状态
    private int tabIndex = FILTER_DEFAULT;

    private int sourceType;
    private String tagId;
    /**
     * Titles last picked in each mode are kept separately, so switching modes keeps each mode's
     * choice. Each bind compares against them by title to mark the selected item.
     */
    private String selectedTitle = "";
    private String selectedTagTitle = "";

    private TypeAdapter adapter;

    /**
     * Shared by the popup and TypeAdapter. loadData replaces the reference, and the adapter reads
     * the field on every call, so counts and binds use the latest list.
     */
    private ArrayList<TagTypeEntity.TagTypeBean> tagList = new ArrayList<>();

    public VideoTypePopup(Context context) {
        super(context, ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void bindContentView(View contentView) {
        // Turning clipping off and setting these layout flags let the content lay out across the
        // full screen, including behind the system bars.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        containerView = (RelativeLayout) contentView.findViewById(R.id.video_type_container);

        // 加载状态
        loadingView = (CommLoading) contentView.findViewById(R.id.video_type_pop_loading);
        errorView = (CommErrorView) contentView.findViewById(R.id.video_type_pop_error);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.video_type_pop_recycle);
        // The grid's container takes its height from VideoSizeUtils.getCoverHeight rather than
        // from the layout file.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
        params.height = VideoSizeUtils.getCoverHeight(context);
        containerView.setLayoutParams(params);

        adapter = new TypeAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        // Any tap on the root that no child consumes closes the popup; item titles handle their
        // own clicks.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initViews() {

    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Uses adapter, which bindContentView creates. It belongs before refresh, because loadData
     * branches on sourceType and sends tagId. Clearing the list keeps old entries off screen while
     * the new ones load.
     */
    public void setSource(int sourceType, String tagId) {
        this.sourceType = sourceType;
        this.tagId = tagId;
        adapter.clearItems();
    }

    public void refresh() {
        loadData();
    }

    /*************************** 私有方法 **********************************/

    private void loadData() {
        showLoading();

        // A sourceType other than the two modes starts no request, so the loading view stays
        // shown.
        if (sourceType == MODE_DEFAULT) {
            VideoApi.getTagCategories(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int responseCode, Object responseJson) {
                    try {
                        DataEntity dataEntity = (DataEntity) responseJson;
                        // Success needs both a parsed info entity and the success flag. A null
                        // list becomes an empty one, so getItemCount never sees null. An empty
                        // result shows a blank grid rather than the error view.
                        TagTypeEntity infoEntity = (TagTypeEntity) DataEntity.getInfoEntity(dataEntity.getInfo(), TagTypeEntity.class);
                        if (infoEntity != null && dataEntity.isSuccess()) {
                            tagList = (ArrayList<TagTypeEntity.TagTypeBean>) infoEntity.getList();
                            if (tagList == null) {
                                tagList = new ArrayList<TagTypeEntity.TagTypeBean>();
                            }
                            showContent();
                            adapter.notifyDataSetChanged();
                        } else {
                            // On failure, the server's notice is shown as a toast when present.
                            // Any exception while casting or parsing also ends in showEmpty.
                            showEmpty();
                            // 服务器返回提示信息时toast显示
                            if (!StringUtils.isEmptySequence(dataEntity.getNotice())) {
                                ToastUtils.showToast(KmApplicationLike.mContext, dataEntity.getNotice());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showEmpty();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    showEmpty();
                }
            });
        } else if (sourceType == MODE_TAG) {
            // Same handling as the category request, but for the tags under tagId.
            VideoApi.getExactTag(tagId, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int responseCode, Object responseJson) {
                    try {
                        DataEntity dataEntity = (DataEntity) responseJson;
                        TagTypeEntity infoEntity = (TagTypeEntity) DataEntity.getInfoEntity(dataEntity.getInfo(), TagTypeEntity.class);
                        if (infoEntity != null && dataEntity.isSuccess()) {
                            tagList = (ArrayList<TagTypeEntity.TagTypeBean>) infoEntity.getList();
                            if (tagList == null) {
                                tagList = new ArrayList<TagTypeEntity.TagTypeBean>();
                            }
                            showContent();
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmpty();
                            // 服务器返回提示信息时toast显示
                            if (!StringUtils.isEmptySequence(dataEntity.getNotice())) {
                                ToastUtils.showToast(KmApplicationLike.mContext, dataEntity.getNotice());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showEmpty();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    showEmpty();
                }
            });
        }
    }

    private void showLoading() {
        errorView.hide();
        loadingView.show();
    }

    private void showContent() {
        errorView.hide();
        loadingView.hide();
    }

    private void showEmpty() {
        // The error view appears only when the grid has no items, choosing no-network or
        // load-failed from the current connectivity. If earlier items remain, they stay visible
        // and only the loading view hides.
        if (adapter.getItemCount() <= 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
        }
        loadingView.hide();
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_video_ablum_type_pop;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int sourceType, TagTypeEntity.TagTypeBean tagBean);
    }

    /*************************** adapter **********************************/

    class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.ys_video_ablum_type_pop_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            TagTypeEntity.TagTypeBean tagBean = tagList.get(position);
            viewHolder.bind(tagBean);
        }

        @Override
        public int getItemCount() {
            return tagList.size();
        }

        /**
         * Empties the shared list in place rather than replacing it, then redraws.
         */
        public void clearItems() {
            if (tagList != null) {
                tagList.clear();
            }
            notifyDataSetChanged();
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            public TypeViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.video_type_item_title);
            }

            public void bind(final TagTypeEntity.TagTypeBean tagBean) {
                // Selection is matched by title against the current mode's remembered title, so
                // tags that share a title are all marked.
                if (sourceType == MODE_DEFAULT) {
                    titleView.setSelected(selectedTitle.equals(tagBean.getTitle()));
                } else if (sourceType == MODE_TAG) {
                    titleView.setSelected(selectedTagTitle.equals(tagBean.getTitle()));
                }
                titleView.setText(tagBean.getTitle());
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the title that is already selected does nothing and keeps the
                        // popup open. Otherwise the title is remembered for the mode, the listener
                        // receives the mode and the tag, the grid redraws and the popup closes.
                        if (!titleView.isSelected()) {
                            if (sourceType == MODE_DEFAULT) {
                                selectedTitle = tagBean.getTitle();
                            } else if (sourceType == MODE_TAG) {
                                selectedTagTitle = tagBean.getTitle();
                            }
                            if (listener != null) {
                                listener.onTypeSelected(sourceType, tagBean);
                            }
                            notifyDataSetChanged();

                            dismiss();
                        }
                    }
                });
            }
        }
    }
}
