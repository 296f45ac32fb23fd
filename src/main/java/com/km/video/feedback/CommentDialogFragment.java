/*
 * Presents a frameless dialog where the user writes a comment on a video or a reply to a comment,
 * mixing typed text with emoticons from a pager or from five quick-pick slots. Callers configure
 * it through the chained setters before it is shown. When the view is created, bindViews reads
 * those fields, wires the listeners and opens either on the soft keyboard or on the emoticon
 * panel. Sending builds a PopComentObj from the configured ids and the filtered input, submits it
 * through ReplyHelper and reports the outcome to the CommentDialogListener. After a successful
 * send, the quick-pick slots stored in EmoticonDao are rewritten so the emoticons just used move
 * to the front.
 */
package com.km.video.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.db2.EmoticonDao;
import com.km.video.entity.CommentResponseEntity;
import com.km.video.entity.DataEntity;
import com.km.video.entity.PopComentObj;
import com.km.video.detail.ReplyHelper;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.KeyboardUtil;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.emoticon.Emoticon;
import com.km.video.widget.emoticon.EmoticonClickListener;
import com.km.video.widget.emoticon.EmoticonEditText;
import com.km.video.widget.emoticon.EmoticonPager;
import com.km.video.widget.emoticon.EmoticonTextView;
import com.km.video.widget.emoticon.KeyboardBuilder;
import com.km.video.widget.emoticon.KeyboardCallback;
import com.km.video.widget.emoticon.SoftKeyboardActions;
import com.km.video.widget.emoticon.SoftKeyboardHelper;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 评论Fragment
 */
