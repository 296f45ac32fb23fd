/*
 * A sort header bar: the left title opens a popup list of sub-tab entities, and the right title
 * opens a time/hot sort dropdown. Clicks on the left title, left icon or anthology image go
 * through onClick to toggleLeftPopup, and clicks on the right title or icon go to
 * toggleRightPopup. Each popup is created on its first open and then reused, and opening one
 * closes the other. Choices made in a popup come back through PopupSortListener, which pauses the
 * list player, updates the matching title and passes the choice on to the listener given to
 * setmSortTabViewListener.
 */
package com.km.video.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.player.helper.VideoPlayerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own click listener for every clickable child, and onClick tells them apart by
 * view id.
 */
public class KmSortTabView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView leftAnthology;

    /**
     * May be null, in which case a choice only updates the title text.
     */
    private SortTabListener sortTabListener;

    /**
     * Both stay null until their popup is first toggled open, so dismissPopups and the toggles
     * check for null before use.
     */
    private SortPopupWindow leftPopup;
    private SortPopupWindow rightPopup;

    /**
     * setEntities copies elements into this list, so later changes to the caller's list are not
     * seen here.
     */
    private List<CommTabEntity.SecTabEntity> entities = new ArrayList<>();

    public KmSortTabView(Context context) {
        super(context);
        init(context);
    }

    public KmSortTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmSortTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KmSortTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initViews must run before bindClicks, because bindClicks uses the child fields that only
     * exist after inflation.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
        bindClicks();
    }

    /**
     * A null argument is ignored and keeps the old entities, while an empty list clears them. The
     * left icon and click handlers are not refreshed here; showSortState reads the list size only
     * when setSort(true) is called.
     */
    public void setEntities(List<CommTabEntity.SecTabEntity> entities) {
        if (null != entities) {
            this.entities.clear();
            this.entities.addAll(entities);
        }
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.ys_custom_comm_sort_tab, this);

        leftTitle = (TextView) findViewById(R.id.comm_sort_tab_left_title);
        rightTitle = (TextView) findViewById(R.id.comm_sort_tab_right_title);
        middleTitle = (TextView) findViewById(R.id.comm_sort_middle_title);
        leftIcon = (ImageView) findViewById(R.id.comm_sort_tab_left_icon);
        rightIcon = (ImageView) findViewById(R.id.comm_sort_tab_right_icon);
        leftAnthology = (ImageView) findViewById(R.id.comm_sort_tab_left_anthology);
        // The right title defaults to the time-sort text, so isTimeSort returns true until the
        // text changes.
        rightTitle.setText(context.getString(R.string.comm_time_sort));
    }

    public void setSortType(boolean timeSort) {
        if (timeSort) {
            rightTitle.setText(context.getString(R.string.comm_time_sort));
        } else {
            rightTitle.setText(context.getString(R.string.comm_hot_sort));
        }
    }

    private void bindClicks() {
        leftTitle.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        leftAnthology.setOnClickListener(this);
    }

    /**
     * The right title now shows the default-sort text and loses its click handler. The hidden
     * right icon receives no clicks while GONE.
     */
    public void showAnthologyMode() {
        leftAnthology.setVisibility(VISIBLE);
        leftIcon.setVisibility(GONE);
        leftTitle.setText(context.getString(R.string.comm_anthology));
        rightTitle.setText(context.getString(R.string.comm_def_sort));
        rightIcon.setVisibility(GONE);
        rightTitle.setOnClickListener(null);
    }

    /**
     * The left title loses its click handler here, but a later setSort(true) with non-empty
     * entities binds it again.
     */
    public void showAllMode() {
        leftTitle.setText(context.getString(R.string.comm_all));
        leftTitle.setOnClickListener(null);
        leftIcon.setVisibility(GONE);
    }

    public void setLeftText(String text) {
        leftTitle.setText(text);
    }

    public void setRightText(String text) {
        rightTitle.setText(text);
    }

    public void setMiddleText(String text) {
        middleTitle.setText(text);
        middleTitle.setVisibility(VISIBLE);
    }

    public String getLeftText() {
        return leftTitle.getText().toString();
    }

    public String getRightText() {
        return rightTitle.getText().toString();
    }

    public void setSort(boolean isSort) {
        if (isSort) {
            showSortState();
        } else {
            resetSortState();
        }
    }

    private void resetSortState() {
        leftTitle.setVisibility(VISIBLE);
        leftIcon.setVisibility(GONE);
        rightTitle.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
    }

    /**
     * If there are no entities, the left icon is hidden and the handlers on the left title and
     * icon are removed, so the left popup cannot open. The anthology image keeps its handler
     * either way.
     */
    private void showSortState() {
        leftTitle.setVisibility(VISIBLE);
        leftIcon.setVisibility(VISIBLE);
        rightTitle.setVisibility(VISIBLE);
        rightIcon.setVisibility(VISIBLE);
        if (entities.size() <= 0) {
            leftIcon.setVisibility(GONE);
            leftIcon.setOnClickListener(null);
            leftTitle.setOnClickListener(null);
        } else {
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setOnClickListener(this);
            leftTitle.setOnClickListener(this);
        }
    }

    /**
     * Spins the arrow from 0 to 180 degrees over 300 ms.
     */
    public void rotateUp(ImageView imageView) {
        imageView.setRotation(0);
        imageView.animate().rotation(180).setDuration(300).start();
    }

    /**
     * Goes from 180 to 360 degrees, so the arrow comes to rest facing the same way as at 0.
     */
    public void rotateDown(ImageView imageView) {
        imageView.setRotation(180);
        imageView.animate().rotation(360).setDuration(300).start();
    }

    public void dismissPopups() {
        if (null != leftPopup && leftPopup.isShowing()) {
            leftPopup.dismiss();
        }

        if (null != rightPopup && rightPopup.isShowing()) {
            rightPopup.dismiss();
        }
    }

    /**
     * If the left popup is showing, a click closes it. Otherwise any open right popup is closed
     * first, so at most one popup is open.
     */
    private void toggleLeftPopup() {
        if (null != leftPopup && leftPopup.isShowing()) {
            leftPopup.dismiss();
        } else {
            if (null != rightPopup && rightPopup.isShowing()) {
                rightPopup.dismiss();
            }
            if (null == leftPopup) {
                leftPopup = new SortPopupWindow(context, true);
                leftPopup.setSortListener(new PopupSortListener());
                leftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
            // The popup gets the current title minus any bracketed suffix as the selected item.
            // For example, "Season 1（12）" becomes "Season 1".
            String firstStr = stripSuffix(leftTitle.getText().toString());
            leftPopup.showTagList(leftTitle, entities, firstStr);
        }
    }

    // Cuts the text off at the last full-width opening parenthesis, if there is one
    private String stripSuffix(String firstStr) {
        // Null or empty text becomes "", so showTagList always receives a non-null string.
        if (TextUtils.isEmpty(firstStr)) {
            firstStr = "";
        } else {
            int index = firstStr.lastIndexOf("（");
            if (-1 != index) {
                firstStr = firstStr.substring(0, index);
            }
        }
        return firstStr;
    }

    private void toggleRightPopup() {
        if (null != rightPopup && rightPopup.isShowing()) {
            rightPopup.dismiss();
        } else {
            if (null != leftPopup && leftPopup.isShowing()) {
                leftPopup.dismiss();
            }
            if (null == rightPopup) {
                rightPopup = new SortPopupWindow(context, false);
                rightPopup.setSortListener(new PopupSortListener());
                rightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the icon's selected state however the popup closes, whether by a
                        // choice, an outside touch or dismissPopups.
                        rightIcon.setSelected(false);
                    }
                });
            }
            // The icon is set to selected before the popup shows, so it reflects the open state
            // for as long as the dropdown is visible.
            rightIcon.setSelected(true);
            // The current sort comes from the title text, not from a stored flag.
            rightPopup.showSortDropDown(rightTitle, isTimeSort());
        }
    }

    /**
     * Returns true only when the right title exactly matches the time-sort string. Hot-sort text,
     * default-sort text or any custom text from setRightText all give false.
     */
    private boolean isTimeSort() {
        String text = rightTitle.getText().toString();
        String timeSortStr = context.getResources().getString(R.string.comm_time_sort);
        return timeSortStr.equals(text);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle rejects are dropped with no effect.
        if (ClickThrottle.isClickAllowed()) {
            int viewId = v.getId();
            if (viewId == leftIcon.getId() || viewId == leftTitle.getId()
                    || viewId == leftAnthology.getId()) {
                toggleLeftPopup();
            } else if (viewId == rightIcon.getId() || viewId == rightTitle.getId()) {
                toggleRightPopup();
            }
        }
    }

    public void setmSortTabViewListener(SortTabListener listener) {
        this.sortTabListener = listener;
    }

    public interface SortTabListener {

        void onEntitySelected(CommTabEntity.SecTabEntity entity);

        void onHotSortSelected();

        void onTimeSortSelected();
    }

    /**
     * Shares the public callback interface so that popups can report choices. Each popup gets its
     * own instance, and all instances write to the same titles and outer listener.
     */
    private class PopupSortListener implements SortTabListener {

        @Override
        public void onHotSortSelected() {
            // The list player is paused before the title changes and before the outer listener
            // hears of the new sort.
            VideoPlayerHelper.getInstance().pauseListPlayer();
            rightTitle.setText(context.getString(R.string.comm_hot_sort));
            if (null != sortTabListener) {
                sortTabListener.onHotSortSelected();
            }
        }

        @Override
        public void onTimeSortSelected() {
            VideoPlayerHelper.getInstance().pauseListPlayer();
            rightTitle.setText(context.getString(R.string.comm_time_sort));
            if (null != sortTabListener) {
                sortTabListener.onTimeSortSelected();
            }
        }

        @Override
        public void onEntitySelected(CommTabEntity.SecTabEntity entity) {
            // A null entity is ignored completely: there is no pause, no title change and no
            // callback.
            if (null != entity) {
                VideoPlayerHelper.getInstance().pauseListPlayer();
                // The full entity title is shown, and stripSuffix trims any bracketed part when
                // the popup is next opened.
                leftTitle.setText(entity.title);
                if (null != sortTabListener) {
                    sortTabListener.onEntitySelected(entity);
                }
            }
        }
    }
}
