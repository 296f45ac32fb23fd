/*
 * Lets the user pick up to three tags for a video, either typed into a filtered text field or
 * tapped from a recommended list fetched for the type id passed in the intent. Tags passed in as a
 * comma-separated extra are restored through the same addTag path, so they obey the same limit and
 * empty-string check. Every accepted tag is kept in two places in step, the addedTags list and a
 * view in selectedTagsLayout, and removeTag undoes both. The result goes back as one comma-joined
 * string under ADDED_TAGS_EXTRA, either from the title's finish button or from choosing to save in
 * the exit dialog.
 */
package com.km.video.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.BaseActivity;
import com.km.video.api.VideoApi;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.TagTypeEntity;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.UploadStats;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 功能：添加视频标签
 */
public class AddVideoTagsActivity extends BaseActivity {
    public static final int REQUEST_CODE = 246;
    public static final String ADDED_TAGS_EXTRA = "added_tag_key";

    public static final String TYPE_ID_EXTRA = "type_id_key";
    public static final String TYPE_NAME_EXTRA = "type_name_key";

    private CommTitle titleBar;
    private TextView countView;
    private TagFlowLayout selectedTagsLayout, recTagsLayout;
    private EditText tagInput;
    private TextView confirmButton;

    /**
     * Recommended tag types from the server; replaced wholesale on each successful load and never
     * null after one, because a null list becomes an empty one.
     */
    private ArrayList<TagTypeEntity.TagTypeBean> tagTypes = new ArrayList<>();
    /**
     * Accepted tag strings in the order they were added; this is what returnResult joins and what
     * confirmExit checks for unsaved edits.
     */
    private ArrayList<String> addedTags = new ArrayList<>();
    private String typeId;
    private String typeName;
    private final int maxTags = 3;
    /**
     * Format string read from resources in initViews; updateTagCount fills it with the current
     * count and maxTags.
     */
    private String countFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_add_video_tags);
        // Views must be bound before readIntentExtras, because restoring passed-in tags goes
        // through addTag, which touches selectedTagsLayout, tagInput and countView.
        initViews();
        readIntentExtras();
        loadTagTypes();
    }

    /**
     * 读取传递过来的参数
     */
    private void readIntentExtras() {
        try {
            String tags = getIntent().getStringExtra(ADDED_TAGS_EXTRA);
            typeId = getIntent().getStringExtra(TYPE_ID_EXTRA);
            typeName = getIntent().getStringExtra(TYPE_NAME_EXTRA);
            if (!TextUtils.isEmpty(tags)) {
                // Each piece goes through addTag, so empty pieces are skipped and pieces past the
                // third show the limit toast instead; for example "a,,b" adds "a" and "b".
                String[] tagsArray = tags.split(",");
                for (String tag : tagsArray) {
                    addTag(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.add_video_tag_title_bar);
        countView = (TextView) findViewById(R.id.add_video_tags_count);
        selectedTagsLayout = (TagFlowLayout) findViewById(R.id.add_video_selected_tags);
        recTagsLayout = (TagFlowLayout) findViewById(R.id.add_video_rec_tags);
        tagInput = (EditText) findViewById(R.id.add_video_tags_edit);
        confirmButton = (TextView) findViewById(R.id.add_video_tags_edit_sure_btn);

        titleBar.setTitle("添加标签");
        titleBar.setBackImg(R.mipmap.ys_notification_turn_on_close);
        titleBar.setFinishTxt("确定");

        bindListeners();
        countFormat = getResources().getString(R.string.add_tags_count_tips);
    }

    /**
     * 处理事件
     */
    private void bindListeners() {
        //关闭
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
                hideKeyboard();
            }
        });
        //确定
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                hideKeyboard();
            }
        });
        //确定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTagInput();
            }
        });
        //软键盘回车事件
        tagInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both this listener and the editor-action listener below can fire for one Enter
                // press; the second call finds the field already cleared by addTag and adds
                // nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitTagInput();
                }
                return false;
            }
        });
        //软键盘回车事件
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so the keyboard is not closed or moved on by
                // the default handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitTagInput();
                }
                return true;
            }
        });

        // Runs on each insertion into the field: returning "" throws away the whole inserted text,
        // and returning null keeps it unchanged.
        InputFilter filter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            Pattern specialChars = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？←_←→_→]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                LogUtils.debug("gex", "source: " + source);
                Matcher specialMatcher = specialChars.matcher(source.toString());
                // The inserted text is rejected if it holds a match of either pattern anywhere or
                // is exactly one space; a space typed as part of longer pasted text passes this
                // check.
                if (emoji.matcher(source).find() || specialMatcher.find() || source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };

        tagInput.setFilters(new InputFilter[]{filter});
    }

    /**
     * 关闭软件盘
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only asks to hide the keyboard when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
        }
    }

    /**
     * 返回结果
     */
    private void returnResult(){
        // 返回添加的标签
        StringBuffer stringBuffer = new StringBuffer();
        // Joins the tags with commas and no trailing separator: ["a","b"] becomes "a,b", and an
        // empty list becomes an empty string.
        for (int i = 0; i < addedTags.size(); i++) {
            stringBuffer.append(addedTags.get(i));
            if (i < addedTags.size() - 1) {
                stringBuffer.append(",");
            }
        }
        Intent intent = new Intent();
        intent.putExtra(ADDED_TAGS_EXTRA, stringBuffer.toString());
        // The result code passed here is REQUEST_CODE, so the caller has to compare against that
        // value rather than a standard result code.
        setResult(REQUEST_CODE, intent);
        finish();
    }

    /**
     * 提交输入内容
     */
    private void submitTagInput() {
        String tag = tagInput.getText().toString();
        if (!TextUtils.isEmpty(tag)) {
            addTag(tag);
        }
    }

    /**
     * 获取视频的标签列表
     */
    private void loadTagTypes() {
        VideoApi.getTag(typeId, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int code, Object response) {
                try {
                    // The response is expected to be a JSON string; a parse failure or wrong type
                    // is caught below and leaves the recommended list as it was.
                    TagTypeEntity tagsEntity = (TagTypeEntity) DataEntity.getEntity((String) response, TagTypeEntity.class);
                    if (tagsEntity != null) {
                        tagTypes = (ArrayList<TagTypeEntity.TagTypeBean>) tagsEntity.getList();
                        if (tagTypes == null) {
                            tagTypes = new ArrayList<>();
                        }
                        showRecTags();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception error) {
            }
        });
    }

    /**
     * 展示推荐的标签
     */
    private void showRecTags() {
        recTagsLayout.removeAllViews();
        for (int i = 0; i < tagTypes.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.ys_add_tag_item_layout, null);
            final TextView title = (TextView) view.findViewById(R.id.add_tags_item_title);
            TextView deleteBtn = (TextView) view.findViewById(R.id.add_tags_item_delete);
            deleteBtn.setVisibility(View.GONE);
            title.setText(tagTypes.get(i).getTitle());
            recTagsLayout.addView(view);
            // The view's tag holds its index in tagTypes so the click handler can report the
            // position to the statistics call.
            title.setTag(i);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a recommendation adds its text like a typed tag, so the same limit
                    // applies and the same title can be added more than once.
                    addTag(title.getText().toString());
                    UploadStats.trackAddTagsClick(getApplicationContext(), typeName, title.getText().toString(),
                            (int) title.getTag());
                }
            });
        }
    }

    /**
     * 添加标签
     */
    private void addTag(final String str) {
        // The limit is checked against the number of child views in selectedTagsLayout, which
        // grows and shrinks together with addedTags.
        if (selectedTagsLayout.getChildCount() == maxTags) {
            ToastUtils.showToast(getApplicationContext(), "只能添加3个标签");
            return;
        }
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // The input is cleared only after both checks pass, so text that was refused because of
        // the limit stays in the field.
        tagInput.setText("");
        final View view = LayoutInflater.from(this).inflate(R.layout.ys_add_tag_item_layout, null);
        final TextView title = (TextView) view.findViewById(R.id.add_tags_item_title);
        final TextView deleteBtn = (TextView) view.findViewById(R.id.add_tags_item_delete);
        title.setText(str);
        addedTags.add(str);
        deleteBtn.setVisibility(View.VISIBLE);
        title.setSelected(true);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag and its delete button both remove the tag; str is captured so the
                // matching string is removed from addedTags.
                removeTag(view, str);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTag(view, str);
            }
        });
        selectedTagsLayout.addView(view);
        updateTagCount();
    }

    /**
     * 删除标签
     */
    private void removeTag(View tagView, String str) {
        selectedTagsLayout.removeView(tagView);
        // List.remove(Object) drops the first equal string, so with duplicate tags the list still
        // loses exactly one entry for the one view removed.
        addedTags.remove(str);
        updateTagCount();
        UploadStats.trackDeleteTagsClick(getApplicationContext(), typeName, str);
    }

    /**
     * 更新标签数量
     */
    private void updateTagCount() {
        String countText = String.format(countFormat, selectedTagsLayout.getChildCount(), maxTags);
        // Rendered through Html.fromHtml so any markup in the resource string is shown as styling
        // and not as text.
        countView.setText(Html.fromHtml(countText));
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * 退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back event, ignoring repeats while the key is held; the exit
        // decision is left to confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
        }
        return false;
    }

    /**
     * 退出页面的提示
     */
    private void confirmExit(){
        // With no tags there is nothing to save, so the page closes without setting a result.
        if (addedTags.size() == 0) {
            finish();
        } else {
            new WarningDialog(this).setContent("保存此次编辑？").setLeftText("保存").setRightText("不保存")
                    .setListener(new WarningDialog.WarningListener() {
                        @Override
                        public void onCancel() {
                            // The left button, labelled to save, is wired to onCancel and returns
                            // the tags; the right button only closes the page.
                            returnResult();
                        }
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    }).show();
        }
    }
}
