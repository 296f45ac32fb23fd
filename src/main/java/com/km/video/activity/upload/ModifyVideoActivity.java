/*
 * Lets the user fill in a video's details before upload (cover, title, album, category, exact tag,
 * tags, brief and an original flag), then save it as a draft or release it to VideoUploadManager.
 * onCreate and onNewIntent both run loadVideoEntity, which takes the entity from the intent or
 * builds one from VideoFrameHelper's current video, and then showVideoInfo, which fills the views
 * from it. The videoEntity field is the shared state: pickers, the tags screen and the cover
 * screens write into it as choices arrive, and saveEntityFields copies the typed fields into it
 * just before a draft save or a release. After each change, updateReleaseButton reruns a silent
 * validation to enable or disable the release button. Both save paths post a FinishEvent and
 * finish, while other exits go through a confirmation dialog.
 */
package com.km.video.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.album2.AlbumPopup;
import com.km.video.album2.VideoTypePopup;
import com.km.video.upload.VideoUploadManager;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.TagTypeEntity;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.FinishEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.statistic.UploadStats;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.crop.VideoFrameHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ModifyVideoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes for the two cover screens. onActivityResult handles both the same way, reading
     * the cover path from the returned intent.
     */
    public static final int COVER_REQUEST_CODE = 345;
    public static final int COVER_VIDEO_REQUEST_CODE = 456;

    /**
     * Intent extra keys: an entity passed under ENTITY_KEY takes precedence, and the album keys
     * are read only when no entity was passed.
     */
    public static final String ENTITY_KEY = "key_entity";
    public static final String ALBUM_ID_KEY = "key_album_id";
    public static final String ALBUM_TITLE_KEY = "key_album_title";


    private UserInfoEntity userInfo;
    private View rootView;
    private ScrollView scrollView;
    private TextView briefLengthText;
    private EditText briefEdit;
    private LinearLayout accurateLayout;
    private TextView accurateText;
    private View belowAccurateView;
    private View belowTypeView;
    /**
     * The three popups are created lazily on first use and then reused. albumPicker is the
     * exception: it is reset to null when the user chooses to create a new album.
     */
    PopupWindow coverPopup;
    VideoTypePopup tagTypePicker;
    AlbumPopup albumPicker;

    private CommTitle titleBar;
    private TextView saveDraftText;
    private TextView releaseButton;
    private ImageView coverImage;
    private TextView chooseCoverText;
    private TextView originalSwitch;

    private EditText titleEdit;
    private TextView titleCountText;
    private TextView albumText;
    private TextView typeText;
    private LinearLayout tagsLayout;
    private TextView tagsText;
    /**
     * Upper bound enforced while typing in the title watcher and checked again in validateInput.
     * The lower bound there is 2.
     */
    private final int maxTitleLength = 15;

    private WarningDialog exitDialog;
    /**
     * Entity being edited; every save path reads from it and most UI actions write into it. It is
     * non-null once onCreate passes its early return.
     */
    private VideoUploadEntity videoEntity;
    /**
     * First-frame cover grabbed when the entity has no usable cover file. saveEntityFields writes
     * it to disk later, and the exit dialog recycles it.
     */
    private Bitmap coverBitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(
                this,
                R.layout.ys_activity_modifyvideo);



        // When there is no logged-in user, loadVideoEntity opens login and finishes before
        // assigning videoEntity. This null check then stops view binding for that case.
        loadVideoEntity();
        if (videoEntity == null) {
            return;
        }

        bindViews();
        bindListeners();

        showVideoInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so loadVideoEntity reads the new extras. Views and listeners
        // are already bound, so only the data is reloaded and redisplayed.
        setIntent(intent);

        loadVideoEntity();
        showVideoInfo();
    }

    private void loadVideoEntity() {
        // Runs first on every load. Without user info the screen cannot release
        // (userInfo.isCanUpload is read on release), so it redirects to login.
        userInfo = UserSessionHelper.getUserInfo(getApplicationContext());
        if(userInfo==null){
            //没有用户信息，直接跳去登录页
            Navigator.openLogin(ModifyVideoActivity.this);
            finish();
            return;
        }

        // When the intent has no extras at all, the entity loaded earlier is kept. When extras
        // exist but lack ENTITY_KEY, getParcelable yields null and a fresh entity is built below.
        if(getIntent().getExtras()!=null){
            videoEntity = getIntent().getExtras().getParcelable(ENTITY_KEY);
            if(videoEntity!=null){
                // Points the shared VideoFrameHelper at the passed entity's video, so later frame
                // grabs, file size and duration refer to this video.
                VideoFrameHelper.init();
                VideoFrameHelper.setDataSource(videoEntity.getVideo_url());
                VideoFrameHelper.setDirty(videoEntity.isCroped());
            }
        }
        // No entity was passed, so a new one is built from whatever video VideoFrameHelper
        // currently holds, plus its cropped flag. Album id and title are copied only when they are
        // non-empty.
        if(videoEntity==null){
            videoEntity = new VideoUploadEntity();
            videoEntity.setVideo_url(VideoFrameHelper.videoPath);
            String albumId = getIntent().getStringExtra(ALBUM_ID_KEY);
            String albumTitle = getIntent().getStringExtra(ALBUM_TITLE_KEY);
            if(!TextUtils.isEmpty(albumId))
                videoEntity.setAblumId(albumId);
            if(!TextUtils.isEmpty(albumTitle))
                videoEntity.setAblum(albumTitle);
            videoEntity.setCroped(VideoFrameHelper.dirty);
        }
    }

    private void bindViews(){
        titleBar = (CommTitle) findViewById(R.id.motify_video_toplay);
        saveDraftText = (TextView) findViewById(R.id.modify_save_to_draft);
        releaseButton = (TextView) findViewById(R.id.modify_release_btn);
        coverImage = (ImageView) findViewById(R.id.modify_video_cover);
        chooseCoverText = (TextView) findViewById(R.id.modify_choose_cover);
        titleEdit = (EditText) findViewById(R.id.modify_title_edit);
        titleCountText = (TextView) findViewById(R.id.modify_title_count);
        albumText = (TextView) findViewById(R.id.modify_ablum_text);
        typeText = (TextView) findViewById(R.id.modify_ablum_type_text);
        tagsLayout = (LinearLayout) findViewById(R.id.modify_tags_lay);
        tagsText = (TextView) findViewById(R.id.modify_tags_text);
        originalSwitch = (TextView) findViewById(R.id.modify_original_switch);
        // Clears both title-bar texts. The finish text is still used later as the statistics label
        // when that button is tapped.
        titleBar.setTitle("");
        titleBar.setFinishTxt("");
        accurateLayout = (LinearLayout) findViewById(R.id.modify_video_accurate_lay);
        accurateText = (TextView) findViewById(R.id.modify_video_accurate_text);
        belowTypeView = findViewById(R.id.modify_below_type_view);
        belowAccurateView = findViewById(R.id.modify_below_accurate_view);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        briefLengthText = (TextView)findViewById(R.id.tv_brief_length);
        briefEdit = (EditText)findViewById(R.id.et_brief);
        // On finger-up in the brief field, the scroll view is scrolled down 350 ms later so the
        // lower part of the form comes into view. Returning false lets the EditText still handle
        // the touch and take focus.
        briefEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:
                       new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               scrollView.smoothScrollBy(0, 1000);
                           }
                       },350);

                        break;
                }
                return false;
            }
        });


        // On API 23 and newer, the root is shifted up by the status bar height so the layout draws
        // under the status bar. The cast requires the root's parent to be a FrameLayout.
        if(ImmersiveUtils.isApiAtLeast23()){
            rootView=findViewById(R.id.root);
            FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.topMargin=-ImmersiveUtils.getStatusBarHeight(this);
            rootView.setLayoutParams(params);
        }
    }

    private void showVideoInfo(){
        // redo means "take a frame from the video as the cover". It stays true when no cover path
        // is set, and becomes true when a path is set but the file is gone. For example, a draft
        // whose cover file was deleted shows a toast and falls back to a frame.
        boolean redo = true;

        if(!TextUtils.isEmpty(videoEntity.getPic())){
            redo = !new File(videoEntity.getPic()).exists();
            if(redo) {
                ToastUtils.showToast(getApplicationContext(), "封面文件丢失，自动获取视频第一帧封面");
            }
        }
        if(redo){
            try{
                if(!TextUtils.isEmpty(videoEntity.getVideo_url())){
                    // Re-points VideoFrameHelper at this entity's video before grabbing the frame,
                    // because onNewIntent may have brought a different entity. Any failure is only
                    // logged and the cover view is left as it was.
                    VideoFrameHelper.init();
                    VideoFrameHelper.setDataSource(videoEntity.getVideo_url());
                    VideoFrameHelper.setDirty(videoEntity.isCroped());
                    coverBitmap = VideoFrameHelper.getFrameAt(1000L);
                    if(coverBitmap != null)
                        coverImage.setImageBitmap(coverBitmap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            coverImage.setImageURI(Uri.parse(videoEntity.getPic()));
        }
        if(!TextUtils.isEmpty(videoEntity.getTitle())){
            titleEdit.setText(videoEntity.getTitle());
        }

        if(!TextUtils.isEmpty(videoEntity.getAblum())){
            albumText.setText(videoEntity.getAblum());
        }
        // Category, tags and exact tag each reveal the same four rows that start hidden. Having
        // any one of them set is enough to show the dependent sections.
        if(!TextUtils.isEmpty(videoEntity.getCategory())){
            typeText.setText(videoEntity.getCategory());
            tagsLayout.setVisibility(View.VISIBLE);
            accurateLayout.setVisibility(View.VISIBLE);

            belowAccurateView.setVisibility(View.VISIBLE);
            belowTypeView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(videoEntity.getVideo_tags())){
            tagsText.setText(videoEntity.getVideo_tags());
            tagsLayout.setVisibility(View.VISIBLE);
            accurateLayout.setVisibility(View.VISIBLE);
            belowAccurateView.setVisibility(View.VISIBLE);
            belowTypeView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(videoEntity.getExact_tag())){
            accurateText.setText(videoEntity.getExact_tag());
            tagsLayout.setVisibility(View.VISIBLE);
            accurateLayout.setVisibility(View.VISIBLE);
            belowAccurateView.setVisibility(View.VISIBLE);
            belowTypeView.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(videoEntity.getBrief())){
            briefEdit.setText(videoEntity.getBrief());
        }

        // Finishes by syncing the original switch and re-evaluating the release button, because
        // the text set above may already satisfy validation.
        originalSwitch.setSelected(videoEntity.isOriginalCreate());
        updateReleaseButton();
    }

    private void bindListeners(){
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // The title bar's finish button opens the specification page and logs its label text.
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSpecification(ModifyVideoActivity.this);
                UploadStats.trackModifyPages(getApplicationContext(),titleBar.getmFinish().getText().toString());
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Trims typing beyond the limit. With 15 characters present and one more typed, len is
            // 16 and the caret sits at 16, so delete(15, 16) removes the new character.
            // setTextKeepState then re-enters this watcher with len 15, which shows "15/15".
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                int sStart = titleEdit.getSelectionStart();
                int sEnd = titleEdit.getSelectionEnd();

                boolean incorrect = len>maxTitleLength;
                if(incorrect) {
                    // Assumes a collapsed caret just after the extra character. It removes from
                    // one before the selection start through the selection end.
                    editable.delete(sStart - 1, sEnd);
                    titleEdit.setTextKeepState(editable);
                }else{
                    titleCountText.setText(len + "/"+maxTitleLength);
                }
                // The counter is marked selected as a warning while the title has fewer than 2
                // characters, matching validateInput's minimum.
                titleCountText.setSelected(len < 2);

                updateReleaseButton();
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Only acts while the counter is not already flagged: gaining focus with fewer
                // than 2 characters flags it. An existing flag is left for the text watcher to
                // clear.
                if(!titleCountText.isSelected()){
                    if(b && titleEdit.getText().length() < 2){
                        titleCountText.setSelected(true);
                    }else{
                        titleCountText.setSelected(false);
                    }
                }
            }
        });

        // Under the InputFilter contract, returning an empty string drops the incoming text and
        // returning null accepts it unchanged.
        InputFilter inputFilter=new InputFilter() {
            Pattern pattern= Pattern.compile("",Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
            @Override
            public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher matcher=pattern.matcher(source);
                if(matcher.find()||source.equals(" ")||source.toString().contentEquals("\n")){
                    return "";
                }
                return null;
            }
        };

        titleEdit.setFilters(new InputFilter[]{inputFilter});

        briefEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only displays the brief's length against 150; nothing here trims the text.
                briefLengthText.setText(editable.toString().length() + "/" + "150");


            }
        });


        // All other tappable views route to this activity's onClick, which dispatches on view id.
        saveDraftText.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        chooseCoverText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        originalSwitch.setOnClickListener(this);
        tagsText.setOnClickListener(this);
        albumText.setOnClickListener(this);
        accurateText.setOnClickListener(this);
    }

    /**
     * Runs validation with messages off, so it neither toasts nor writes into videoEntity. It only
     * toggles whether release can be pressed.
     */
    private void updateReleaseButton(){
        if(validateInput(false)){
            releaseButton.setEnabled(true);
        }else{
            releaseButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.modify_choose_cover:{
                // Each picker case hides the keyboard first, so the popup is not laid out around
                // the soft keyboard.
                hideKeyboard();
                showCoverPopup();
                break;
            }
            case R.id.modify_ablum_text:{
                hideKeyboard();
                showAlbumPicker();
                break;
            }
            case R.id.modify_ablum_type_text:{
                hideKeyboard();
                // Level 1 lists categories with no parent id. Level 2, below, lists exact tags
                // under the currently chosen category id.
                showTypePicker(1, "");
                break;
            }
            case R.id.modify_video_accurate_text:{
                hideKeyboard();
                showTypePicker(2, videoEntity.getCategory_id());
                break;
            }
            case R.id.modify_tags_text:{
                hideKeyboard();
                // Opens the tags screen with the current tags and category. The result returns
                // under request code 246 and is handled in onActivityResult.
                Intent intent = new Intent(this, AddVideoTagsActivity.class);
                intent.putExtra("added_tag_key", tagsText.getText().toString());
                intent.putExtra("type_id_key", videoEntity.getCategory_id());
                intent.putExtra("type_name_key", videoEntity.getCategory());
                startActivityForResult(intent, 246);
                break;
            }
            case R.id.modify_original_switch:{
                hideKeyboard();
                // Flips the switch's visual state and mirrors it into the entity right away. The
                // statistics event is logged only when the switch turns on.
                originalSwitch.setSelected(!originalSwitch.isSelected());
                videoEntity.setOriginal(originalSwitch.isSelected());

                if(originalSwitch.isSelected()){
                    UploadStats.trackModifyPages(getApplicationContext(),"");
                }
                break;
            }
            case R.id.modify_save_to_draft: {
                //保存草稿，并跳图库
                saveDraft();
                EventBus.getDefault().post(new FinishEvent(CropVideoActivity.class.getSimpleName()));
                finish();
                UploadStats.trackModifyPages(getApplicationContext(),saveDraftText.getText().toString());
                break;
            }
            case R.id.modify_release_btn:{
                // With messages on, a passing validation has already copied the form into
                // videoEntity and generated a cover file if none existed. The checks below
                // therefore see the final cover path.
                if(validateInput(true)){
                    // Without a network the tap is ignored silently, and the entity keeps the
                    // fields just written.
                    if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        return;
                    }
                    if(userInfo.isCanUpload()){

                        // The cover path can still be empty here if saveEntityFields could not get
                        // or save a frame.
                        if(TextUtils.isEmpty(videoEntity.getPic())){
                            ToastUtils.showToast(getApplicationContext(), "请设置视频封面!");
                            break;
                        }
                        if(!new File(videoEntity.getPic()).exists()){
                            ToastUtils.showToast(getApplicationContext(), "封面文件不存在!");
                            break;
                        }
                        //发布，添加任务，跳图库
                        VideoUploadManager.getInstance().addTask(videoEntity);
                        Navigator.openAlbumProducts(ModifyVideoActivity.this,videoEntity.getAblum(),videoEntity.getAblumId());
                        EventBus.getDefault().post(new FinishEvent(CropVideoActivity.class.getSimpleName()));
                        finish();
                        UploadStats.trackModifyPages(getApplicationContext(),releaseButton.getText().toString());
                    } else {
                        // Users not allowed to upload are sent to the authorization page instead,
                        // and nothing is queued.
                        Navigator.openAuthInstructionGate(this);
                    }
                }
                break;
            }
        }
    }


    private void hideKeyboard(){
        InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
        if(m.isActive()){
            // The title field's window token identifies the whole window, so this hides the
            // keyboard whichever field has focus.
            m.hideSoftInputFromWindow(titleEdit.getWindowToken(),0);
        }
    }

    /**
     * Checks title, album, category, exact tag and tags in that order, returning false at the
     * first failure. When messaged is true, it shows a toast for that failure and, only after
     * every check passes, writes the fields into the entity.
     */
    private boolean validateInput(boolean messaged){
        String title = titleEdit.getText().toString();
        if(TextUtils.isEmpty(title)){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "");
            return false;
        }
        // Title length must be in 2..15. For example, "a" fails and "ab" passes.
        if(title.length()<2 || title.length()>maxTitleLength){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "视频标题过短");
            return false;
        }
        String album = albumText.getText().toString();
        if(TextUtils.isEmpty(album)){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "");
            return false;
        }
        String type = typeText.getText().toString();
        if(TextUtils.isEmpty(type)){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "");
            return false;
        }

        String exact = accurateText.getText().toString();
        if(TextUtils.isEmpty(exact)){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "");
            return false;
        }

        String tags = tagsText.getText().toString();
        if(TextUtils.isEmpty(tags)){
            if(messaged)
                ToastUtils.showToast(getApplicationContext(), "");
            return false;
        }

        if(messaged){
            // The exact tag is not passed because the type picker already stored it on the entity.
            saveEntityFields(title, album, type, tags);
        }

        return true;
    }

    private void saveEntityFields(String title, String album, String type, String tags){
        videoEntity.setTitle(title);
        videoEntity.setAblum(album);
        videoEntity.setCategory(type);
        videoEntity.setVideo_tags(tags);
        // Size and duration come from VideoFrameHelper's current data source, so that helper must
        // point at this entity's video.
        videoEntity.setVideo_size(VideoFrameHelper.getFileSize());
        videoEntity.setOriginal(originalSwitch.isSelected());
        videoEntity.setDuration(VideoFrameHelper.getDuration() / 1000L);

        // The brief is stored only when StringUtils does not report it as empty, so an existing
        // brief is not overwritten by empty input.
        if(!StringUtils.isEmptySequence(briefEdit.getText().toString())){
            videoEntity.setBrief(briefEdit.getText().toString());
        }

        String cover = videoEntity.getPic();
        File file = new File(cover);
        // When there is no cover file, the in-memory frame (or a freshly grabbed one) is saved via
        // saveCover and its path is stored. If neither yields a bitmap, the path becomes empty,
        // which the release check rejects.
        if(TextUtils.isEmpty(cover) || !file.exists()){
            String coverPath = "";
            if(coverBitmap != null){
                coverPath = VideoFrameHelper.saveCover(coverBitmap);
            }else{
                coverBitmap = VideoFrameHelper.getFrameAt(1000L);
                if(coverBitmap != null){
                    coverPath = VideoFrameHelper.saveCover(coverBitmap);
                }
            }
            videoEntity.setPic(coverPath);
        }

    }

    private void saveDraft(){
        // Uses the raw view texts with no validation, so a draft can hold an incomplete title,
        // album, category or tags.
        saveEntityFields(titleEdit.getText().toString(),
                albumText.getText().toString(),
                typeText.getText().toString(),
                tagsText.getText().toString());

        // Hands the entity to the upload manager through retryTask, then opens the album's product
        // page for the entity's album.
        VideoUploadManager.getInstance().retryTask(videoEntity);

        Navigator.openAlbumProducts(ModifyVideoActivity.this,videoEntity.getAblum(),videoEntity.getAblumId());
    }


    private void confirmExit(){
        // Built once and reused. Confirming closes the screen and recycles the cover bitmap unless
        // it was already recycled. Cancelling does nothing here.
        if(exitDialog==null){
            exitDialog = new WarningDialog(this);
            exitDialog.setContent("确定退出发布视频?")
                    .setLeftText("")
                    .setRightText("")
                    .setListener(new WarningDialog.WarningListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            finish();
                            if(coverBitmap != null && !coverBitmap.isRecycled()) {
                                coverBitmap.recycle();
                            }
                        }
                    });
        }
        exitDialog.show();
    }

    private void showCoverPopup() {
        // Built once as a full-screen, focusable popup with a transparent background. Clipping is
        // disabled and the layout flags are full-screen so it can also cover the status bar area.
        if(coverPopup==null){
            coverPopup=new PopupWindow(this);
            View contentview= LayoutInflater.from(this).inflate(R.layout.ys_choose_cover_select_popwindow,null);
            coverPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            coverPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            coverPopup.setContentView(contentview);
            coverPopup.setAnimationStyle(R.style.PopupFadeAnimation);
            coverPopup.setFocusable(true);
            coverPopup.setOutsideTouchable(true);
            coverPopup.update();
            ColorDrawable colorDrawable=new ColorDrawable(0);
            coverPopup.setBackgroundDrawable(colorDrawable);
            coverPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            coverPopup.setClippingEnabled(false);
            contentview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            final TextView choose_from_local= (TextView) contentview.findViewById(R.id.choose_from_local);
            final TextView choose_from_video= (TextView) contentview.findViewById(R.id.choose_from_video);
            final TextView choose_cancle= (TextView) contentview.findViewById(R.id.choose_cancle);

            choose_from_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickThrottle drops rapid repeat taps so the cover screen is not started
                    // twice.
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    // Picking a local image and picking a frame from the video start different
                    // screens with different request codes. The popup is dismissed after starting
                    // the screen.
                    Intent intent = new Intent(ModifyVideoActivity.this, CropVideoCoverActivity.class);
                    startActivityForResult(intent, COVER_REQUEST_CODE);
                    coverPopup.dismiss();
                    UploadStats.trackModifyPages(getApplicationContext(), chooseCoverText.getText().toString() + "" + choose_from_local.getText().toString());
                }
            });
            choose_from_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    Intent intent = new Intent(ModifyVideoActivity.this, ModifyVideoCoverActivity.class);
                    startActivityForResult(intent, COVER_VIDEO_REQUEST_CODE);
                    coverPopup.dismiss();
                    UploadStats.trackModifyPages(getApplicationContext(), chooseCoverText.getText().toString() + "" + choose_from_video.getText().toString());
                }
            });

            choose_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coverPopup.dismiss();
                }
            });
            // Tapping the dimmed backdrop, like the cancel button, just closes the popup.
            contentview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coverPopup.dismiss();
                }
            });
        }
        coverPopup.showAtLocation(titleBar, Gravity.NO_GRAVITY,0,0);
    }

    private void showTypePicker(int type, String typeId){
        // The popup and its listener are built once. setSource and refresh run on every call
        // because the same popup serves both level 1 and level 2.
        if(tagTypePicker == null){
            tagTypePicker = new VideoTypePopup(this);
            tagTypePicker.setTabIndex(1);
            tagTypePicker.setOnTypeSelectedListener(new VideoTypePopup.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(int type, TagTypeEntity.TagTypeBean bean) {
                    // Choosing a category reveals the dependent rows and clears the exact tag text
                    // and ids, since the old exact tag belonged to the previous category.
                    if(type == 1){
                        tagsLayout.setVisibility(View.VISIBLE);
                        accurateLayout.setVisibility(View.VISIBLE);
                        belowAccurateView.setVisibility(View.VISIBLE);
                        belowTypeView.setVisibility(View.VISIBLE);
                        typeText.setText(bean.getTitle());
                        videoEntity.setCategory_id(bean.getId());
                        videoEntity.setCategory(bean.getTitle());
                        accurateText.setText("");
                        videoEntity.setExact_tag_id("");
                        videoEntity.setExact_tag("");
                        updateReleaseButton();
                        UploadStats.trackModifyTypeClick(ModifyVideoActivity.this.getApplicationContext(),bean.getTitle());
                    }else if(type == 2){
                        accurateText.setText(bean.getTitle());
                        videoEntity.setExact_tag_id(bean.getId());
                        videoEntity.setExact_tag(bean.getTitle());
                        updateReleaseButton();
                    }
                }
            });
        }
        tagTypePicker.setSource(type, typeId);
        tagTypePicker.refresh();
        tagTypePicker.showAtLocation(titleBar, Gravity.NO_GRAVITY,0,0);
    }

    private void showAlbumPicker(){
        if(albumPicker == null){
            albumPicker = new AlbumPopup(this);
            albumPicker.setListener(new AlbumPopup.AlbumSelectListener() {
                @Override
                public void onAlbumSelected(AlbumEntity entity) {
                    // The album title, id and is_def flag are all copied into the entity, so draft
                    // and release use the picked album.
                    albumText.setText(entity.title);
                    videoEntity.setAblum(entity.title);
                    videoEntity.setAblumId(entity.id);
                    videoEntity.setAblumType(entity.is_def);
                    updateReleaseButton();
                    UploadStats.trackModifyPages(getApplicationContext(),""+entity.title);
                }

                @Override
                public void onCreateAlbum() {
                    Navigator.openCreateAlbum(ModifyVideoActivity.this);
                    // Dropping the reference makes the next showAlbumPicker build a fresh popup
                    // rather than reuse this one.
                    albumPicker = null;
                }
            });
        }
        albumPicker.showAtLocation(titleBar, Gravity.NO_GRAVITY,0,0);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title-bar back button and asks for
        // confirmation.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            confirmExit();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data intent are ignored, and resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                case 246: {
                    // Request code 246 comes from the tags click in onClick; the returned tag text
                    // replaces the tags row and may enable release.
                    String tag_content = data.getStringExtra("added_tag_key");
                    tagsText.setText(tag_content);
                    updateReleaseButton();
                    break;
                }
                case COVER_REQUEST_CODE:
                case COVER_VIDEO_REQUEST_CODE: {
                    // An empty returned path leaves the entity's cover unchanged, although the
                    // scale type is still switched to fit-center.
                    coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    String coverpath = data.getStringExtra("video_cover_bg");
                    if(!TextUtils.isEmpty(coverpath)){
                        videoEntity.setPic(coverpath);
                        coverImage.setImageURI(Uri.parse(coverpath));
                    }
                    break;
                }
            }
        }
    }
}
