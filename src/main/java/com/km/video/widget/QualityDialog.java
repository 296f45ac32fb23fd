/*
 * Builds a quality picker entirely in code: three 50dp rows (标清, 高清, 超清) split by dividers, an 8dp
 * grey gap, then a 50dp cancel text. Each row holds a centred label and a yellow dot at its right
 * edge, and every dot starts hidden. The public row, icon and button fields are filled in
 * onCreate, which runs on the first show. Callers attach their click listeners and show one dot
 * only after that; before it the fields are null.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.utils.ScreenUtils;

/**
 * 清晰度选择：标清、高清、超清三行和取消。public 的 View 字段在 onCreate（首次 show）之后才有值，
 * 三个选中图标初始都是 GONE。
 */
public class QualityDialog extends Dialog {

    /**
     * Null until onCreate has run, so read them only after the first show().
     */
    public RelativeLayout standardLayout, highLayout, superLayout;
    public ImageView standardIcon, highIcon, superIcon;
    public TextView cancelButton;

    public QualityDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        standardLayout = createRow("标清");
        // Index 1 is the dot because createRow adds the label first and the icon second; changing
        // that order breaks these casts.
        standardIcon = (ImageView) standardLayout.getChildAt(1);
        highLayout = createRow("高清");
        highIcon = (ImageView) highLayout.getChildAt(1);
        superLayout = createRow("超清");
        superIcon = (ImageView) superLayout.getChildAt(1);
        root.addView(standardLayout);
        root.addView(divider());
        root.addView(highLayout);
        root.addView(divider());
        root.addView(superLayout);

        View gap = new View(getContext());
        gap.setBackgroundColor(0xfff5f5f5);
        // The gap is 8dp high and full width and has no text; it separates the choices from
        // cancel.
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 8)));

        cancelButton = new TextView(getContext());
        cancelButton.setText("取消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(0xff333333);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 50)));

        setContentView(root);
        // True lets back and an outside touch dismiss the dialog without any row being chosen.
        setCancelable(true);
    }

    /**
     * Rows use LinearLayout.LayoutParams because they are added straight into the vertical root.
     */
    private RelativeLayout createRow(String text) {
        RelativeLayout row = new RelativeLayout(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 50)));

        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(0xff333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        row.addView(label, labelLp);

        // 当前清晰度的标记
        ImageView icon = new ImageView(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffffd53d);
        icon.setImageDrawable(dot);
        // Hidden at first; callers show the dot for the current quality.
        icon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 8), ScreenUtils.dpToPx(getContext(), 8));
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 8dp dot is centred vertically and sits 20dp in from the right edge.
        iconLp.rightMargin = ScreenUtils.dpToPx(getContext(), 20);
        row.addView(icon, iconLp);
        return row;
    }

    private View divider() {
        View line = new View(getContext());
        line.setBackgroundColor(0xffeeeeee);
        // The height is 1 raw pixel, not 1dp, so the line stays a single pixel on every density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }
}