public class CommentDialogFragment extends DialogFragment implements View.OnClickListener, KeyboardCallback,
                                                                     EmoticonClickListener {
    /**
     * actionType selects comment versus reply: it sets the input hint, is copied into each built
     * PopComentObj, and decides whether failure toasts carry text and whether a success statistic
     * is recorded.
     */
    public static final int TYPE_COMMENT = 1; //评论
    public static final int TYPE_REPLY = 2;   //回复
    private int actionType = TYPE_COMMENT;

    /**
     * inputMode is read once in setupEmoticon, so it must be set before the view is created;
     * MODE_EDIT opens with the keyboard, MODE_EMOTICON with the emoticon panel.
     */
    public static final int MODE_EDIT = 1;
    public static final int MODE_EMOTICON = 2;
    private int inputMode = MODE_EDIT;

    /**
     * Captured in onAttach and used for the DAO, toasts and keyboard helpers; setupEmoticon casts
     * it to FragmentActivity to build the keyboard helper.
     */
    private Context context;
    /**
     * Read only in bindViews; when false the dialog window gets FLAG_FORCE_NOT_FULLSCREEN.
     */
    private boolean fullScreen = true;//默认全屏

    /**
     * Request fields filled by setVid, setCommentInfo or setReplyInfo and copied as they are into
     * each PopComentObj by buildComment.
     */
    private String vid;
    private String commentId;
    private String replyId;
    private String replyUid;
    private String replyUName;
    /**
     * Target of the post: the comment id when replying to a comment, the reply id when replying to
     * a reply.
     */
    private String toContentId;

    private EmoticonEditText commentEdit;
    private TextView sendView;

    private RelativeLayout loadingView;
    private CommentDialogListener listener;


    /**
     * Five fallback quick-pick emoticons, written to EmoticonDao and shown when the DAO returns no
     * stored set.
     */
    public static final String DEFAULT_TEXT_1 = Emoticon.codePointToString(0xF0003);
    public static final String DEFAULT_TEXT_2 = Emoticon.codePointToString(0xF0002);
    public static final String DEFAULT_TEXT_3 = Emoticon.codePointToString(0xF0005);
    public static final String DEFAULT_TEXT_4 = Emoticon.codePointToString(0xF0009);
    public static final String DEFAULT_TEXT_5 = Emoticon.codePointToString(0xF0004);
    private EmoticonTextView emoteText1;
    private EmoticonTextView emoteText2;
    private EmoticonTextView emoteText3;
    private EmoticonTextView emoteText4;
    private EmoticonTextView emoteText5;
    private EmoticonPager emoticonPager;
    private View commentLayout;
    private ImageView emoticonIcon;
    private ImageView keyboardIcon;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame so the custom style and layout define the
        // window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.comment_dialog_fragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ys_dialog_comment_view, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views can only be looked up once getView() is non-null, so all binding happens here
        // rather than in onCreateView.
        bindViews();
    }

    /**
     * Order matters: the quick texts are filled before their slots get listeners, and setListeners
     * runs before setupEmoticon because the edit-mode path calls commentEdit.callOnClick(), which
     * needs the click listener already set.
     */
    private void bindViews() {
        emoteText1 = (EmoticonTextView) getView().findViewById(R.id.emote_tv1);
        emoteText2 = (EmoticonTextView) getView().findViewById(R.id.emote_tv2);
        emoteText3 = (EmoticonTextView) getView().findViewById(R.id.emote_tv3);
        emoteText4 = (EmoticonTextView) getView().findViewById(R.id.emote_tv4);
        emoteText5 = (EmoticonTextView) getView().findViewById(R.id.emote_tv5);

        emoticonPager = (EmoticonPager) this.getView().findViewById(R.id.emoticon_pager);
        // The pager hosts child fragments, so it is given this dialog's child fragment manager.
        emoticonPager.setFragmentManager(getChildFragmentManager());

        commentLayout = getView().findViewById(R.id.comment_lyt);
        commentEdit = (EmoticonEditText) getView().findViewById(R.id.ys_comment_dialog_edit);
        sendView = (TextView) getView().findViewById(R.id.ys_comment_dialog_send);
        loadingView = (RelativeLayout) getView().findViewById(R.id.ys_comment_dialog_loading);

        emoticonIcon = (ImageView) getView().findViewById(R.id.emote_iv);
        keyboardIcon = (ImageView) getView().findViewById(R.id.keyboard_iv);

        if (!fullScreen) {//非全屏模式
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        initQuickTexts();

        setListeners();
        // The hint is built from replyUName only for replies; an actionType other than the two
        // constants leaves the layout's own hint in place.
        switch (actionType) {
            case TYPE_COMMENT:
                commentEdit.setHint("");
                break;
            case TYPE_REPLY:
                commentEdit.setHint("" + replyUName);
                break;
        }
        //设置表情输入
        setupEmoticon();
    }

    /**
     * 快捷表情初始化
     */
    private void initQuickTexts() {
        // When the DAO returns null or an empty list, the defaults are persisted first and then
        // used locally, so the next open reads them back from the DAO.
        quickTexts = EmoticonDao.getInstance(context).getEmoticons();
        if (quickTexts == null || quickTexts.size() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", "detail");
            contentValues.put("first", DEFAULT_TEXT_1);
            contentValues.put("second", DEFAULT_TEXT_2);
            contentValues.put("third", DEFAULT_TEXT_3);
            contentValues.put("fourth", DEFAULT_TEXT_4);
            contentValues.put("fifth", DEFAULT_TEXT_5);
            EmoticonDao.getInstance(context).replaceEmoticon(contentValues);
            if (quickTexts == null) {
                // A null result from the DAO gets a fresh LinkedList, which saveQuickTexts later
                // removes entries from.
                quickTexts = new LinkedList<>();
            }
            quickTexts.add(DEFAULT_TEXT_1);
            quickTexts.add(DEFAULT_TEXT_2);
            quickTexts.add(DEFAULT_TEXT_3);
            quickTexts.add(DEFAULT_TEXT_4);
            quickTexts.add(DEFAULT_TEXT_5);
        }

        // Slots are filled by index 0 to 4, so the list must hold at least five entries at this
        // point.
        emoteText1.setText(quickTexts.get(0));
        emoteText2.setText(quickTexts.get(1));
        emoteText3.setText(quickTexts.get(2));
        emoteText4.setText(quickTexts.get(3));
        emoteText5.setText(quickTexts.get(4));
    }

    /**
     * In-memory copy of the quick-pick emoticons; saveQuickTexts removes entries from it while
     * building the new order.
     */
    private List<String> quickTexts;

    /**
     * Built in setupEmoticon and used by onClick and onKeyboardChanged, so those handlers depend
     * on setupEmoticon having run.
     */
    private SoftKeyboardActions emoticonHelper;

    /**
     * 设置表情输入
     */
    private void setupEmoticon() {

        // The helper ties the root layout, pager and edit text together and reports keyboard
        // changes back through onKeyboardChanged.
        emoticonHelper = KeyboardBuilder.create((FragmentActivity) context).setRootView(commentLayout)
            .setEmoticonPager(emoticonPager)
            .setCallback(this)
            .addEditText(commentEdit)
            .build();

        switch (inputMode) {
            case MODE_EDIT:
                // On API 23 and above only panning is requested and the keyboard is toggled by
                // hand 250 ms later; below that, SOFT_INPUT_STATE_VISIBLE asks the window itself
                // to show the keyboard.
                if (ImmersiveUtils.isApiAtLeast23()) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }

                // Panel 1 is used for typing and panel 0 for emoticons, matching the emote_iv
                // click handler.
                emoticonHelper.switchPanel(1);

                commentEdit.requestFocus();
                // callOnClick runs this fragment's onClick for the edit field, which swaps the
                // icons, shows the pager and marks the keyboard as shown on the helper.
                commentEdit.callOnClick();
                if (ImmersiveUtils.isApiAtLeast23()) {
                    // The toggle is posted to the main looper rather than run at once, and it is
                    // skipped if context is null when it runs.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                KeyboardUtil.toggleKeyboard(context);
                            }
                        }
                    }, 250);
                }

                break;
            case MODE_EMOTICON:
                // Emoticon mode shows the keyboard icon so the user can switch back to typing.
                keyboardIcon.setVisibility(View.VISIBLE);
                emoticonIcon.setVisibility(View.GONE);

                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                emoticonHelper.switchPanel(0);
                break;
        }


    }

    private void setListeners() {
        emoticonPager.setOnEmoticonClickListener(this);
        sendView.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        emoticonIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        emoteText1.setOnClickListener(this);
        emoteText2.setOnClickListener(this);
        emoteText3.setOnClickListener(this);
        emoteText4.setOnClickListener(this);
        emoteText5.setOnClickListener(this);
        getView().findViewById(R.id.emoij_top).setOnClickListener(this);
        // Tapping the root view outside the input closes the dialog: the keyboard is hidden first,
        // and the dismissal is posted 100 ms later on the main looper.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    KeyboardUtil.hideKeyboard(context, commentEdit);// 收起键盘
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 100);


            }
        });
    }


    /**
     * These chained setters only store fields and return this; actionType and inputMode take
     * effect only if set before the view is created.
     */
    public CommentDialogFragment setActionType(int actionType) {
        this.actionType = actionType;

        return this;
    }

    public CommentDialogFragment setInputMode(int mode) {
        this.inputMode = mode;
        return this;
    }

    public CommentDialogFragment setVid(String vid) {
        this.vid = vid;
        return this;
    }

    /**
     * Comment on a comment: replyId is fixed to "0" and the post targets commentId.
     */
    public CommentDialogFragment setCommentInfo(String vid, String commentId, String replyUid, String replyUName) {
        this.vid = vid;
        this.commentId = commentId;
        this.replyId = "0";
        this.replyUid = replyUid;
        this.replyUName = replyUName;

        toContentId = commentId;
        return this;
    }

    /**
     * Reply to a reply: the post targets replyId, while commentId still names the parent comment.
     */
    public CommentDialogFragment setReplyInfo(String vid, String commentId, String replyId, String replyUid, String replyUName) {
        this.vid = vid;
        this.commentId = commentId;
        this.replyId = replyId;
        this.replyUid = replyUid;
        this.replyUName = replyUName;

        toContentId = replyId;
        return this;
    }

    /**
     * 构造一条评论
     */
    private PopComentObj buildComment() {
        // Called twice per send: once for the request, and again on success to hand the listener a
        // fresh object carrying the server id; the input is cleared only after that second build,
        // so both objects hold the same text.
        PopComentObj obj = new PopComentObj();
        obj.commentId = commentId;
        obj.vid = vid;

        obj.replyId = replyId;
        obj.replyUid = replyUid;
        obj.replyUName = replyUName;

        obj.toContentId = toContentId;
        obj.content = getInputText();
        obj.actionType = actionType;

        return obj;
    }

    private String getInputText() {
        return commentEdit.getFilterText().toString();
    }

    private void clearInput() {
        commentEdit.setText("");
    }

    public void setListener(CommentDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 评论弹窗的回调
     */
    public interface CommentDialogListener {
        void onCommentSuccess(PopComentObj comment);

        void onCommentFailed();

        void onDismissed();
    }

    /**
     * One handler for all clickable views, dispatched by id; the Emoticon instance is used only by
     * the quick-pick cases.
     */
    @Override
    public void onClick(View view) {
        Emoticon emoticon = new Emoticon();
        switch (view.getId()) {
            case R.id.emote_iv:
                keyboardIcon.setVisibility(View.VISIBLE);
                emoticonIcon.setVisibility(View.GONE);
                emoticonHelper.switchPanel(0);
                break;
            // There is no break here: after showing the keyboard, this case falls through into the
            // edit-field case, which repeats the icon swap, makes the pager visible and marks the
            // keyboard as shown.
            case R.id.keyboard_iv:
                keyboardIcon.setVisibility(View.GONE);
                emoticonIcon.setVisibility(View.VISIBLE);
                emoticonHelper.showKeyboard();
            case R.id.ys_comment_dialog_edit:
                keyboardIcon.setVisibility(View.GONE);
                emoticonIcon.setVisibility(View.VISIBLE);
                emoticonPager.setVisibility(View.VISIBLE);
                emoticonHelper.setKeyboardShown(true);
                break;
            case R.id.ys_comment_dialog_send:
                // Empty input is rejected with a toast before any network call, so the loading
                // view never appears for it.
                if (TextUtils.isEmpty(getInputText())) {
                    ToastUtils.showToast(context, "内容不能为空!");
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                // onSuccess handles the server verdict, onError only toasts, and onFinish hides
                // the loading view on either path.
                ReplyHelper.submitComment(buildComment(), new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int requestId, Object obj) {
                        // When no listener is set, all response handling is skipped, including
                        // dismissal; onFinish still hides the loading view.
                        if (listener != null) {
                            DataEntity de = DataEntity.newInstance((String) obj);
                            String notice = "";
                            // The post counts as failed when the body does not parse, reports
                            // failure, or has no info. The toast then shows the server notice, or,
                            // when nothing parsed, a fixed failure text for comments and an empty
                            // one for replies.
                            if (de == null || !de.isSuccess() || de.getInfo() == null) {
                                notice = (de != null) ? de.getNotice() : (isCommentAction() ? "评论发送失败~" : "");
                                listener.onCommentFailed();
                            } else {
                                // Only on success are the emoticons used in this post saved as the
                                // new quick-pick order.
                                List<String> tempQuickTexts = commentEdit.getFilterList();
                                saveQuickTexts(tempQuickTexts);
                                CommentResponseEntity entity = (CommentResponseEntity) DataEntity.getInfoEntity(de.getInfo(), CommentResponseEntity.class);
                                PopComentObj newComment = buildComment();
                                if (entity != null) {
                                    // The server id is copied when the info parses as a
                                    // CommentResponseEntity; otherwise the object goes out without
                                    // it.
                                    newComment.id = entity.id;
                                }
                                if (listener != null) {
                                    listener.onCommentSuccess(newComment);
                                }
                                if (isCommentAction()) {
                                    // On success the notice stays empty for both actions; comments
                                    // also record a success statistic.
                                    notice = "";
                                    StatisticReporter.recordDetailCommentSuccess(context);
                                }
                            }
                            // Once a listener exists, the dialog is dismissed and the input
                            // cleared after both success and failure.
                            ToastUtils.showToast(context.getApplicationContext(), notice);
                            //处理后续事件
                            loadingView.setVisibility(View.GONE);
                            dismissAllowingStateLoss();
                            clearInput();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error leaves the dialog open with the user's text so it can be
                        // sent again; only comments get a failure message.
                        String notice = "";
                        notice = isCommentAction() ? "评论发送失败~" : "";
                        ToastUtils.showToast(context.getApplicationContext(), notice);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingView.setVisibility(View.GONE);
                    }
                });
                break;

            case R.id.emote_tv1:
                emoticon.setText(emoteText1.getText().toString());
                SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
                break;
            case R.id.emote_tv2:
                emoticon.setText(emoteText2.getText().toString());
                SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
                break;
            case R.id.emote_tv3:
                emoticon.setText(emoteText3.getText().toString());
                SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
                break;
            case R.id.emote_tv4:
                emoticon.setText(emoteText4.getText().toString());
                SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
                break;
            case R.id.emote_tv5:
                emoticon.setText(emoteText5.getText().toString());
                SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
                break;
        }
    }

    private boolean isCommentAction() {
        return actionType == TYPE_COMMENT;
    }

    /**
     * Puts the emoticons used in the sent text first, in their order, and fills the rest of the
     * five slots from the front of the previous list. Example: now [A] with quickTexts [B, A, C,
     * D, E] drops A from the stored list and writes A, B, C, D, E. A null or empty list writes
     * nothing; more than five writes only the type column.
     */
    private void saveQuickTexts(List<String> now) {
        if (now == null || now.size() == 0) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", "detail");


        // Drops stored entries that match a used emoticon before the tail slots are taken from
        // what remains.
        for (int j = 0; j < now.size(); j++) {
            for (int i = 0; i < quickTexts.size(); i++) {
                if (now.get(j).equals(quickTexts.get(i))) {
                    quickTexts.remove(i);
                }
            }
        }
        // Each branch takes now.size() slots from the used list and the remaining ones from the
        // front of the trimmed stored list.
        if (now.size() == 1) {
            contentValues.put("first", now.get(0));
            contentValues.put("second", quickTexts.get(0));
            contentValues.put("third", quickTexts.get(1));
            contentValues.put("fourth", quickTexts.get(2));
            contentValues.put("fifth", quickTexts.get(3));
        } else if (now.size() == 2) {
            contentValues.put("first", now.get(0));
            contentValues.put("second", now.get(1));
            contentValues.put("third", quickTexts.get(0));
            contentValues.put("fourth", quickTexts.get(1));
            contentValues.put("fifth", quickTexts.get(2));
        } else if (now.size() == 3) {
            contentValues.put("first", now.get(0));
            contentValues.put("second", now.get(1));
            contentValues.put("third", now.get(2));
            contentValues.put("fourth", quickTexts.get(0));
            contentValues.put("fifth", quickTexts.get(1));
        } else if (now.size() == 4) {
            contentValues.put("first", now.get(0));
            contentValues.put("second", now.get(1));
            contentValues.put("third", now.get(2));
            contentValues.put("fourth", now.get(3));
            contentValues.put("fifth", quickTexts.get(0));
        } else if (now.size() == 5) {
            contentValues.put("first", now.get(0));
            contentValues.put("second", now.get(1));
            contentValues.put("third", now.get(2));
            contentValues.put("fourth", now.get(3));
            contentValues.put("fifth", now.get(4));
        }
        // The row uses the same "detail" type as the defaults written in initQuickTexts.
        EmoticonDao.getInstance(context).replaceEmoticon(contentValues);
    }

    /**
     * Pager taps either delete from or insert into the edit field, depending on the emoticon's
     * code point.
     */
    @Override
    public void onEmoticonClick(Emoticon emoticon) {
        // 删除键
        if (emoticon.getCodePoint() == 9664) {
            SoftKeyboardHelper.deleteEmoticon(commentEdit);
        } else {
            SoftKeyboardHelper.insertEmoticon(commentEdit, emoticon);
        }
    }

    /**
     * The helper calls this when the keyboard state changes: the icons switch to offer the
     * keyboard, and the helper's listeners are unregistered, so later changes are no longer
     * reported here.
     */
    @Override
    public void onKeyboardChanged() {
        keyboardIcon.setVisibility(View.VISIBLE);
        emoticonIcon.setVisibility(View.GONE);
        emoticonHelper.unregisterListeners();
    }

    /**
     * Must be called before the view is created, because bindViews reads it only once.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Exceptions from the base show are swallowed, so a show that cannot be committed leaves the
     * dialog hidden instead of crashing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only while attached to an activity that is not finishing, and otherwise does
     * nothing; both the delayed root-view dismissal and the send callback go through here.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * The listener learns of the dismissal on detach, after the base class has detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
