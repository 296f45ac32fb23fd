/*
 * Shows the logged-in user's album list and lets them open, create, edit or delete albums. On
 * create it checks the session: if the user is not logged in it finishes; otherwise it builds the
 * views, shows any cached list at once and then fetches from the server. The `ablums` field is
 * shared by three paths: the cache load, each successful fetch and a completed delete. Each path
 * replaces or changes the list and pushes it to the adapter. A non-empty fetch and every delete
 * also rewrite the shared-preferences cache. Pull-down refresh, `RefreshEvent` messages and
 * `onNewIntent` all trigger another load.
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
import com.km.video.db2.VideoUploadDao;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductAblumEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.helper.LoadingHelper;
import com.km.video.api.VideoApi;
import com.km.video.statistic.UploadStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.album2.LongPressPopup;
import com.km.video.album.adapter.AlbumAdapter;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ScreenUtils;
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
 * 我的作品activity
 * 
 */
public class ProductionsActivity extends BaseActivity implements XListView.XListViewListener {
	
	/**
	 * Set to true once the views are built and back to false in `onDestroy`; it is public and
	 * static, so it can be read without an instance.
	 */
	public static boolean isActive = false;
	
	private CommTitle titleView;
	private CommLoading loadingView;
	private CommErrorView errorView;
	private XListView listView;
	private TextView countView;
	private ImageView uploadButton;
	
	private AlbumAdapter adapter;
	/**
	 * This is reassigned as a whole by the cache load and by each fetch, so the adapter only sees
	 * a new list through `setAlbums`.
	 */
	private ArrayList<AlbumEntity> ablums = new ArrayList<AlbumEntity>();
	
	/**
	 * The album list is cached under this shared-preferences key. It is written after a non-empty
	 * fetch and after a delete, and read in `loadAblums`.
	 */
	private final String cacheKey = "key_ablums_sp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersiveUtils.setImmersiveBackground(this, R.layout.activity_productions);
		
		boolean isLogined = UserSessionHelper.isLoggedIn(getApplicationContext());
		// When not logged in, no views are built and nothing registers with `EventBus`; the visit
		// is still tracked below.
		if (isLogined) {
			initViews();
			initListeners();
			loadAblums();
			// Paired with the unregister in `onDestroy`; events arrive in `onEventMainThread`.
			EventBus.getDefault().register(this);
		} else {
			this.finish();
			ToastUtils.showToast(getApplicationContext(), "请先登录账号");
		}
		
		UploadStats.trackProductionVisits(getApplicationContext());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// When the running instance is reused, the cached list is shown again and a fresh fetch
		// starts.
		loadAblums();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initViews() {
		titleView = (CommTitle) findViewById(R.id.production_title_lay);
		loadingView = (CommLoading) findViewById(R.id.production_loading);
		errorView = (CommErrorView) findViewById(R.id.production_error);
		
		listView = (XListView) findViewById(R.id.production_listview);
		countView = (TextView) findViewById(R.id.production_count);
		
		uploadButton = (ImageView) findViewById(R.id.production_to_upload_btn);
		
		// Loading more on pull-up is off, so `onLoadMore` is left empty and only pull-down refresh
		// calls `onRefresh`.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		titleView.setTitle("作品");
		titleView.setFinishTxt("新建专辑");
		
		initListeners();
		
		adapter = new AlbumAdapter(this, ablums);
		listView.setAdapter(adapter);
		
		isActive = true;
		
		showUploadTips();
	}
	
	/** 上传指引提示 **/
	private void showUploadTips() {
		// The flag stays false until the close button is tapped, so the tips show on every visit
		// until then.
		boolean isShow = SharedPrefsUtils.getBoolean2(getApplicationContext(), "isShowUploadTips");
		if (!isShow) {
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
	
	private void initListeners() {
		titleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductionsActivity.this.finish();
			}
		});
		
