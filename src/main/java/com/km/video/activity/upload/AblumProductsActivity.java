/*
 * Lists the videos in one album. Rows stored locally under the album title are shown first, and
 * server pages for the album id are then appended to the same list. The fields videoList,
 * pageIndex and pageCount are shared by the first-load, pull-refresh and load-more paths, so
 * paging must be reset before page 1 is requested again. A tap acts on the row's upload state: it
 * plays the video, pauses or resumes the upload, or opens a draft for editing. A long press opens
 * a move/delete menu, and each successful move or delete removes the row and posts a RefreshEvent
 * for ProductionsActivity. updateViews chooses between the empty state, the no-network state and
 * the auth tips banner.
 */
package com.km.video.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.db2.VideoUploadDao;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductResponseEntity;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.helper.LoadingHelper;
import com.km.video.api.VideoApi;
import com.km.video.statistic.UploadStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.album2.LongPressPopup;
import com.km.video.album2.AlbumPopup;
import com.km.video.album.adapter.UploadAdapter;
import com.km.video.upload.VideoUploadManager;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.XListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 专辑作品列表页
 */
public class AblumProductsActivity extends BaseActivity implements XListView.XListViewListener{
    private CommTitle titleBar;
    private XListView listView;
    private ImageView releaseButton;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private UploadAdapter adapter;
    private RelativeLayout tipsLayout;

    /**
     * 专辑名称
     */
    private String ablumTitle;
    /**
     * 专辑ID
     */
    private String ablumId;
    /**
     * 从哪里进入专辑
     */
    private int fromPage;

    /**
     * True when the session's user info reports isUnAuth(). Read in initViews and used by
     * updateViews to show the tips banner.
     */
    private boolean unAuth;

    /**
     * Current rows backing the adapter. loadLocal replaces this list with the album's local rows,
     * and every server response appends to it, so after a refresh it holds local rows followed by
     * server page 1.
     */
    private ArrayList<VideoUploadEntity> videoList = new ArrayList<>();

    // 服务器端分页数据控制
    private int pageIndex = 1;
    /**
     * Total page count reported by the server. It stays 1 until the first successful response
     * after a reset, and it is only overwritten while it still equals 1.
     */
    private int pageCount = 1;

    /**
     * Cached move-to-album picker built for the current ablumId. It is cleared on a new intent or
     * after "create album" so the next move builds a fresh one.
     */
    AlbumPopup albumPopup;

    public static final String ablumTitleKey = "key_ablum_title";
    public static final String ablumIdKey = "key_ablum_id";
    public static final String fromPageKey = "key_from_page";
    /**
     * Intent extra keys. ablumTypeKey is not read by this activity.
     */
    public static final String ablumTypeKey = "key_ablum_type";

