/*
 * A tab cell that inflates its layout into itself and fills a title text and an arrow icon from a
 * TabEntity given to setData. setSelected restyles the cell: a selected tab is drawn bold, while a
 * deselected tab shows its first sub-item's title when the entity has sub-items and rolls the
 * arrow back if popOpen is set. The popOpen flag and the arrow animations are driven by the caller
 * through setPopOpen, expandArrow and collapseArrow. setSelected reads tabEntity without a null
 * check, so setData with a non-null entity has to come first.
 */
package com.km.video.widget.special;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.special.TabEntity;
import com.km.video.utils.StringUtils;

public class SpecialTabView extends LinearLayout {

    private View rootView;

    private TextView titleText;
    private TabEntity tabEntity;
    private ImageView arrow;
    private boolean popOpen;


    public SpecialTabView(Context context) {
        super(context);
        initViews(context);
    }

    public SpecialTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SpecialTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpecialTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Because this view is passed as the root, the inflated children are attached to this
        // LinearLayout and the returned view is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.ys_tab_textview_special_topic_activity, this);
        arrow = (ImageView) rootView.findViewById(R.id.tab_arrow);
        titleText = (TextView) rootView.findViewById(R.id.tab_text);
    }

    public void setData(TabEntity tabEntity) {
        // A null entity is ignored, so the previous entity and the text on screen stay as they
        // were.
        if (tabEntity == null) return;
        this.tabEntity = tabEntity;
        // Only the exact string "1" shows the arrow; any other value, null included, hides it.
        // Unlike showTitle, the title set here is not truncated.
        if ("1".equals(tabEntity.is_extra)) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(GONE);
        }
        titleText.setText(tabEntity.title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        titleText.setSelected(selected);
        TextPaint tp = titleText.getPaint();
        if (!selected) {// 未选中
            // When the entity has sub-items, the first one's title is shown and also written into
            // tabEntity.title, so later reads of the entity's title see the sub-item title rather
            // than the original one.
            if (tabEntity.list != null && tabEntity.list.size() > 0) {
                String sub = tabEntity.list.get(0).title;
                showTitle(sub, tabEntity.is_extra);
                tabEntity.title = sub;
            } else {
                showTitle(tabEntity.title, tabEntity.is_extra);
            }
            // Only rolls the arrow back when the caller recorded an open popup, and clears the
            // flag so a second deselection does not animate again.
            if (popOpen) {
                collapseArrow();
                popOpen = false;
            }
            tp.setFakeBoldText(false);
        } else {// 选中
            tp.setFakeBoldText(true);
        }
    }

    /**
     * For extra tabs the text goes through StringUtils.truncate with a limit of 4 before display;
     * other tabs show the title unchanged.
     */
    public void showTitle(String title, String is_extra) {
        if ("1".equals(is_extra)) {
            title = StringUtils.truncate(title, 4);
        }
        titleText.setText(title);
    }

    public boolean isPopOpen() {
        return popOpen;
    }

    /**
     * Only records the flag; the matching arrow animation is a separate call to expandArrow or
     * collapseArrow.
     */
    public void setPopOpen(boolean popOpen) {
        this.popOpen = popOpen;
    }

    public void expandArrow() {
        // Starts from 0 degrees and turns to 180 over 300 ms. collapseArrow starts at 180 and ends
        // at 360, which looks the same as 0, so the arrow always turns the same way and ends in
        // its starting orientation.
        arrow.setRotation(0f);
        arrow.animate().rotation(180f).setDuration(300).start();
    }

    public void collapseArrow() {
        arrow.setRotation(180f);
        arrow.animate().rotation(360f).setDuration(300).start();
    }
}