		titleView.getmFinish().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Navigator.openCreateAlbum(ProductionsActivity.this);
				UploadStats.trackProductionClick(getApplicationContext(), titleView.getmFinish().getText().toString());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing the list, so
				// position 1 maps to `ablums[0]`.
				position = position - 1;
				AlbumEntity ablum = ablums.get(position);

				Navigator.openAlbumProducts(ProductionsActivity.this, ablum.title, ablum.id);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same one-row offset as the click listener.
				position = position - 1;
				AlbumEntity ablum = ablums.get(position);
				showPopupMenu(view, ablum);
				return true;
			}
		});
		
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Navigator.openUploadVideo(ProductionsActivity.this);
			}
		});
		
		errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
			
			@Override
			public void onRetry() {
				loadData();
			}
		});
		
		errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
			
			@Override
			public void onRetry() {
				loadAblums();
			}
		});
		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		VideoApi.getSpecialAlbums(new SimpleResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Call call, int errorNo, Object strMsg) {
				try {
					// Any parse or cast failure lands in the catch block, which shows the error
					// state only if the list is empty.
					ProductAblumEntity entity = (ProductAblumEntity)DataEntity.getEntity((String)strMsg, ProductAblumEntity.class);
					if(entity!=null) {
						ablums = (ArrayList<AlbumEntity>)entity.getAblums();
						// A null album list becomes an empty one so that `refreshList` can iterate
						// and count it. Empty results are not cached, so the previous cache stays.
						if(ablums==null) ablums = new ArrayList<AlbumEntity>();
						
						if (ablums.size() > 0) {//保存缓存
							SharedPrefsUtils.putObject(getApplicationContext(), cacheKey, ablums);
						}
					}
					// This also runs when the entity could not be parsed, so the current list is
					// redrawn and the loading view is hidden.
					refreshList();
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
	
	/**
	 * 加载数据
	 */
	@SuppressWarnings("unchecked")
	private void loadAblums() {
		// Order: show the loading view, draw the cached list if there is one, and then always
		// fetch from the server.
		showLoading();
		
		try {
			ablums = (ArrayList<AlbumEntity>) SharedPrefsUtils.getObject(KmApplicationLike.mContext, cacheKey);
			// Only a list read back from the cache is drawn here; if nothing was cached, the list
			// waits for `loadData`.
			if (ablums != null) {
				refreshList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("AblumProducts", "加载缓存数据失败");
		}
		
		loadData();
	}
	
	/**
	 * 更新显示
	 */
	private void refreshList() {
		// Each album gets the count of local upload records whose album matches its title. This
		// runs on the caller's thread; only the view updates below are posted to the UI thread.
		for (AlbumEntity entity : ablums) {
			entity.localCount =VideoUploadDao.getInstance(getApplicationContext()).queryByAlbum(entity.title).size();
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				countView.setText("专辑(" + ablums.size() + ")");
				adapter.setAlbums(ablums);
				// The `true` here pairs with `stopRefresh(false)` in `showEmptyOrError`, so the
				// refresh header ends with the matching result.
				listView.stopRefresh(true);
				showContent();
			}
		});
	}
	
	private void showLoading() {
		errorView.hide();
		loadingView.show();
	}
	
	private void showContent() {
		errorView.hide();
		loadingView.hide();
	}
	
	private void showEmptyOrError() {
		listView.stopRefresh(false);
		// Rows that are already shown, such as cached albums, stay visible when a fetch fails.
		if (adapter.getCount() <= 0) {//只有无数据的情况下才显示加载错误
			// With no data, the error view tells apart a load failure on a working network from no
			// network at all.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				errorView.showState(CommErrorView.STATE_LOAD_FAILED);
			} else {//当前网络异常
				errorView.showState(CommErrorView.STATE_NO_NETWORK);
			}
			loadingView.hide();
		}
	}
	
	/**
	 * 显示操作文本弹窗
	 */
	private void showPopupMenu(View anchor, final AlbumEntity ablum) {
		if (ablum != null) {
			final LongPressPopup menuWindow = new LongPressPopup(this);
			
			// Default and recommended albums get neither edit nor delete.
			if (ablum.isDefault() || ablum.isRec()) {
				menuWindow.setFirstOptionEnabled(false);
				menuWindow.setSecondOptionEnabled(false);
			} else {
				menuWindow.setFirstOptionEnabled(true);
				menuWindow.setSecondOptionEnabled(true);
			}
			// Edit and delete are gated on the network check, and delete also needs confirmation
			// in a dialog before the request is sent.
			menuWindow.setEditMode(true);
			menuWindow.setListener(new LongPressPopup.LongPressListener() {
				
				@Override
				public void onMoveClick() {
					
				}
				
				@Override
				public void onSecondOptionClick() {
					if (NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
						UploadStats.trackProductionClick(getApplicationContext(), "长按_删除");
						WarningDialog dialog = new WarningDialog(ProductionsActivity.this);
						dialog.setContent("专辑内视频将移入默认专辑，确认删除？")
							.setLeftText("取消").setRightText("确认").setListener(new WarningDialog.WarningListener() {
								
								@Override
								public void onConfirm() {
									deleteAblum(ablum);
								}
								
								@Override
								public void onCancel() {
									
								}
							}).show();
					}
				}
				
				@Override
				public void onEditClick() {
					if (NetworkUtils.checkNetworkAvailable(getApplicationContext())) {
						UploadStats.trackProductionClick(getApplicationContext(), "长按_编辑");
						Navigator.openCreateAlbumWithData(ProductionsActivity.this, ablum.id);
					}
				}
			});
			
			int[] location = new int[2];
	        anchor.getLocationOnScreen(location);
	        // `py` is the screen y of the row's bottom edge, so `height - py` is the space left
	        // below the row.
	        int py = location[1] + anchor.getMeasuredHeight();
	        int height = ScreenUtils.getScreenHeight(ProductionsActivity.this);
	        // The popup's x offset is two thirds of the screen width, e.g. 1080/3*2 = 720. For a
	        // 200 px row, the y offset is -200/2*3 = -300 when less than 30 dp remains below the
	        // row, or when the row's bottom is at or past the screen edge, and -200/2 = -100
	        // otherwise.
	        if (py >= height || (height - py) < ScreenUtils.dpToPx(ProductionsActivity.this, 30)) {//显示项过多显示不下时往上显示
	        	menuWindow.showAsDropDown(anchor, ScreenUtils.getScreenWidth(this) / 3 * 2, -anchor.getMeasuredHeight() / 2 * 3);
			} else {
				menuWindow.showAsDropDown(anchor, ScreenUtils.getScreenWidth(this) / 3 * 2, -anchor.getMeasuredHeight() / 2);
			}
		}
	}
	
	/**
	 * 删除专辑
	 */
	private void deleteAblum(final AlbumEntity ablum) {
		LoadingHelper.showLoading(this, "正在删除");
		VideoApi.deleteAlbum(ablum, new SimpleResultListener() {
			
			@Override
			public void onSuccess(Call call, int errorNo, Object strMsg) {
				// The list, the count label and the cache are updated together, so the next cache
				// load matches the screen.
				ablums.remove(ablum);
				adapter.setAlbums(ablums);
				countView.setText("专辑(" + ablums.size() + ")");
				SharedPrefsUtils.putObject(getApplicationContext(), cacheKey, ablums);
				ToastUtils.showToast(getApplicationContext(), "删除成功");
			}
			
			@Override
			public void onError(Call call, Exception e) {
				ToastUtils.showToast(getApplicationContext(), "删除失败");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// The loading dialog opened in `deleteAblum` is dismissed here instead of in each
				// result branch.
				LoadingHelper.dismissLoading();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 接收刷新消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshEvent event) {
		// Only events whose `isRefresh` accepts this activity trigger a reload. It goes straight
		// to the server without showing the loading view.
		if (event != null && event.isRefresh(this)) loadData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
	}
}
