/*
 * A bottom input bar with a text box and a send label, built entirely in the constructor. Tapping
 * send only calls OnSendListener.onSend. The caller reads getText and decides whether to clear the
 * text or dismiss. ADJUST_RESIZE lets the keyboard push the bar up, and showKeyboard is meant for
 * after show(). The text box survives dismissal, so a reused instance keeps what was typed.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.utils.ScreenUtils;

/**
 * 底部输入栏：输入框加发送按钮。发送后是否关闭由调用方决定；实例复用时文字保留。
 */
public class CommentDialog extends Dialog {

    private EditText editText;
    private TextView sendView;
    private OnSendListener listener;

    /**
     * Because the views are built here rather than in onCreate, getText and clearText work before
     * the first show.
     */
    public CommentDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int padding = ScreenUtils.dpToPx(getContext(), 10);
        root.setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The box grows with its content up to four lines and then scrolls.
        editText.setMaxLines(4);
        // Width 0 with weight 1 gives the text box all the width the send label leaves over.
        root.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        sendView = new TextView(context);
        sendView.setText("发送");
        sendView.setTextColor(0xff333333);
        sendView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        sendView.setPadding(padding, 0, 0, 0);
        // Send does no checks and clears nothing; empty input still reaches the listener.
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend();
                }
            }
        });
        root.addView(sendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // ADJUST_RESIZE resizes the window for the soft keyboard, so the bar stays visible
            // above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // A tap outside closes the dialog without clearing the text.
        setCanceledOnTouchOutside(true);
    }

    public void setListener(OnSendListener listener) {
        this.listener = listener;
    }

    /**
     * 输入框获取焦点并弹出键盘，show() 之后调用
     */
    public void showKeyboard() {
        // Posting delays the focus and keyboard request until the shown window has handled its
        // pending work.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public String getText() {
        // The text is trimmed, so whitespace-only input comes back as an empty string.
        return editText.getText().toString().trim();
    }

    public void clearText() {
        editText.setText("");
    }

    public interface OnSendListener {
        void onSend();
    }
}
