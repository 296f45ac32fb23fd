/*
 * A bottom sheet with two text choices and a cancel row. The constructor fixes both labels,
 * falling back to built-in defaults when a label is empty. onCreate builds the rows and stretches
 * the window across the bottom of the screen. onClick always dismisses first and then tells the
 * listener which choice was tapped.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.utils.ScreenUtils;

/**
 * 底部两项选择（默认“拍照”“从相册选择”）加取消。点选项先关闭再回调，取消只关闭。
 */
public class ChoiceTextDialog extends Dialog implements View.OnClickListener {

    /**
     * Both labels are read once, when onCreate builds the rows; nothing changes them after
     * construction.
     */
    private String topText;
    private String bottomText;
    /**
     * onClick compares these views by identity to tell which row was tapped.
     */
    private TextView topView, bottomView, cancelView;
    private OnChoiceListener listener;

    public ChoiceTextDialog(Context context, int themeResId, String topText, String bottomText) {
        super(context, themeResId);
        // 空串用默认文字
        this.topText = TextUtils.isEmpty(topText) ? "拍照" : topText;
        this.bottomText = TextUtils.isEmpty(bottomText) ? "从相册选择" : bottomText;
    }

    /**
     * The listener is read at click time, so it may be set or replaced any time before a tap; null
     * means taps only dismiss.
     */
    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is top row, a thin separator, bottom row, a thicker grey gap, then the cancel
        // row.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        topView = createRow(topText);
        bottomView = createRow(bottomText);
        cancelView = createRow("取消");
        root.addView(topView);
        // This height is a raw 1 pixel and is not scaled like the 8-unit gap below it.
        root.addView(line(1, 0xffeeeeee));
        root.addView(bottomView);
        root.addView(line(ScreenUtils.dpToPx(getContext(), 8), 0xfff5f5f5));
        root.addView(cancelView);
        setContentView(root);

        // A bottom gravity, zero decor padding and MATCH_PARENT width together make the sheet span
        // the full screen width at the bottom.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // A tap outside the sheet closes it without calling either listener method.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Every row, including cancel, uses this dialog as its click listener, so all taps go through
     * onClick.
     */
    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xff333333);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Each row spans the full width and is 50 tall after ScreenUtils.dpToPx.
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 50)));
        row.setOnClickListener(this);
        return row;
    }

    private View line(int height, int color) {
        View line = new View(getContext());
        line.setBackgroundColor(color);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return line;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the callback and even with no listener. The cancel row matches
        // neither branch below, so it only closes the dialog.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == topView) {
            listener.onTopClick();
        } else if (v == bottomView) {
            listener.onBottomClick();
        }
    }

    public interface OnChoiceListener {
        void onTopClick();

        void onBottomClick();
    }
}
