/*
 * Shows the videos of one album by combining upload records read from the local database by album
 * title with pages of videos fetched from the server by album id. loadProducts drives loading. A
 * first load or a pull-to-refresh replaces the shared products list with local rows, then requests
 * a server page whose items are appended to that same list. Load-more only requests the next page.
 * pageIndex and pageCount carry the paging state between requests, and resetPaging returns both to
 * 1. Item clicks open, pause, retry or edit a video depending on its state; long presses offer
 * move and delete; each list change posts a RefreshEvent so the album list screen updates its
 * counts.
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
import com.km.video.analytics.EventTracker;
import com.km.video.db2.VideoUploadDao;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductResponseEntity;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.helper.LoadingHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.VideoApi;
import com.km.video.statistic.UploadStats;
import com.km.video.album2.AlbumPopup;
import com.km.video.album2.LongPressPopup;
import com.km.video.album.adapter.UploadAdapter;
import com.km.video.upload.VideoUploadManager;
import com.km.video.net.callback.SimpleResultListener;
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
 * 专辑视频展示，分为本地新上传和服务器返回两种数据
 *
 */

public class AlbumProductsActivity extends BaseActivity implements XListView.XListViewListener {

    /** fromPage=1来自专辑，需要更新专辑列表的个数 */
    public static final String FROM_PAGE_KEY = "key_from_page";
    /**
     * The title is shown in the title bar and is also the key for the local database query. The id
     * is what the server requests use.
     */
    public static final String ALBUM_TITLE_KEY = "key_album_title";
    public static final String ALBUM_ID_KEY = "key_album_id";
    private CommTitle titleBar;
    private XListView listView;
    private UploadAdapter adapter;
    /**
     * Holds local rows first and server rows after them. loadLocalProducts replaces it with a new
     * list, and each successful server page appends to it.
     */
    private ArrayList<VideoUploadEntity> products = new ArrayList<VideoUploadEntity>();
    private ImageView releaseButton;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private String albumTitle;
    private String albumId;
    private RelativeLayout tipsLayout;
    /**
     * Computed once in initViews. A missing user counts as authorized, so the tips bar stays
     * hidden.
     */
    private boolean unAuthorized;
    /**
     * Load types for loadProducts. Only LOAD_FIRST pushes local rows to the adapter at once.
     * LOAD_MORE skips the local query entirely.
     */
    public static final int LOAD_FIRST = 1;
    public static final int LOAD_MORE = 2;
    public static final int LOAD_REFRESH = 3;
    /**
     * Number of the next server page to request. It advances only after a response reaches the
     * parsing step without throwing.
     */
    private int pageIndex = 1;
    /**
     * Stays 1 until the first response sets it from the server, so hasMorePages is true before any
     * page arrives.
     */
    private int pageCount = 1;
    /**
     * Created lazily and reused across moves. It is set to null on a new intent and after choosing
     * to create an album, so the next move builds a fresh popup.
     */
    AlbumPopup albumPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_ablum_products);
        // Views must exist before readIntentExtras, because that method can call
        // notifyAlbumChanged, which updates the error and tips views.
        initViews();
        readIntentExtras();
        bindListeners();
        loadProducts(LOAD_FIRST);
    }

    /**
     * 根据加载类型加载本地和服务器数据，加载更多时只请求服务器
     */
    private void loadProducts(int type) {
        if(type != LOAD_MORE) {
            loadLocalProducts(type);
        }
        requestProducts(type);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so readIntentExtras reads the new album's extras instead of
        // the ones from the first launch.
        setIntent(intent);
        initViews();
        readIntentExtras();
        // Paging must be back at page 1 for the new album before loadProducts requests it.
        resetPaging();
        albumPopup = null;
        loadProducts(LOAD_FIRST);
    }

    /**
     * 读取前一个页面传过来的参数
     */
    private void readIntentExtras() {
        albumTitle = getIntent().getStringExtra(ALBUM_TITLE_KEY);
        albumId = getIntent().getStringExtra(ALBUM_ID_KEY);
        // The default of 3 means only an explicit value of 1 triggers the album-count refresh.
        if (getIntent().getIntExtra(FROM_PAGE_KEY, 3) == 1) {
            notifyAlbumChanged();
        }
        UploadStats.trackProductionClick(getApplicationContext(), "进入专辑_" + albumTitle);
    }

    /**
     * 初始化列表，标题等view
     */
    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.ablum_product_title_lay);
        listView = (XListView) findViewById(R.id.ablum_product_listview);
        releaseButton = (ImageView) findViewById(R.id.ablum_product_to_release_btn);
        errorView = (CommErrorView) findViewById(R.id.ablum_product_state_view);
        loadingView = (CommLoading) findViewById(R.id.ablum_product_loading_view);
        adapter = new UploadAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Load-more stays off until a successful response shows that pageIndex is still within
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
                Navigator.openAuthInstructionGate(AlbumProductsActivity.this);
            }
        });
        UserInfoEntity user = UserSessionHelper.getUserInfo(this);
        unAuthorized = (user != null && user.isUnAuth());
    }

    /**
     * 设置监听器
     */
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one from the list position gives the adapter index.
                VideoUploadEntity entity = (VideoUploadEntity) adapter.getItem(position - 1);
                openProduct(entity, view);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row header offset as the item click, and reads from the
                // adapter like it.
                VideoUploadEntity entity = (VideoUploadEntity) adapter.getItem(position - 1);
                showItemMenu(view, entity);
                // Returning true consumes the long press, so the item click handler does not also
                // open the product.
                return true;
            }
        });
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openFeedbackProblem(AlbumProductsActivity.this);
            }
        });
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLocalVideosAlbumGate(AlbumProductsActivity.this, albumId, albumTitle);
            }
        });
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadProducts(LOAD_FIRST);
            }
        });
    }

    /**
     * 加载本地数据库产品
     */
    private void loadLocalProducts(final int type) {
        // Queries by album title, not by id. The query runs for both first load and refresh.
        products = VideoUploadDao.getInstance(getApplicationContext()).queryByAlbum(albumTitle);
        titleBar.setTitle(albumTitle);
        // On refresh the adapter keeps showing the old items until the server response calls
        // setItems with the rebuilt list.
        if (type == LOAD_FIRST) {
            adapter.setItems(products);
        }
    }

    /**
     * 请求专辑内的上传视频
     */
    private void requestProducts(final int type) {
        // The full-screen spinner appears only when a first load finds no local rows; otherwise
        // the local rows are already on screen.
        if (products.size() == 0 && type == LOAD_FIRST) {
            loadingView.show();
            errorView.hide();
        }
        // With pageCount 3, the response to page 3 leaves pageIndex at 4, so the next load-more
        // stops here with a toast.
        if (!hasMorePages() && type == LOAD_MORE) {
            ToastUtils.showToast(getApplicationContext(), "到底没有数据了");
            listView.setPullLoadEnable(false);
            listView.setFooterShow(false);
            listView.stopLoadMore();
            return;
        }
        if (type == LOAD_MORE) {
            listView.setSaveFooterHeight(true);
            // Without a network, load-more ends without a request, and pageIndex stays unchanged
            // so the same page is asked for next time.
            if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                listView.setFooterShow(false);
                listView.stopLoadMore();
                return;
            }
            listView.setFooterShow(true);
        }
        // Requests the page numbered pageIndex; the callback below advances the index.
        VideoApi.getAlbumVideos(albumId, pageIndex, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object data) {
                try {
                    ProductResponseEntity entity = (ProductResponseEntity) DataEntity.getEntity((String) data,
                            ProductResponseEntity.class);
                    // If parsing yields null, nothing is appended, but pageIndex still advances
                    // past a pageCount of 1. The result is that load-more is turned off.
                    if (entity != null) {
                        ArrayList<VideoUploadEntity> list = (ArrayList<VideoUploadEntity>) entity.getProducts();
                        // pageCount is taken from the response only while it is still 1, as
                        // resetPaging leaves it.
                        if (pageCount == 1) {
                            pageCount = entity.getPageCount();
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        products.addAll(list);
                    }
                    adapter.setItems(products);
                    listView.stopRefresh(true);
                    // Example: pageCount 2. After page 1, pageIndex is 2, so the footer and
                    // load-more stay on. After page 2, pageIndex is 3 and both turn off.
                    pageIndex++;
                    listView.setPullLoadEnable(pageIndex <= pageCount);
                    listView.setFooterShow(pageIndex <= pageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception skips the pageIndex increment, so a later load-more requests
                    // the same page again.
                    listView.stopRefresh(false);
                }
                listView.stopLoadMore();
                refreshEmptyState();
            }

            @Override
            public void onError(Call call, Exception e) {
                // Errors leave both the list and the paging untouched; only the list's refresh and
                // load-more indicators are stopped.
                listView.stopRefresh(false);
                listView.stopLoadMore();
                refreshEmptyState();
            }
        });
    }

    /**
     * Chooses between an empty-content state, a no-network state and the list itself, based on
     * whether products is empty and whether a network is available. The authorization tips bar is
     * hidden whenever the no-network state is shown.
     */
    private void refreshEmptyState() {
        loadingView.hide();
        if (errorView != null) {
            if (products.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    errorView.showState(CommErrorView.STATE_NO_CONTENT);
                    tipsLayout.setVisibility(unAuthorized ? View.VISIBLE : View.GONE);
                } else {
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                    tipsLayout.setVisibility(View.GONE);
                }
            } else {
                errorView.hide();
                tipsLayout.setVisibility(unAuthorized ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 当前专辑是否还有下一页数据
     */
    private boolean hasMorePages() {
        // pageIndex is the next page to fetch, so pages remain while it has not passed pageCount.
        return pageIndex <= pageCount;
    }

    /**
     * 显示编辑删除菜单
     */
    private void showItemMenu(View view, final VideoUploadEntity product) {
        // Items that are uploading or paused get no menu at all.
        if (product.isUploading() || product.isPause()) {
            return;
        }
        LongPressPopup popup = new LongPressPopup(this);
        popup.setEditMode(false);
        // The first option is the move action and the second is delete. Each is enabled only when
        // the entity allows it.
        popup.setFirstOptionEnabled(product.isCanMove());
        popup.setSecondOptionEnabled(product.isCanDelete());
        popup.setListener(new LongPressPopup.LongPressListener() {

            @Override
            public void onEditClick() {
                ToastUtils.showToast(getApplicationContext(), "oModify");
            }

            @Override
            public void onSecondOptionClick() {
                UploadStats.trackAlbumProductionDeleteClick(getApplicationContext(), albumTitle, product.state());
                deleteProduct(product);
            }

            @Override
            public void onMoveClick() {
                moveToAlbum(product);
            }
        });
        //根据item的位置确定popup显示的方向，显示在item的上方或者下方
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // pos[1] is the item's top edge on screen, so bottom is its lower edge.
        int bottom = pos[1] + view.getMeasuredHeight();
        int height = ScreenUtils.getScreenHeight(this);
        // Example: item height 200 px. With 30 dp or more left below the item, the y offset is
        // -100, so the popup starts at the item's middle. Otherwise it is -300, so it starts 100
        // px above the item. The x offset on a 1080 px wide screen is 720.
        if (bottom < height && height - bottom >= ScreenUtils.dpToPx(this, 30)) {
            popup.showAsDropDown(view, ((ScreenUtils.getScreenWidth(this) / 3) * 2), -(view.getMeasuredHeight() / 2));
        } else {
            popup.showAsDropDown(view, ((ScreenUtils.getScreenWidth(this) / 3) * 2), -(view.getMeasuredHeight() / 2) * 3);
        }
    }

    /**
     * 删除产品
     */
    private void deleteProduct(final VideoUploadEntity product) {
        //如果产品是从本地获取的则直接删除，从服务器获取的需要调接口删除后本地删除
        if (product.isLocal()) {
            // Local items are removed through the upload manager only; no server call is made.
            VideoUploadManager.getInstance().deleteTask(product);
            products.remove(product);
            adapter.setItems(products);
            notifyAlbumChanged();
        } else {
            // The loading dialog is not shown, and nothing is deleted, when no network is
            // available.
            if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                return;
            }
            LoadingHelper.showLoading(this, "正在删除");
            VideoApi.deleteAlbumVideo(product.getVid(), product.getPid(), albumId, new SimpleResultListener() {

                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    // The row leaves the list only after the server confirms. On failure the list
                    // is unchanged.
                    products.remove(product);
                    adapter.setItems(products);
                    notifyAlbumChanged();
                    ToastUtils.showToast(getApplicationContext(), "删除成功");
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.showToast(getApplicationContext(), "删除失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs for both outcomes, so the loading dialog is dismissed on
                    // success and on failure.
                    LoadingHelper.dismissLoading();
                }
            });
        }
    }

    /**
     * 移动到其它专辑
     */
    private void moveToAlbum(final VideoUploadEntity product) {
        if (albumPopup == null) {
            albumPopup = new AlbumPopup(this, albumId);
        }
        // The listener is replaced on each call so the callbacks act on the product that was
        // long-pressed this time.
        albumPopup.setListener(new AlbumPopup.AlbumSelectListener() {
            @Override
            public void onAlbumSelected(AlbumEntity entity) {
                // The entity's album fields are changed in memory before the save or request,
                // because update2 and moveVideoToAlbum both receive this same object.
                product.setAblum(entity.title);
                product.setAblumId(entity.id);
                product.setAblumType(entity.is_def);
                UploadStats.trackAlbumProductionMoveClick(getApplicationContext(), albumTitle, entity.title);
                //本地直接保存，从服务器获取需要调用接口
                if (product.isLocal()) {
                    if (VideoUploadDao.getInstance(getApplicationContext()).update2(product)) {
                        products.remove(product);
                        adapter.setItems(products);
                        notifyAlbumChanged();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "移动失败");
                    }
                } else {
                    if (!NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                        // This return skips albumPopup.dismiss() at the end, so the popup stays
                        // open when no network is available.
                        return;
                    }
                    LoadingHelper.showLoading(AlbumProductsActivity.this, "正在移动");
                    VideoApi.moveVideoToAlbum(product, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int statusCode, Object data) {
                            products.remove(product);
                            adapter.setItems(products);
                            notifyAlbumChanged();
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
                // Runs right after the server request is sent, without waiting for its result.
                albumPopup.dismiss();
            }

            @Override
            public void onCreateAlbum() {
                Navigator.openCreateAlbum(AlbumProductsActivity.this);
                albumPopup = null;
            }
        });
        // Shown at the window's top-left corner, with the title bar only used to supply the
        // window.
        albumPopup.showAtLocation(titleBar, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 更新产品列表后，对应的专辑个数也要更新
     */
    private void notifyAlbumChanged() {
        // The event carries the album list screen's class name, telling that screen to reload its
        // counts. Because the list may now be empty, the empty state is recomputed as well.
        EventBus.getDefault().post(new RefreshEvent(AlbumOwnListActivity.class.getSimpleName()));
        refreshEmptyState();
    }

    /**
     * 返回专辑列表
     */
    private void goBack() {
        // Starts the album list first when no instance is alive, so leaving this screen always
        // lands on the list.
        if (!AlbumOwnListActivity.isAlive) {
            Intent intent = new Intent(AlbumProductsActivity.this, AlbumOwnListActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 打开选择的产品
     */
    public void openProduct(VideoUploadEntity entity, View view) {
        // The next step depends on the entity's state: reviewed items open the player, uploading
        // items are paused, paused, failed or prepared items are retried, and drafts open the
        // editor.
        switch (entity.getState()) {
            //打开播放页
            case VideoUploadEntity.STATE_WAIT_CHECK:
                // Items still waiting for review open through a player call that also receives
                // type_from. The logo view inside the item is passed along for the transition.
                Navigator.openPlayerWithTypeTransition(this, entity.getVid(), entity.getType_from(),
                        entity.getPic(), view.findViewById(R.id.ablum_product_item_logo));
                EventTracker.playEvent().setEvent(
                        getString(R.string.album_products_to_detail)).send();
                break;
            //打开播放页
            case VideoUploadEntity.STATE_CHECK_SUCCESS_NOT_RECOMM:
            case VideoUploadEntity.STATE_CHECK_SUCCESS_RECOMM:
            case VideoUploadEntity.STATE_CHECK_SUCCESS_HOT_RECOMM:
                Navigator.openPlayerWithTransition(this, entity.getVid(), entity.getPic(),
                        view.findViewById(R.id.ablum_product_item_logo));
                EventTracker.playEvent().setEvent(
                        getString(R.string.album_products_to_detail)).send();
                break;
            case VideoUploadEntity.STATE_UPLOADING:
                // Clicking an uploading row pauses it; the redraw shows the new state.
                VideoUploadManager.getInstance().pauseTask(entity);
                adapter.notifyDataSetChanged();
                break;
            //重新上传
            case VideoUploadEntity.STATE_PAUSE:
            case VideoUploadEntity.STATE_FAILED:
            case VideoUploadEntity.STATE_PREPARED: {
                // A final copy is needed because the anonymous dialog listener below captures it
                // and the parameter is not final.
                final VideoUploadEntity temp = entity;
                // getVideo_url is treated as a local file path. If the file is gone, the retry is
                // not started.
                File videoFile = new File(entity.getVideo_url());
                if (!videoFile.exists()) {
                    ToastUtils.showToast(getApplicationContext(), "视频文件不存在!");
                    break;
                }
                // On a mobile network the retry waits for the dialog. Here onCancel performs the
                // retry and onConfirm does nothing.
                if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                    new WarningDialog(this).setContent("当前移动网络，是否继续上传?").setLeftText("继续")
                            .setRightText("取消").setListener(new WarningDialog.WarningListener() {

                        @Override
                        public void onCancel() {
                            retryUpload(temp);
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                } else {
                    retryUpload(temp);
                }
                break;
            }
            //打开编辑页
            case VideoUploadEntity.STATE_DRAFT: {
                Intent intent = new Intent(this, ModifyVideoActivity.class);
                Bundle bundle = new Bundle();
                // The editor receives the whole entity as a Parcelable under key_entity.
                bundle.putParcelable("key_entity", entity);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 重新上传视频
     */
    private void retryUpload(VideoUploadEntity entity) {
        // When the network check fails, the entity keeps its paused, failed or prepared state.
        if (NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
            // Retrying only sets the entity's state to uploading and redraws the list.
            entity.setState(VideoUploadEntity.STATE_UPLOADING);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from holding the key are ignored, so goBack runs once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        // Keys other than back are not passed to the superclass handler.
        return false;
    }

    @Override
    public void onRefresh() {
        // Paging is reset before the reload so the refresh starts over from page 1.
        resetPaging();
        loadProducts(LOAD_REFRESH);
    }

    /**
     * 重置页号
     */
    private void resetPaging() {
        pageIndex = 1;
        pageCount = 1;
        // Load-more and the footer stay off until the next response shows more pages.
        listView.setPullLoadEnable(false);
        listView.setFooterShow(false);
    }

    @Override
    public void onLoadMore() {
        // Load-more only fetches the server page numbered pageIndex; local rows are not queried
        // again.
        loadProducts(LOAD_MORE);
    }
}
