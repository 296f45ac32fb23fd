/*
 * Collects a written feedback message, an optional contact and up to three picked images, then
 * uploads them as one multipart request and returns the saved entry to the caller. Tapping an
 * empty slot opens the CameraHelper chooser. Its results come back through onActivityResult and go
 * to addImage, and are kept in selectedImages, whose size decides which slot views show. The
 * delete buttons redraw later images into earlier slots before removing from the list, so slot
 * order stays matched to list order. On a 200 status the activity sets result code 11 with a
 * FeedbackEntity under "data" and finishes.
 */
package com.km.video.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.constants.AppConstants;
import com.km.video.entity.FeedbackData;
import com.km.video.entity.FeedbackEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.CacheManager;
import com.km.video.helper.CameraHelper;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.image.CameraIntentFactory;
import com.km.video.image.ImageConfig;
import com.km.video.image.PickerCallback;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 填写反馈页面
 */

public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * In each slot, the picture layout is the tap target for adding an image and the finish layout
     * shows a picked one. addImage and the delete cases flip them so that with n images, slots 1
     * to n show finish layouts and slot n+1 shows its picture layout.
     */
    private RelativeLayout pictureOneLayout;
    private RelativeLayout pictureTwoLayout;
    private RelativeLayout pictureThreeLayout;
    private RelativeLayout finishOneLayout;
    private RelativeLayout finishTwoLayout;
    private RelativeLayout finishThreeLayout;

    /**
     * Image views that Glide fills for slots one to three; the delete cases reload them so that
     * each shows the list entry at its index.
     */
    private ImageView pictureOneView;
    private ImageView pictureTwoView;
    private ImageView pictureThreeView;

    /**
     * Delete buttons for each slot; each removes the list entry at its own slot index.
     */
    private ImageView deleteOneView;
    private ImageView deleteTwoView;
    private ImageView deleteThreeView;

    private EditText contentEdit;
    private EditText contactEdit;

    private CommTitle titleBar;

    /**
     * Created once in onCreate. Its cameraConfig is handed back to CameraIntentFactory in
     * onActivityResult, and the permission results restart its camera or gallery flow.
     */
    private CameraHelper picker;

    /**
     * Picked image URIs in slot order, with index 0 as slot one. Its size is the only record of
     * how many slots are filled, and its file paths become the upload parts.
     */
    private List<Uri> selectedImages = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_leave_message);
        // The picker must exist before any click can reach onClick or any result can reach
        // onActivityResult.
        picker = new CameraHelper();
        initViews();
        bindListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        pictureOneLayout = findViewById(R.id.leave_message_picture_one_rl);
        pictureTwoLayout = findViewById(R.id.leave_message_picture_two_rl);
        pictureThreeLayout = findViewById(R.id.leave_message_picture_three_rl);

        finishOneLayout = findViewById(R.id.leave_message_finish_one_rl);
        finishTwoLayout = findViewById(R.id.leave_message_finish_two_rl);
        finishThreeLayout = findViewById(R.id.leave_message_finish_three_rl);

        pictureOneView = findViewById(R.id.leave_message_picture_one_iv);
        pictureTwoView = findViewById(R.id.leave_message_picture_two_iv);
        pictureThreeView = findViewById(R.id.leave_message_picture_three_iv);

        deleteOneView = findViewById(R.id.leave_message_delete_one_iv);
        deleteTwoView = findViewById(R.id.leave_message_delete_two_iv);
        deleteThreeView = findViewById(R.id.leave_message_delete_three_iv);

        contentEdit = findViewById(R.id.leave_message_et);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.log(hasFocus + "");
            }
        });
        contactEdit = findViewById(R.id.leave_message_contact_et);
        // The contact field's selected state follows its focus: it is set when focus is gained and
        // cleared when focus is lost.
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactEdit.setSelected(true);
                } else {
                    contactEdit.setSelected(false);
                }
            }
        });

        titleBar = findViewById(R.id.leave_message_title);
        titleBar.setTitle("填写反馈");
        // The title bar's back and submit buttons both route to onClick, under the ids
        // comm_title_back and comm_title_finish.
        titleBar.getBackBtn().setOnClickListener(this);
        titleBar.getmFinish().setOnClickListener(this);
        titleBar.setFinishTxt("提交");
    }

    private void bindListeners() {
        pictureOneLayout.setOnClickListener(this);
        pictureTwoLayout.setOnClickListener(this);
        pictureThreeLayout.setOnClickListener(this);

        deleteOneView.setOnClickListener(this);
        deleteTwoView.setOnClickListener(this);
        deleteThreeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_back: {
                finish();
                break;
            }
            case R.id.leave_message_picture_one_rl:
            case R.id.leave_message_picture_two_rl:
            case R.id.leave_message_picture_three_rl: {
                // Every empty slot opens the same chooser with the same arguments; addImage later
                // picks the slot for the result from the list size, not from the slot that was
                // tapped.
                picker.showCameraChooser(LeaveMessageActivity.this, true, false, false, 400, 600, 1, 1);
                break;
            }
            // Removing slot one redraws the entries at indexes 1 and 2 into slots one and two, and
            // the last filled slot goes back to an add target. Example with A, B and C: slot one
            // gets B, slot two gets C and slot three reverts; then A is removed, leaving [B, C].
            case R.id.leave_message_delete_one_iv: {
                if (selectedImages.size() == 3) {
                    finishThreeLayout.setVisibility(View.GONE);
                    pictureThreeLayout.setVisibility(View.VISIBLE);
                    GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureTwoView, selectedImages.get(2), R.mipmap.ys_default_circle);
                    GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureOneView, selectedImages.get(1), R.mipmap.ys_default_circle);
                } else if (selectedImages.size() == 2) {
                    finishTwoLayout.setVisibility(View.GONE);
                    pictureTwoLayout.setVisibility(View.VISIBLE);
                    pictureThreeLayout.setVisibility(View.GONE);
                    GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureOneView, selectedImages.get(1), R.mipmap.ys_default_circle);
                } else if (selectedImages.size() == 1) {
                    finishOneLayout.setVisibility(View.GONE);
                    pictureOneLayout.setVisibility(View.VISIBLE);
                    pictureTwoLayout.setVisibility(View.GONE);
                }
                // The removal comes after the redraw because the redraw reads the old indexes 1
                // and 2.
                selectedImages.remove(0);
                break;
            }
            // Removing slot two: with three images the third moves into slot two; with two, slot
            // two becomes the add target and slot three hides. Slot one is never touched.
            case R.id.leave_message_delete_two_iv: {
                if (selectedImages.size() == 3) {
                    finishThreeLayout.setVisibility(View.GONE);
                    pictureThreeLayout.setVisibility(View.VISIBLE);
                    GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureTwoView, selectedImages.get(2), R.mipmap.ys_default_circle);
                } else if (selectedImages.size() == 2) {
                    finishTwoLayout.setVisibility(View.GONE);
                    pictureTwoLayout.setVisibility(View.VISIBLE);
                    pictureThreeLayout.setVisibility(View.GONE);
                }
                selectedImages.remove(1);
                break;
            }
            case R.id.leave_message_delete_three_iv: {
                // Slot three's delete button only shows when slot three is filled, so index 2
                // exists and no earlier image has to move.
                finishThreeLayout.setVisibility(View.GONE);
                pictureThreeLayout.setVisibility(View.VISIBLE);
                selectedImages.remove(2);
                break;
            }
            case R.id.comm_title_finish: {
                // The text is trimmed so that a message of only spaces counts as empty and stops
                // the submit before any request is built.
                final String content = contentEdit.getText().toString().trim();
                if (StringUtils.isEmptySequence(content)) {
                    ToastUtils.showToast(LeaveMessageActivity.this, "请填写具体反馈");
                    break;
                }
                // The same formatted time is sent to the server and copied into the returned
                // entity, so both agree to the minute.
                final String time = TimeFormatter.formatMillis(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm");
                String contact = contactEdit.getText().toString().trim();
                final RequestParams request = ApiRequests.createBaseRequest();
                request.setUrl("https://feedback.example/app/index.php");
                request.addParam("ctl", "memFeedback");
                request.addParam("act", "saveMemFeedback");
                // Mobile data is tested before Wi-Fi; with neither, the network field is sent as
                // an empty string rather than left out.
                if (NetworkUtils.isMobileNetwork(LeaveMessageActivity.this)) {
                    //3G
                    request.addParam("network", "3g");
                } else if (NetworkUtils.isWifi(LeaveMessageActivity.this)) {
                    //WIFI
                    request.addParam("network", "wifi");
                } else {
                    request.addParam("network", "");
                }
                request.addParam("mobileid", DeviceInfo.getDeviceId2(this));
                request.addParam("operator", NetworkUtils.getOperatorName(LeaveMessageActivity.this));
                request.addParam("sys", Build.VERSION.RELEASE);
                request.addParam("brand", Build.BRAND);
                // If the package lookup fails, the stack trace is printed and the ver field is
                // left out of the request.
                try {
                    request.addParam("ver", this.getPackageManager().getPackageInfo("com.km.video", 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                request.addParam("model", Build.MODEL);
                request.addParam("api_ver", "v2.5");
                request.addParam("time", time);
                request.addParam("content", content);
                // The contact field is sent only when the user typed something.
                if (!(StringUtils.isEmptySequence(contact))) {
                    request.addParam("contact", contact);
                }
                // Each picked URI becomes a File built from its path, in slot order; with no
                // images the list is empty and the request carries only fields.
                LinkedList<File> files = new LinkedList<>();
                for (Uri uri : selectedImages) {
                    files.add(new File(uri.getPath()));
                }
                // The bearer value is built from the stored token, read at the moment of submit.
                request.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + AppPrefs.getToken(LeaveMessageActivity.this));
                // uploadFiles returns before the reply arrives; the loading indicator shown below
                // is dismissed in both callbacks.
                OkHttpHelper.uploadFiles(request, FeedbackData.class, files, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statuCode, Object result) {
                        // A null response leaves the page open and only hides the loading
                        // indicator.
                        FeedbackData response = (FeedbackData) result;
                        if (response != null) {
                            if (200 == response.status) {
                                FeedbackEntity entity = new FeedbackEntity();
                                UserInfoEntity userInfoEntity = null;
                                // The avatar comes from the session only when the user is logged
                                // in; otherwise, or when no user info is returned, it is an empty
                                // string.
                                if (UserSessionHelper.isLoggedIn(LeaveMessageActivity.this)) {
                                    userInfoEntity = UserSessionHelper.getUserInfo(LeaveMessageActivity.this);
                                }
                                entity.avatar = userInfoEntity == null ? "" : userInfoEntity.avatar;

                                entity.isUser = 1;
                                entity.content = content;
                                // The image addresses come from the server reply, not from the
                                // local files, so the caller gets what the server stored.
                                entity.images = response.info.getImages();
                                entity.time = time;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", entity);
                                intent.putExtras(bundle);
                                // The caller reads result code 11 and the entity under the key
                                // data. The click event is still sent after finish because finish
                                // does not stop the current method.
                                setResult(11, intent);
                                finish();// 结束当前的Activity的执行
                                EventTracker.clickEvent().setEvent(getString(R.string.km_statisc_suggest_commit_click)).send();
                            } else {
                                // Any other status keeps the form as it is, and shows the server's
                                // notice when there is one.
                                if (response.notice != null) {
                                    ToastUtils.showToast(LeaveMessageActivity.this, response.notice);
                                }
                            }
                        }
                        UserSessionHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception excepton) {
                        ToastUtils.showToast(LeaveMessageActivity.this, "提交失败");
                        UserSessionHelper.dismissLoading();
                    }
                });
                // The indicator is shown after the request is queued; each callback path ends with
                // dismissLoading.
                UserSessionHelper.showLoading(this, "提交中...");
                break;
            }
        }
    }

    private void addImage(Uri uri) {
        // Files over 30 * 1024 * 1024 = 31,457,280 bytes are refused with a toast and never enter
        // the list.
        if (CacheManager.fileSize(new File(uri.getPath())) > 30 * 1024 * 1024) {
            ToastUtils.showToast(LeaveMessageActivity.this, "图片太大，请重新上传");
        } else {
            // The list size before adding picks the slot. With 0, slot one is filled and slot
            // two's add target appears; with 1, slot two is filled and slot three's appears; with
            // 2, slot three is filled and no add target is left.
            if (selectedImages.size() == 0) {
                pictureOneLayout.setVisibility(View.GONE);
                pictureTwoLayout.setVisibility(View.VISIBLE);
                finishOneLayout.setVisibility(View.VISIBLE);
                GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureOneView, uri, R.mipmap.ys_default_circle);
            } else if (selectedImages.size() == 1) {
                pictureTwoLayout.setVisibility(View.GONE);
                pictureThreeLayout.setVisibility(View.VISIBLE);
                finishTwoLayout.setVisibility(View.VISIBLE);
                GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureTwoView, uri, R.mipmap.ys_default_circle);
            } else if (selectedImages.size() == 2) {
                pictureThreeLayout.setVisibility(View.GONE);
                finishThreeLayout.setVisibility(View.VISIBLE);
                GlideLoader.loadUriOrGif(LeaveMessageActivity.this, pictureThreeView, uri, R.mipmap.ys_default_circle);

            }
            // The image is added last, so the sizes tested above are the count before this image.
            selectedImages.add(uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraIntentFactory decides from the request and result codes what this result is.
        // Picked and cropped images both end in addImage, while cancel and error change nothing.
        CameraIntentFactory.handleResult(new PickerCallback() {
            @Override
            public void onPicked(Uri uri) {
                addImage(uri);
            }

            @Override
            public void onCropped(Uri uri) {
                addImage(uri);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String msg) {

            }

            // Lets the factory start a follow-up activity whose result comes back to this same
            // method.
            @Override
            public void startForResult(Intent intent, int i) {
                LeaveMessageActivity.this.startActivityForResult(intent, i);
            }

            @Override
            public ImageConfig getOptions() {
                // Hands back the config of the picker created in onCreate, so result handling uses
                // the same options the chooser was opened with.
                return picker.cameraConfig;
            }
        }, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 starts the camera once the first permission is granted; an empty result counts
        // as refused.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                picker.startCamera(LeaveMessageActivity.this, true, false, false, 400, 600, 1, 1);
            } else {
                ToastUtils.showToast(this, "请确认相关权限是否开启");
            }
        }
        if (requestCode == 11) {
            // The gallery needs storage, the second permission that CameraHelper requests.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                picker.startGallery(LeaveMessageActivity.this, true, false, false, 400, 600, 1, 1);
            } else {
                ToastUtils.showToast(this, "请确认相关权限是否开启");
            }
        }
        // The superclass still receives every result after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The factory is released before the superclass teardown runs.
        CameraIntentFactory.release();
        super.onDestroy();
    }
}
