/*
 * Full-screen popup that shows a topic's brief text, with two close targets. Each close target
 * logs a close event carrying the link URL, or an empty string when the URL is empty, and then
 * dismisses. The popup lays out behind the system bars using unclipped, layout-stable fullscreen
 * flags, and resizes when the keyboard opens. The constructor calls initViews after saving
 * briefText, which works only if bindContentView has already bound the text view by then.
 */
package com.km.video.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.StringUtils;

/**
 * 话题详情页简介弹框
 */

public class TopicDetailBriefPopup extends BasePopupWindow{

    private LinearLayout closeLayout;
    private TextView briefTv;
    private RelativeLayout closeButtonLayout;
    private String briefText;
    private String linkUrl;

    public TopicDetailBriefPopup(Context context, String briefText, String linkUrl) {
        // Match-parent width and height go to the base popup.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.briefText = briefText;
        this.linkUrl = linkUrl;
        initViews();
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void bindContentView(View contentView) {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        closeLayout = (LinearLayout) contentView.findViewById(R.id.ll_close);
        briefTv = (TextView) contentView.findViewById(R.id.tv_brief);
        closeButtonLayout = (RelativeLayout) contentView.findViewById(R.id.rl_close);
        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both close targets log the same event before dismissing, so either one counts as
                // a close.
                SpecialStats.trackSpecialTopicDetailClose(context,
                        StringUtils.isEmptySequence(linkUrl) ? "" : linkUrl);
                dismiss();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpecialStats.trackSpecialTopicDetailClose(context,
                        StringUtils.isEmptySequence(linkUrl) ? "" : linkUrl);
                dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        briefTv.setText(briefText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_pop_topic_detail_brief;
    }
}