    /**
     * These three values serve as both load modes for loadData and as fromPage values read from
     * the intent.
     */
    public static final int loadFirst = 1;
    public static final int loadMore = 2;
    public static final int loadRefresh = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before readIntent, because readIntent can call notifyRefresh, which
        // touches loadingView, errorView and tipsLayout in updateViews.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.activity_ablum_products);
        initViews();
        readIntent();
        setListeners();
        // Runs last because fetchProducts needs ablumId and loadLocal needs ablumTitle, both of
        // which readIntent sets.
        loadData(loadFirst);
    }

    private void loadData(int loadWhat) {

        // Load-more only appends the next server page. The other modes first reload the local
        // rows, which also resets videoList before server rows are added.
        if (loadWhat != loadMore) {
            loadLocal(loadWhat);
        }

        fetchProducts(loadWhat);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so readIntent sees the new extras rather than the launching
        // intent.
        setIntent(intent);

        // Rebinding creates a new adapter, and resetPaging makes the next request start at page 1
        // again. The popup is dropped because it was built for the previous album id.
        initViews();
        readIntent();
        resetPaging();
        albumPopup = null;
        loadData(loadFirst);
    }

    private void readIntent() {
        ablumTitle = getIntent().getStringExtra(ablumTitleKey);
        ablumId = getIntent().getStringExtra(ablumIdKey);
        // The default is loadRefresh (3), so only a caller that passes loadFirst (1) triggers the
        // refresh broadcast below.
        fromPage = getIntent().getIntExtra(fromPageKey, loadRefresh);

        if (fromPage == loadFirst) {
            notifyRefresh();
        }
        UploadStats.trackProductionClick(getApplicationContext(), "进入专辑_" + ablumTitle);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.ablum_product_title_lay);
        listView = (XListView) findViewById(R.id.ablum_product_listview);
        releaseButton = (ImageView) findViewById(R.id.ablum_product_to_release_btn);
        errorView = (CommErrorView) findViewById(R.id.ablum_product_state_view);
        loadingView = (CommLoading) findViewById(R.id.ablum_product_loading_view);
        adapter = new UploadAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Load-more stays disabled until a server response shows that pageIndex is still within
        // pageCount.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setSaveFooterHeight(false);
        listView.setFooterShow(false);
        errorView.hide();

        tipsLayout = (RelativeLayout) findViewById(R.id.production_tips_lay);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAuthInstructionGate(AblumProductsActivity.this);
            }
        });
        // unAuth is set in both branches, so a null user info counts as authorised.
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(AblumProductsActivity.this);
        if (userInfo != null && userInfo.isUnAuth()){
            unAuth = true;
        }else {
            unAuth = false;
        }
    }


    public void setListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions run one ahead of adapter indices here, so a tap at position 1
                // maps to adapter item 0.
                handleItemClick((VideoUploadEntity) adapter.getItem(position - 1), view);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The same one-row shift applies here. The entity is read from the adapter, as for
                // a tap.
                showItemMenu(view, (VideoUploadEntity) adapter.getItem(position - 1));
                return true;
            }
        });

        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToProductions();
            }
        });

        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openFeedbackProblem(AblumProductsActivity.this);
            }
        });

        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLocalVideosAlbumGate(AblumProductsActivity.this, ablumId, ablumTitle);
            }
        });

        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData(loadFirst);
            }
        });
    }

    /**
     * The local query is keyed by album title, while the server request is keyed by ablumId. The
     * title is also written to the title bar.
     */
    private void loadLocal(int loadWhat){
        videoList = VideoUploadDao.getInstance(getApplicationContext()).queryByAlbum(ablumTitle);

        titleBar.setTitle(ablumTitle);

        // On a first load the local rows are shown immediately. On a refresh the replaced list
        // reaches the adapter only when the server callback calls setItems.
        if (loadWhat == loadFirst) {
            adapter.setItems(videoList);
        }
    }

    private void fetchProducts(int loadWhat){
        // The full-screen loading view appears only for a first load with no local rows. Otherwise
        // the local rows stay visible while the request runs.
        if (videoList.size() == 0 && loadWhat == loadFirst) {
            loadingView.show();
            errorView.hide();
        }

        // A load-more past the last page makes no request. It just disables the footer, for
        // example when pageIndex is 4 and pageCount is 3.
        if(!hasMore() && loadWhat == loadMore) {
            // 没有更多了
            ToastUtils.showToast(getApplicationContext(), "到底没有数据了");

            listView.setPullLoadEnable(false);
            listView.setFooterShow(false);
            listView.stopLoadMore();
        } else {
            if (loadWhat == loadMore) {
                listView.setSaveFooterHeight(true);
                // With no network, the footer is hidden and the load-more is ended without calling
                // the server. pageIndex is unchanged, so a later load-more asks for the same page.
                if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                    listView.setFooterShow(false);
                    listView.stopLoadMore();
                    return;
                }

                listView.setFooterShow(true);
            }
            VideoApi.getAlbumVideos(ablumId, pageIndex, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int errorNo, Object returnObj) {
                    try {
                        ProductResponseEntity entity = (ProductResponseEntity) DataEntity.getEntity((String)returnObj, ProductResponseEntity.class);

                        if (entity != null) {
                            ArrayList<VideoUploadEntity> products = (ArrayList<VideoUploadEntity>) entity.getProducts();
                            // The page count is captured from the first response after a reset and
                            // then kept for later pages.
                            if (pageCount == 1) {
                                pageCount = entity.getPageCount();
                            }

                            ArrayList<VideoUploadEntity> tempList;
                            if (products == null) {
                                tempList = new ArrayList<>();
                            } else {
                                tempList = products;
                            }

                            // Server rows are appended. A null entity or a null product list adds
                            // nothing, but pageIndex still advances below.
                            videoList.addAll(tempList);
                        }
                        adapter.setItems(videoList);
                        listView.stopRefresh(true);

                        // Example: pageCount is 3. After page 1, pageIndex becomes 2 and load-more
                        // stays enabled. After page 3, pageIndex becomes 4, and 4 <= 3 is false,
                        // so the footer is turned off.
                        pageIndex++;
                        listView.setPullLoadEnable(pageIndex <= pageCount);
                        listView.setFooterShow(pageIndex <= pageCount);

                    } catch (Exception e) {
                        // A parse failure leaves pageIndex unchanged and ends the refresh as
                        // failed. The load-more is still stopped and the views updated below.
                        e.printStackTrace();
                        listView.stopRefresh(false);
                    }
                    listView.stopLoadMore();
                    updateViews();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A network error keeps pageIndex as it was, so retrying requests the same
                    // page.
                    listView.stopRefresh(false);
                    listView.stopLoadMore();
                    updateViews();
                }
            });
        }

    }

    /**
     * Called after every server response and from notifyRefresh, so the empty and no-network
     * states follow each change to videoList.
     */
    private void updateViews(){
        loadingView.hide();

        if (errorView != null) {
            if (0 == videoList.size() || null == videoList) {
                // An empty list shows the no-network state when offline and hides the tips banner.
                // When online it shows the no-content state, and the banner appears only for
                // unauthorised users.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    errorView.showState(CommErrorView.STATE_NO_CONTENT);
                    if (unAuth){
                        tipsLayout.setVisibility(View.VISIBLE);
                    }else {
                        tipsLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // With rows present, the error view is hidden and the banner again depends only on
                // unAuth.
                errorView.hide();
                if (unAuth){
                    tipsLayout.setVisibility(View.VISIBLE);
                }else {
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * pageIndex is the next page to request, so more pages remain while it has not passed
     * pageCount.
     */
    private boolean hasMore() {
        return pageIndex <= pageCount;
    }

    /**
     * Rows that are uploading or paused get no menu. For other rows, the move and delete options
     * are enabled from the entity's own flags.
     */
    private void showItemMenu(View view, final VideoUploadEntity entity) {
        if (entity.isUploading() || entity.isPause()) {
            return;
        }
        LongPressPopup actionPopup = new LongPressPopup(this);
        actionPopup.setEditMode(false);
        actionPopup.setFirstOptionEnabled(entity.isCanMove());
        actionPopup.setSecondOptionEnabled(entity.isCanDelete());

        actionPopup.setListener(new LongPressPopup.LongPressListener() {
            @Override
            public void onEditClick() {
                // The edit callback only shows a toast, because edit mode is turned off above.
                ToastUtils.showToast(getApplicationContext(), "oModify");
            }

            @Override
            public void onSecondOptionClick() {
                UploadStats.trackAlbumProductionDeleteClick(getApplicationContext(), ablumTitle, entity.state());
                deleteProduct(entity);
            }

            @Override
            public void onMoveClick() {
                moveToAlbum(entity);
            }
        });

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // anchorY is the screen y-coordinate of the row's bottom edge, used to tell whether the
        // popup fits below the row.
        int anchorY = location[1] + view.getMeasuredHeight();

        int screenHeight = ScreenUtils.getScreenHeight(this);
        // If the row bottom is off screen or less than 30dp from the bottom edge, the popup is
        // lifted further. For a 200px row the y offset is -300 instead of -100. x is two thirds of
        // the screen width in both cases.
        if (anchorY >= screenHeight || (screenHeight - anchorY) < ScreenUtils.dpToPx(this, 30)) {
            actionPopup.showAsDropDown(view, ScreenUtils.getScreenWidth(this) / 3 * 2, -view.getMeasuredHeight() / 2 * 3);
        } else {
            actionPopup.showAsDropDown(view, ScreenUtils.getScreenWidth(this) / 3 * 2, -view.getMeasuredHeight() / 2);
        }
    }

    private void deleteProduct(final VideoUploadEntity entity) {
        // Local items are removed through VideoUploadManager without any network. Server items are
        // removed from the list only after the delete call succeeds.
        if (entity.isLocal()) {
            VideoUploadManager.getInstance().deleteTask(entity);
            videoList.remove(entity);
            adapter.setItems(videoList);
            notifyRefresh();
        } else {
            // With no network, the server delete is skipped and the row stays in the list.
            if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                return;
            }
            LoadingHelper.showLoading(this, "正在删除");
            VideoApi.deleteAlbumVideo(entity.getVid(), entity.getPid(), ablumId, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int errorNo, Object returnObj) {
                    videoList.remove(entity);
                    adapter.setItems(videoList);
                    notifyRefresh();
                    ToastUtils.showToast(getApplicationContext(), "删除成功");
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.showToast(getApplicationContext(), "删除失败");
                }

                @Override
                public void onFinish() {
                    // The loading dialog opened above is dismissed here rather than in the success
                    // or error branch.
                    super.onFinish();
                    LoadingHelper.dismissLoading();
                }
            });
        }
    }

    private void moveToAlbum(final VideoUploadEntity entity) {
        if (albumPopup == null) {
            albumPopup = new AlbumPopup(this, ablumId);
        }

        // The listener is replaced on every call so the shared popup acts on the entity that was
        // long-pressed.
        albumPopup.setListener(new AlbumPopup.AlbumSelectListener() {
            @Override
            public void onAlbumSelected(final AlbumEntity ablum) {
                // The new album fields are set on the entity before either branch runs. The local
                // branch persists them with update2, and the server branch sends the entity as it
                // now stands.
                entity.setAblum(ablum.title);
                entity.setAblumId(ablum.id);
                entity.setAblumType(ablum.is_def);

                UploadStats.trackAlbumProductionMoveClick(getApplicationContext(), ablumTitle, ablum.title);

                if (entity.isLocal()) {
                    boolean isOk = VideoUploadDao.getInstance(getApplicationContext()).update2(entity);
                    if (isOk) {
                        // A moved row no longer belongs to this album, so it is removed here
                        // rather than reloaded.
                        videoList.remove(entity);
                        adapter.setItems(videoList);
                        notifyRefresh();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "移动失败");
                    }
                } else {
                    // With no network this returns before albumPopup.dismiss() is reached.
                    if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                        return;
                    }
                    LoadingHelper.showLoading(AblumProductsActivity.this, "正在移动");
                    VideoApi.moveVideoToAlbum(entity, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int errorNo, Object returnObj) {
                            videoList.remove(entity);
                            adapter.setItems(videoList);
                            notifyRefresh();
                            ToastUtils.showToast(getApplicationContext(), "移动成功");
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showToast(getApplicationContext(), "移动失败");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            LoadingHelper.dismissLoading();
                        }
                    });
                }
                albumPopup.dismiss();
            }

            @Override
            public void onCreateAlbum() {
                Navigator.openCreateAlbum(AblumProductsActivity.this);
                // Clearing the cache makes the next moveToAlbum construct a new AlbumPopup.
                albumPopup = null;
            }
        });
        albumPopup.showAtLocation(titleBar, Gravity.NO_GRAVITY, 0, 0);
    }

    private void notifyRefresh() {
        // The event is tagged with ProductionsActivity's simple class name. updateViews then runs
        // so that removing the last row shows the empty state.
        RefreshEvent refresh = new RefreshEvent(ProductionsActivity.class.getSimpleName());
        EventBus.getDefault().post(refresh);
        updateViews();
    }

    private void backToProductions() {
        // If ProductionsActivity's isActive flag is false, it is started before this activity
        // finishes, so back always leads to the productions list.
        if (!ProductionsActivity.isActive) {
            Intent intent = new Intent(AblumProductsActivity.this, ProductionsActivity.class);
            startActivity(intent);
        }
        finish();
    }


    public void handleItemClick(final VideoUploadEntity entity, View view) {
        // Checked rows open the player, and rows still awaiting review open it with their type. An
        // uploading row is paused. Paused, failed or prepared rows are resumed, and drafts open
        // the editor.
        switch (entity.getState()) {
            case VideoUploadEntity.STATE_WAIT_CHECK:
                Navigator.openPlayerWithTypeTransition(this, entity.getVid(), entity.getType_from(), entity.getPic(), view.findViewById(R.id.ablum_product_item_logo));
                break;
            case VideoUploadEntity.STATE_UPLOADING:
                VideoUploadManager.getInstance().pauseTask(entity);
                adapter.notifyDataSetChanged();
                break;
            case VideoUploadEntity.STATE_PAUSE:
            case VideoUploadEntity.STATE_FAILED:
            case VideoUploadEntity.STATE_PREPARED:
                // Resuming requires the source file at video_url to still exist on the device.
                if (!new File(entity.getVideo_url()).exists()) {
                    ToastUtils.showToast(getApplicationContext(), "视频文件不存在!");
                    return;
                }
                // 移动网络下先确认再上传
                if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                    // On a mobile network, the upload resumes only after the user confirms. Cancel
                    // leaves the row unchanged.
                    new WarningDialog(this)
                            .setContent("当前移动网络，是否继续上传?")
                            .setRightText("继续")
                            .setLeftText("取消")
                            .setListener(new WarningDialog.WarningListener() {
                                @Override
                                public void onConfirm() {
                                    retryUpload(entity);
                                }

                                @Override
                                public void onCancel() {
                                }
                            })
                            .show();
                    return;
                }
                retryUpload(entity);
                break;
            case VideoUploadEntity.STATE_CHECK_SUCCESS_NOT_RECOMM:
            case VideoUploadEntity.STATE_CHECK_SUCCESS_RECOMM:
            case VideoUploadEntity.STATE_CHECK_SUCCESS_HOT_RECOMM:
                Navigator.openPlayerWithTransition(this, entity.getVid(), entity.getPic(), view.findViewById(R.id.ablum_product_item_logo));
                break;
            case VideoUploadEntity.STATE_DRAFT:
                Intent intent = new Intent(this, ModifyVideoActivity.class);
                Bundle bundle = new Bundle();
                // The whole entity is passed as a Parcelable under "key_entity" to
                // ModifyVideoActivity.
                bundle.putParcelable("key_entity", entity);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void retryUpload(VideoUploadEntity entity) {
        // With no network the state is left as it was. Otherwise the row is marked uploading and
        // the list redrawn so the row shows its new state.
        if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
            return;
        }

        entity.setState(VideoUploadEntity.STATE_UPLOADING);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is handled (repeat count 0). It is routed through
        // backToProductions and consumed. Every other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backToProductions();
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Paging must be reset first, so the refresh fetches page 1 and re-learns pageCount from
        // the response.
        resetPaging();
        loadData(loadRefresh);
    }

    private void resetPaging() {
        pageIndex = 1;
        pageCount = 1;
        // Load-more stays off until the next successful response enables it again.
        listView.setPullLoadEnable(false);
        listView.setFooterShow(false);
    }

    @Override
    public void onLoadMore() {
        // Load-more skips the local reload and asks for pageIndex, which fetchProducts checks
        // against pageCount first.
        loadData(loadMore);
    }
}
