/*
 * Popup that builds one of two layouts, chosen once at construction by tagMode: a narrow menu with
 * time and popularity sort options, or a full-screen list of selection tags. In both modes a
 * choice goes to a KmSortTabView.SortTabListener and the popup closes; picking the item that is
 * already selected only closes it. The content is built in bindContentView, which the constructor
 * calls, while createContentView and getLayoutId return null and 0.
 */
package com.km.video.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;

import java.util.List;

/**
 * 排序菜单控件
 */
public class SortPopupWindow extends BasePopupWindow {

    /**
     * Context used for inflating layouts and showing toasts.
     */
    private Context context9;

    private KmSortTabView.SortTabListener sortListener;

    //热度，时间排序切换控件
    private TextView timeSortTv;
    private TextView hotSortTv;
    //选集标签列表
    private TagFlowLayout tagContainer;

    /**
     * Fixed at construction and decides which views exist: showSortDropDown needs it false and
     * showTagList needs it true, because the other mode leaves those views null.
     */
    private boolean tagMode = false;

    public SortPopupWindow(Context context, boolean tagMode) {
        super(context);
        this.context9 = context;
        this.tagMode = tagMode;
        // Called only after tagMode is assigned, since bindContentView reads it.
        bindContentView(null);
    }

    public void setSortListener(KmSortTabView.SortTabListener listener) {
        this.sortListener = listener;
    }

    /**
     * 显示排序方式
     */
    public void showSortDropDown(View anchor, boolean isTimeSort) {
        // The selection mirrors the current sort so the tap handlers can tell a repeated choice
        // from a new one.
        if (isTimeSort) {
            timeSortTv.setSelected(true);
            hotSortTv.setSelected(false);
        } else {
            timeSortTv.setSelected(false);
            hotSortTv.setSelected(true);
        }
        showAsDropDown(anchor);
    }

    /**
     * 显示选集标签列表
     */
    public void showTagList(View anchor, List<CommTabEntity.SecTabEntity> tags, String sortType) {
        // Tags are rebuilt on every call, and entries with an empty title are skipped.
        tagContainer.removeAllViews();
        tagContainer.setmGravity(-1);
        for(final CommTabEntity.SecTabEntity entity : tags){
            if(TextUtils.isEmpty(entity.title)){
                continue;
            }
            LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(context9).inflate(R.layout.ys_pop_sort_tags_item, null);
            final TextView tagTv = (TextView) tagLayout.findViewById(R.id.pop_tag_text);
            // A tag starts selected when its title equals sortType, or when sortType is the
            // literal 选集 and the tag title is 全部.
            if((!StringUtils.isEmptySequence(sortType) && sortType.equals(entity.title)) ||
                    ("选集".equals(sortType) && "全部".equals(entity.title)))
                tagTv.setSelected(true);
            else
                tagTv.setSelected(false);
            tagTv.setText(entity.title);
            tagTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tag shows a toast and closes without notifying; any
                    // other tag closes the popup and passes its entity to the listener.
                    if(v.isSelected()){
                        ToastUtils.showToast(context9, "已选中当前项");
                        dismiss();
                    }else{
                        tagTv.setSelected(false);
                        dismiss();
                        if (sortListener != null) {
                            sortListener.onEntitySelected(entity);
                        }
                    }
                }
            });
            tagContainer.addView(tagLayout);
        }
        showFullHeightDropDown(anchor);
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void bindContentView(View contentView) {
        View contentLayout;
        if (!tagMode) {
            contentLayout = LayoutInflater.from(context9).inflate(R.layout.ys_pop_sort, null, false);
            // The sort menu is 95 dp wide and wraps its height.
            setWidth(ScreenUtils.dpToPx(context9, 95));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            timeSortTv = (TextView) contentLayout.findViewById(R.id.tv_time_sort);
            timeSortTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        dismiss();
                    } else {
                        if (sortListener != null) {
                            sortListener.onTimeSortSelected();
                        }
                        dismiss();
                    }
                }
            });
            hotSortTv = (TextView) contentLayout.findViewById(R.id.tv_hot_sort);
            hotSortTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        dismiss();
                    } else {
                        if (sortListener != null) {
                            sortListener.onHotSortSelected();
                        }
                        dismiss();
                    }
                }
            });
        } else {
            contentLayout = LayoutInflater.from(context9).inflate(R.layout.ys_pop_sort_window, null, false);
            // Tag mode fills the screen, and a tap that reaches the root layout dismisses the
            // popup.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            tagContainer = (TagFlowLayout) contentLayout.findViewById(R.id.tag_container);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setContentView(contentLayout);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
