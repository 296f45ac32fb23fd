/*
 * Shows the logged-in user's video albums, showing a locally cached copy at once and then
 * replacing it with the server list. loadCachedAlbums shows the loading view, reads the cache and
 * always continues to loadAlbums; a successful load writes non-empty results back to the cache,
 * and both paths end in refreshAlbumList, which fills in each album's local upload count from the
 * upload database and updates the screen. Reloads are triggered by pull-to-refresh, the retry
 * view, a new intent and RefreshEvent messages from EventBus. A long press opens a popup to edit
 * or delete an album, and deleting updates the list, the count and the cache together. The static
 * isAlive flag is set when the views are built and cleared in onDestroy.
 */
package com.km.video.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.activity.KmApplicationLike;
import com.km.video.album.adapter.AlbumAdapter;
import com.km.video.album2.LongPressPopup;
import com.km.video.api.VideoApi;
import com.km.video.db2.VideoUploadDao;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductAblumEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.helper.LoadingHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.UploadStats;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.XListView;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：作品专辑列表
 */
public class AlbumOwnListActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Process-wide flag, true between initViews and onDestroy of an instance; it is not reset if
     * the activity finishes early because the user is not logged in.
     */
    public static boolean isAlive = false;
    private CommTitle titleBar;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private XListView listView;
    private TextView countView;
    private ImageView uploadButton;
    private AlbumAdapter adapter;
    /**
     * Shared by the adapter, the click handlers and refreshAlbumList; the loaders replace it with
     * a new list rather than changing it in place, so the adapter is handed each new list through
     * setAlbums.
     */
    private ArrayList<AlbumEntity> albums = new ArrayList<>();
    /**
     * SharedPrefsUtils key under which the last non-empty album list is stored as an object.
     */
    private final String albumsCacheKey = "key_albums_sp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_productions);
        // Without a login nothing is built or registered, and the activity closes with a toast;
        // the visit is tracked either way.
        if (UserSessionHelper.isLoggedIn(getApplicationContext())) {
            initViews();
            bindListeners();
            // 查询本地缓存
            loadCachedAlbums();
            // 注册监听
            EventBus.getDefault().register(this);
        } else {
            finish();
            ToastUtils.showToast(getApplicationContext(), "请先登录账号");
        }
        UploadStats.trackProductionVisits(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reusing the activity for a new intent reloads, cache first and then the server.
        loadCachedAlbums();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.production_title_lay);
        loadingView = (CommLoading) findViewById(R.id.production_loading);
        errorView = (CommErrorView) findViewById(R.id.production_error);
        listView = (XListView) findViewById(R.id.production_listview);
        countView = (TextView) findViewById(R.id.production_count);
        uploadButton = (ImageView) findViewById(R.id.production_to_upload_btn);

        // The list loads everything in one request, so only pull-to-refresh is enabled and
        // onLoadMore is left empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        titleBar.setTitle("作品");
        titleBar.setFinishTxt("新建专辑");

        bindListeners();
        adapter = new AlbumAdapter(this, albums);
        listView.setAdapter(adapter);

        isAlive = true;
        showUploadTips();
    }

    /**
     * 是否显示上传提示
     */
    private void showUploadTips() {
        // The tips banner stays visible until the user closes it once; closing stores true under
        // "isShowUploadTips" so it stays hidden afterwards.
        if (!SharedPrefsUtils.getBoolean2(getApplicationContext(), "isShowUploadTips")) {
            findViewById(R.id.production_tips_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.production_tips_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.production_tips_lay).setVisibility(View.GONE);
                    SharedPrefsUtils.putBoolean2(getApplicationContext(), "isShowUploadTips", true);
                }
            });
        } else {
            findViewById(R.id.production_tips_lay).setVisibility(View.GONE);
        }
    }
    /**
     * 处理事件
     */
    private void bindListeners() {
        //关闭
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新建
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openCreateAlbum(AlbumOwnListActivity.this);
                UploadStats.trackProductionClick(getApplicationContext(), titleBar.getmFinish().getText().toString());
            }
        });
        //列表内容点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // List positions are one ahead of indices in albums, so position 1 maps to
                // albums[0].
                AlbumEntity item = albums.get(position - 1);
                Navigator.openAlbumProducts(AlbumOwnListActivity.this, item.title, item.id);
            }
        });
        //列表内容长按
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbumMenu(view, albums.get(position - 1));
                return true;
            }
        });
        //上传
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUploadVideo(AlbumOwnListActivity.this);
            }
        });
        //点击重试加载数据
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadAlbums();
            }
        });
        //点击重试加载数据
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadCachedAlbums();
            }
        });
    }

    /**
     * 加载作品的专辑列表
     */
    private void loadAlbums() {
        VideoApi.getSpecialAlbums(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int code, Object response) {
                try {
                    ProductAblumEntity productsEntity = (ProductAblumEntity) DataEntity.getEntity((String) response, ProductAblumEntity.class);
                    if (productsEntity != null) {
                        // Replaces the list in use; a null list from the server becomes empty so
                        // refreshAlbumList can iterate it.
                        albums = (ArrayList<AlbumEntity>) productsEntity.getAblums();
                        if (albums == null) {
                            albums = new ArrayList<AlbumEntity>();
                        }

                        // Only a non-empty result is cached, so an empty server answer leaves the
                        // older cached list in place for the next start.
                        if (albums.size() > 0){
                            SharedPrefsUtils.putObject(getApplicationContext(),
                                    albumsCacheKey, albums);
                        }
                    }
                    // Called even when parsing gave a null entity, in which case the list already
                    // in memory is shown again and the refresh indicator is stopped.
                    refreshAlbumList();
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                showLoadError();
            }
        });
    }

    /**
     * 查询缓存的专辑数据
     */
    private void loadCachedAlbums() {
        showLoading();
        try {
            // If nothing is cached this yields null and refreshAlbumList is skipped; the network
            // load below then sets the list.
            albums = (ArrayList<AlbumEntity>)
                    SharedPrefsUtils.getObject(KmApplicationLike.mContext, albumsCacheKey);
            if (albums != null) {
                refreshAlbumList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("AblumProducts", "加载缓存数据失败");
        }

        // Runs whether the cache hit, missed or threw, so the server list always replaces the
        // cached one when it arrives.
        loadAlbums();
    }

    /**
     * 统计专辑的本地视频数量并刷新列表
     */
    private void refreshAlbumList() {
        // Counts local uploads by matching album title, not id, so two albums with the same title
        // get the same count; the database is queried on the calling thread.
        for (AlbumEntity album:albums){
            album.localCount = VideoUploadDao.getInstance(getApplicationContext())
                    .queryByAlbum(album.title).size();
        }
        // Screen updates go through runOnUiThread so this method can be called both from the main
        // thread and from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更新标题作品数量
                countView.setText("专辑(" + albums.size() + ")");
                // 展示数据
                adapter.setAlbums(albums);

                listView.stopRefresh(true);
                showContent();
            }
        });
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        errorView.hide();
        loadingView.show();
    }

    /**
     * 显示内容
     */
    private void showContent() {
        errorView.hide();
        loadingView.hide();
    }

    /**
     * 加载失败
     */
    private void showLoadError() {
        listView.stopRefresh(false);
        // 没有缓存数据时，显示失败布局
        if (adapter.getCount() <= 0) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
            loadingView.hide();
        }
    }

    /**
     * 弹窗显示专辑操作菜单
     */
    private void showAlbumMenu(View targetView, final AlbumEntity album) {
        if (album == null) {
            return;
        }
        LongPressPopup popupWindow = new LongPressPopup(this);
        // Default and recommended albums get both menu options disabled, so they cannot be edited
        // or deleted from here.
        if (album.isDefault() || album.isRec()) {
            popupWindow.setFirstOptionEnabled(false);
            popupWindow.setSecondOptionEnabled(false);
        } else {
            popupWindow.setFirstOptionEnabled(true);
            popupWindow.setSecondOptionEnabled(true);
        }
        popupWindow.setEditMode(true);
        popupWindow.setListener(new LongPressPopup.LongPressListener() {
            @Override
            public void onEditClick() {
                //转到编辑专辑页面
                if (NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                    UploadStats.trackProductionClick(getApplicationContext(), "长按_编辑");
                    Navigator.openCreateAlbumWithData(AlbumOwnListActivity.this, album.id);
                }
            }

            @Override
            public void onMoveClick() {
            }

            @Override
            public void onSecondOptionClick() {
                if (NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
                    UploadStats.trackProductionClick(getApplicationContext(), "长按_删除");
                    //删除专辑
                    new WarningDialog(AlbumOwnListActivity.this).setContent("专辑内视频将移入默认专辑，确认删除？").setLeftText("取消")
                            .setRightText("确认").setListener(new WarningDialog.WarningListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            deleteAlbum(album);
                        }
                    }).show();
                }
            }
        });
        final int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // y is the screen position of the row's bottom edge, used to decide whether the popup fits
        // below the row.
        final int y = location[1] + targetView.getMeasuredHeight();
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // With less than 30dp left below the row, the popup is shifted up by one and a half row
        // heights instead of a half; for a 200px row that is -300 instead of -100, and the x
        // offset is two thirds of the screen width, 720 on a 1080px screen.
        if (y >= screenHeight
                || (screenHeight - y) < ScreenUtils.dpToPx(AlbumOwnListActivity.this, 30)) {
            popupWindow.showAsDropDown(targetView, ScreenUtils.getScreenWidth(AlbumOwnListActivity.this) / 3 * 2,
                    -targetView.getMeasuredHeight() / 2 * 3);
        } else {
            popupWindow.showAsDropDown(targetView, ScreenUtils.getScreenWidth(AlbumOwnListActivity.this) / 3 * 2,
                    -targetView.getMeasuredHeight() / 2);
        }
    }

    /**
     * 删除专辑
     */
    private void deleteAlbum(final AlbumEntity album) {
        // The loading dialog is dismissed in onFinish, which runs after both success and error.
        LoadingHelper.showLoading(this, "正在删除");
        VideoApi.deleteAlbum(album, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int code, Object response) {
                // The album is removed from the list in use, its count and the cached copy.
                albums.remove(album);
                countView.setText("专辑(" + albums.size() + ")");
                SharedPrefsUtils.putObject(getApplicationContext(), albumsCacheKey, albums);
                adapter.setAlbums(albums);
                ToastUtils.showToast(getApplicationContext(), "删除成功");
            }

            @Override
            public void onError(Call call, Exception error) {
                ToastUtils.showToast(getApplicationContext(), "删除失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingHelper.dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        // Pairs with the register call in onCreate; an instance that finished early for lack of a
        // login never registered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 监听更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Reloads from the server only when the event is non-null and isRefresh(this) returns true
        // for this activity.
        if (event != null && event.isRefresh(this)) {
            loadAlbums();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the server only; the indicator is stopped by
        // refreshAlbumList on success or by showLoadError on failure.
        loadAlbums();
    }

    @Override
    public void onLoadMore() {

    }
}
