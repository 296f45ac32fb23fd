/*
 * A full-screen popup that lists one tab's tags. Tapping a tag records it, closes the popup,
 * reports the click and posts that tag's act as a SpecialTopicEvent. Every dismiss, whether from a
 * tag or from a tap on the empty area, passes selectedTag to the OnTagSelectListener, and that
 * value is empty when no tag was picked. showTags clears the last choice, rebuilds the tag views
 * and shows the popup below the anchor; on API 24 and up the height is first cut to the space
 * below the anchor.
 */
package com.km.video.widget.special;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.special.TabEntity;
import com.km.video.eventbus.SpecialTopicEvent;
import com.km.video.statistic.SpecialStats;
import com.km.video.widget.TagFlowLayout;

import java.util.ArrayList;

public class TagFilterPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private TagFlowLayout tagContainer;
    private OnTagSelectListener tagListener;
    /**
     * Empty until a tag is tapped and reset by each showTags, so the listener can tell "closed
     * without a pick" by an empty value.
     */
    private String selectedTag;
    private String specialName;

    public TagFilterPopup(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.ys_filter_popupwindow_view, null, false);
        tagContainer = (TagFlowLayout) contentView.findViewById(R.id.tag_container);
        setContentView(contentView);
        init();
    }

    public void init() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A tap on the content outside any tag closes the popup and reports an empty selection.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The listener runs on every dismiss call, even when the popup is not showing.
        if (tagListener != null) {
            tagListener.onTagSelected(selectedTag);
        }
        super.dismiss();
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void showTags(View anchor, final ArrayList<TabEntity.TagEntity> list,
                         final String originalTitle, final String tabTitle) {

        selectedTag = "";
        tagContainer.removeAllViews();
        tagContainer.setmGravity(-1);

        for (int i = 0; i < list.size(); i++) {
            final String title = list.get(i).title;
            // Tags with empty titles are skipped, but index still follows the list, so the act
            // lookup below matches the tapped tag.
            if (!TextUtils.isEmpty(title)) {
                LinearLayout tagContainner = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ys_filter_popwindow_tags_items, null);
                final TextView tagText = (TextView) tagContainner.findViewById(R.id.pop_tag_text);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagText.getLayoutParams();
                tagText.setLayoutParams(layoutParams);
                // The tag whose title equals the tab's current title starts out selected.
                if (originalTitle.equals(title)) {
                    tagText.setSelected(true);
                } else {
                    tagText.setSelected(false);
                }
                tagText.setText(title);
                final int index = i;
                tagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is stored before dismiss, so the listener receives it and not an
                        // empty value.
                        selectedTag = title;
                        tagText.setSelected(false);
                        dismiss();
                        // tabTitle is the first tag's title from the caller, not necessarily the
                        // tab's current title.
                        SpecialStats.trackSpecialTabClick(KmApplicationLike.mContext, specialName, tabTitle, title);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new SpecialTopicEvent(list.get(index).act));
                    }
                });
                tagContainer.addView(tagContainner);
            }
        }
        showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Height becomes the screen height minus the anchor's visible bottom; for example,
            // 1920 minus 300 gives 1620 px.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
            update();
        }
        super.showAsDropDown(anchor);
    }

    public void setTagListener(OnTagSelectListener listener) {
        this.tagListener = listener;
    }

    public interface OnTagSelectListener {
        void onTagSelected(String tagName);
    }


}
