/*
 * Screen that gathers an album's cover picture, name, type, tags, sort position and brief, then
 * sends them to the server. When the intent asks for modify, the form is first filled from the
 * server's record of an existing album. onCreate reads the intent, finds the views and wires the
 * listeners. Choices made in popups, the tag screen and the image picker are stored in fields such
 * as categoryId, tagText, rank and showPicUrl, which submitAlbum checks and passes on. A newly
 * picked local picture is uploaded before createAlbumRemote sends the album; on success a
 * RefreshEvent is posted and the screen closes.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.upload.AddVideoTagsActivity;
import com.km.video.activity.upload.AlbumOwnListActivity;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumResponseEntity;
import com.km.video.entity.upload.TagTypeEntity;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.CacheManager;
import com.km.video.helper.CameraHelper;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.image.CameraIntentFactory;
import com.km.video.image.ImageConfig;
import com.km.video.image.PickerCallback;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.album2.SortPopup;
import com.km.video.album2.VideoTypePopup;
import com.km.video.upload.UploadHelper;
import com.km.video.widget.CommTitle;

import java.io.File;

import okhttp3.Call;

/**
 * 新建和编辑专辑
 */
public class CreateAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for EXTRA_OPERATE_TYPE. Only the modify value loads an existing album, and each value
     * picks its own title and finish-button texts in initViews.
     */
    public static String OPERATE_CREATE = "create";
    public static String OPERATE_MODIFY = "modify";
    public static String EXTRA_OPERATE_TYPE = "operate_type";
    public static String EXTRA_ALBUM_ID = "album_id";

    private CommTitle commTitle;
    private ScrollView scrollView;
    private RelativeLayout picLayout;
    private ImageView picView;
    private EditText nameEdit;
    private TextView nameLengthText;
    private RelativeLayout typeLayout;
    private RelativeLayout tagLayout;
    private RelativeLayout sortLayout;
    private TextView sortText;
    private TextView briefLengthText;
    private EditText briefEdit;
    private TextView tagsText;
    private TextView typeText;

    /**
     * readIntent overwrites this with the raw extra, so it is null when the caller sends none. In
     * that case neither title branch in initViews runs.
     */
    private String operateType = OPERATE_CREATE;
    private String albumId = "";
    /**
     * The cover shown and required by submitAlbum. After loading it holds the server's showPic.
     * After a pick it holds a local file path, hasLocalPic is set, and that file is uploaded on
     * submit.
     */
    private String showPicUrl;
    /**
     * Picture value from the server record. It is sent unchanged with the album when no new local
     * picture was picked.
     */
    private String picPath;
    private String albumTitle;
    private String categoryId;
    private String categoryName;
    private String tagText;
    private String briefText;
    /**
     * Sort position chosen in SortPopup or loaded from the server; defaults to 1. fillViews maps
     * 0, 1 and 2 to the bottom, top and custom labels.
     */
    private int rank = 1;
    private boolean hasLocalPic;

    private View rootView;
    VideoTypePopup typePopup;
    private CameraHelper imagePicker;

    /**
     * The window resizes for the soft keyboard, which the brief field's delayed scroll depends on.
     * readIntent runs before initViews because initViews reads operateType to choose the title
     * texts. imagePicker is created here, before any click can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveWithFlag(this, R.layout.ys_activity_new_album, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        readIntent();
        initViews();
        bindListeners();
        imagePicker = new CameraHelper();
    }

    private void readIntent() {
        Intent intent = getIntent();
        operateType = intent.getStringExtra(EXTRA_OPERATE_TYPE);
        albumId = intent.getStringExtra(EXTRA_ALBUM_ID);
        if (!StringUtils.isEmptySequence(operateType) && operateType.equals(OPERATE_MODIFY)) {
            loadAlbumInfo();
        }
    }

    /**
     * Fetches the album named by albumId and copies each field into the activity before fillViews
     * shows them. A null parsed entity, or any exception such as a non-numeric rank failing
     * Integer.parseInt, ends in the get_fail toast and leaves the form as it was. Both callbacks
     * dismiss the loading dialog.
     */
    private void loadAlbumInfo() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            UserSessionHelper.showLoading(CreateAlbumActivity.this, getString(R.string.getting));
            UserSessionHelper.getUserInfo(this);
            ApiRequests.editSpecial(albumId, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int what, Object obj) {
                    UserSessionHelper.dismissLoading();
                    try {
                        DataEntity albumEntity = (DataEntity) obj;
                        AlbumResponseEntity entity = (AlbumResponseEntity) DataEntity.getInfoEntity(albumEntity.getInfo(), AlbumResponseEntity.class);
                        if(entity != null) {
                            showPicUrl = entity.showPic;
                            picPath = entity.pic;
                            albumTitle = entity.title;
                            categoryId = entity.category_id;
                            categoryName = entity.category;
                            tagText = entity.tag;
                            rank = Integer.parseInt(entity.rank);
                            briefText = entity.desc;
                            fillViews();
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                    UserSessionHelper.dismissLoading();
                }
            });
        } else {
            ToastUtils.showNoNetworkToast(this);
        }
    }

    private void initViews() {
        commTitle = (CommTitle) findViewById(R.id.commtitle);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        picLayout = (RelativeLayout) findViewById(R.id.rl_select_picture);
        picView = (ImageView) findViewById(R.id.select_picture);
        nameEdit = (EditText) findViewById(R.id.add_bank_name_et);
        nameLengthText = (TextView) findViewById(R.id.tv_name_length);
        typeLayout = (RelativeLayout) findViewById(R.id.add_bank_type_rl);
        tagLayout = (RelativeLayout) findViewById(R.id.rl_tag);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
        sortText = (TextView) findViewById(R.id.tv_sort_text);
        briefLengthText = (TextView) findViewById(R.id.tv_brief_length);
        briefEdit = (EditText) findViewById(R.id.et_brief);
        // On finger-up the scroll view moves down 300 px after a 200 ms delay. The delay gives the
        // keyboard time to resize the window first, so the brief field ends up above it.
        briefEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollBy(0, 300);
                        }
                    }, 200);
                }
                // Returning false lets the EditText still handle the touch itself, taking focus
                // and placing the cursor.
                return false;
            }
        });
        tagsText = (TextView) findViewById(R.id.create_ablum_tags);
        typeText = (TextView) findViewById(R.id.create_ablum_type);
        if (!StringUtils.isEmptySequence(operateType) && operateType.equals(OPERATE_CREATE)) {
            commTitle.setTitle(getString(R.string.create_album));
            commTitle.setFinishTxt(getString(R.string.finish_create));
        } else if (!StringUtils.isEmptySequence(operateType) && operateType.equals(OPERATE_MODIFY)) {
            commTitle.setTitle(getString(R.string.edit_album));
            commTitle.setFinishTxt(getString(R.string.finish_edit));
        }
        // On API 23 and above the root is pulled up under the status bar by a negative top margin.
        // For example, a 24 px status bar gives topMargin -24.
        if (ImmersiveUtils.isApiAtLeast23()) {
            rootView = findViewById(R.id.root);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            flp.topMargin = -ImmersiveUtils.getStatusBarHeight(this);
            rootView.setLayoutParams(flp);
        }
    }

    private void bindListeners() {
        commTitle.getBackBtn().setOnClickListener(this);
        commTitle.getmFinish().setOnClickListener(this);
        picLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        commTitle.getmFinish().setOnClickListener(this);
        // The counters show the current character count against 10 and 300; typing "abc" in the
        // name shows "3/10". The code here only displays the count and does not cut input.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nameLengthText.setText(s.toString().length() + "/10");
            }
        });
        briefEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                briefLengthText.setText(s.toString().length() + "/300");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each branch handles a view registered in bindListeners. Any other id falls through to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.comm_title_back:
                finish();
                break;

            case R.id.rl_select_picture:
                // onRequestPermissionsResult repeats these arguments, so a permission grant opens
                // the camera or gallery the same way.
                imagePicker.showCameraChooser(this, true, false, true, 400, 400, 1, 1);
                break;

            case R.id.add_bank_type_rl:
                // The keyboard is hidden before the type popup appears. The focus check avoids
                // asking for a window token when no view has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                showTypePopup();
                break;

            case R.id.rl_tag:
                Intent mIntent = new Intent(this, AddVideoTagsActivity.class);
                // The tag screen starts from the tags currently shown, and from categoryId, which
                // is still null if no type has been chosen yet.
                mIntent.putExtra("added_tag_key", tagsText.getText().toString());
                mIntent.putExtra("type_id_key", categoryId);
                // Request code 246 is matched again in onActivityResult to read the chosen tags
                // back.
                startActivityForResult(mIntent, 246);
                break;

            case R.id.rl_sort:
                showSortPopup();
                break;

            case R.id.comm_title_finish:
                submitAlbum();
                break;

            default:
                break;
        }
    }

    /**
     * Empty values are skipped, so views keep their current text. A rank other than 0, 1 or 2
     * leaves the sort label unchanged.
     */
    private void fillViews() {
        if (!StringUtils.isEmptySequence(showPicUrl)) {
            GlideLoader.loadImage(this, picView, Uri.parse(showPicUrl), R.mipmap.ys_default_square);
        }
        if (!StringUtils.isEmptySequence(albumTitle)) {
            nameEdit.setText(albumTitle);
        }
        if (!StringUtils.isEmptySequence(categoryName)) {
            typeText.setText(categoryName);
        }
        if (!StringUtils.isEmptySequence(tagText)) {
            tagsText.setText(tagText);
        }
        if (rank == 0) {
            sortText.setText(R.string.at_bottom);
        } else if (rank == 1) {
            sortText.setText(R.string.on_top);
        } else if (rank == 2) {
            sortText.setText(R.string.custom_sort);
        }
        if (!StringUtils.isEmptySequence(briefText)) {
            briefEdit.setText(briefText);
        }
    }

    /**
     * Checks picture, name, type (both name and id), tag and brief, in that order; the first
     * missing one shows its toast and stops. Name and brief are read fresh from the edit fields.
     * Tags, type and picture come from fields set by the other screens and popups.
     */
    private void submitAlbum() {
        if (StringUtils.isEmptySequence(showPicUrl)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.album_pic_empty_error));
            return;
        }
        albumTitle = nameEdit.getText().toString();
        if (StringUtils.isEmptySequence(albumTitle)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.album_name_empty_error));
            return;
        }
        if (StringUtils.isEmptySequence(categoryName) || StringUtils.isEmptySequence(categoryId)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.album_type_empty_error));
            return;
        }
        if (StringUtils.isEmptySequence(tagText)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.album_tag_empty_error));
            return;
        }
        briefText = briefEdit.getText().toString();
        if (StringUtils.isEmptySequence(briefText)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.album_brief_empty_error));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            UserSessionHelper.showLoading(this, getString(R.string.creating));
            if (hasLocalPic) {
                // a locally picked picture is uploaded first; its key is then sent with the album
                UploadHelper.uploadImage(showPicUrl, new UploadHelper.UploadListener() {
                    @Override
                    public void onProgress(String tag, double percent) {
                    }

                    @Override
                    public boolean isCancelled2() {
                        return false;
                    }

                    @Override
                    public void onSuccess(String path, String key) {
                        LogUtils.debug("jdoe", "key" + path);
                        // The path argument becomes the picture value sent to the server. The
                        // loading dialog opened in submitAlbum stays up until createAlbumRemote's
                        // callbacks dismiss it.
                        createAlbumRemote(path);
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.create_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
            } else {
                // No new picture was picked, as in an unchanged edit, so the server's own pic
                // value is sent back.
                createAlbumRemote(picPath);
            }
        } else {
            ToastUtils.showNoNetworkToast(this);
        }
    }

    /**
     * The picPath parameter hides the field of the same name, so callers decide which picture
     * value is sent. rank goes as a string, e.g. 2 becomes "2". albumId is passed as read from the
     * intent.
     */
    private void createAlbumRemote(String picPath) {
        ApiRequests.addSpecial(albumId, picPath, albumTitle, categoryId, categoryName, tagText,
                rank + "", briefText, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int what, Object arg) {
                        UserSessionHelper.dismissLoading();
                        DataEntity dataEntity = (DataEntity) arg;
                        if (dataEntity != null && dataEntity.isSuccess()) {
                            // The event names AlbumOwnListActivity so that list can reload before
                            // this screen closes. A failed result shows the server's notice
                            // instead, or create_error when no entity came back.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent(AlbumOwnListActivity.class.getSimpleName()));
                            finish();
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, dataEntity == null ? getString(R.string.create_error) : dataEntity.getNotice());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.create_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
    }

    /**
     * The popup and its selection listener are created only once and then reused. A chosen type
     * sets the shown label, categoryName and categoryId together, which submitAlbum requires as a
     * pair.
     */
    private void showTypePopup() {
        if (typePopup == null) {
            typePopup = new VideoTypePopup(this);
            typePopup.setTabIndex(2);
            typePopup.setOnTypeSelectedListener(new VideoTypePopup.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(int position, TagTypeEntity.TagTypeBean entity) {
                    typeText.setText(entity.getTitle());
                    categoryName = entity.getTitle();
                    categoryId = entity.getId();
                }

            });
        }
        // The source is set again and the popup refreshed on every opening, not only the first.
        typePopup.setSource(1, "");
        typePopup.refresh();
        typePopup.showAtLocation(commTitle, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * A new popup is built each time and given the current label to start from. The chosen
     * priority becomes rank, which is sent with the album.
     */
    private void showSortPopup() {
        SortPopup popup = new SortPopup(this, sortText.getText().toString());
        popup.setListener(new SortPopup.SortListener() {
            @Override
            public void onSortSelected(String text, int priority) {
                sortText.setText(text);
                rank = priority;
            }
        });
        popup.showAtLocation(commTitle, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Files over 50 * 1024 * 1024 = 52,428,800 bytes are refused. A 60 MB photo shows the
     * photo_big_error toast and keeps the old cover. Otherwise the preview loads, showPicUrl takes
     * the local path, and hasLocalPic makes submitAlbum upload it. An exception is only printed
     * and changes no state.
     */
    private void handlePickedImage(Uri imageUri) {
        try {
            File outputFile = new File(imageUri.getPath());
            long size = CacheManager.fileSize(outputFile);
            long MAX = 50 * 1024 * 1024;
            if(size > MAX) {
                ToastUtils.showToast(this, getString(R.string.photo_big_error));
                return;
            }
            GlideLoader.loadImage(this, picView, imageUri, R.mipmap.ys_default_square);
            showPicUrl = imageUri.getPath();
            hasLocalPic = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tag results come back under the same extra key used to send them. The tags are stored
        // both in the label and in tagText, which submitAlbum checks.
        if (requestCode == 246 && data != null) {
            String tagsTxt = data.getStringExtra("added_tag_key");
            tagsText.setText(tagsTxt);
            tagText = tagsTxt;
        }

        // Every result, including request 246, is also passed here. Picked and cropped images both
        // go through handlePickedImage, and the picker reads its settings from
        // imagePicker.cameraConfig. Cancel and error are ignored.
        CameraIntentFactory.handleResult(new PickerCallback() {
            @Override
            public void startForResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onPicked(Uri imageUri) {
                handlePickedImage(imageUri);
            }

            @Override
            public void onCropped(Uri imageUri) {
                handlePickedImage(imageUri);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public ImageConfig getOptions() {
                return imagePicker.cameraConfig;
            }
        }, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 is the camera permission. Once granted, the camera is started with the
        // same arguments as showCameraChooser.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.startCamera(this, true, false, true, 400, 400, 1, 1);
            } else {
                ToastUtils.showToast(this, getString(R.string.confirm_permission));
            }
        }
        // Request code 11 works the same way for the gallery, with the same arguments as
        // showCameraChooser.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.startGallery(this, true, false, true, 400, 400, 1, 1);
            } else {
                ToastUtils.showToast(this, getString(R.string.confirm_permission));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Releases the picker factory's held state before the activity itself is torn down.
        CameraIntentFactory.release();
        super.onDestroy();
    }
}
