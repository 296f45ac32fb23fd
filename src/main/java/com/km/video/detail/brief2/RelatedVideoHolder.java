/*
 * Shows one related-video row on the detail page: title, source line, duration and thumbnail. bind
 * casts the model's payload to a RelateVideoEntity, fills the views and forwards row taps to the
 * listener's onRelatedClick with that entity. buildSourceText joins the source, view count and
 * relative time into the source line.
 */
package com.km.video.detail.brief2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.TimeFormatter;

public class RelatedVideoHolder extends BaseHolder {
    private Context context;
    private View rootView;

    private TextView titleView;
    private TextView sourceView;
    private TextView durationView;
    private ImageView picView;

    public RelatedVideoHolder(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_holder_details_rec_video_view, null);
        titleView = (TextView) findView(R.id.details_rec_video_title);
        durationView = (TextView) findView(R.id.details_rec_video_duration);
        sourceView = (TextView) findView(R.id.details_rec_video_source);
        picView = (ImageView) findView(R.id.details_rec_video_pic);
    }

    @Override
    public void bind(ViewTypeModel model) {
        if (model.mObj == null) {
            return;
        }

        final DetailEntity.RelateVideoEntity relateVideo = (DetailEntity.RelateVideoEntity) model.mObj;
        titleView.setText(relateVideo.getTitle());
        String sourceText = buildSourceText(relateVideo);
        sourceView.setText(sourceText);
        durationView.setText(relateVideo.getDuration());
        String pic = relateVideo.getPic();
        // The placeholder is loaded first, so a row whose new entity has no picture shows the
        // default image; only a non-empty picture URL replaces it.
        GlideLoader.loadResource(context, picView, R.mipmap.ys_default_small_bg);
        if (!TextUtils.isEmpty(pic)) {
            Uri headUri = Uri.parse(relateVideo.getPic());
            GlideLoader.loadUriOrGif(context, picView, headUri, R.mipmap.ys_default_small_bg);
        }
        // The listener is set again on each bind and captures this bind's entity, so a reused row
        // reports the video it currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRelatedClick(relateVideo);
                }
            }
        });

        EventTracker.showEvent().setVid(relateVideo.getVid())
                .setEvent(context.getString(R.string.km_statistic_detail_related_video_show));
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 构建源
     */
    private String buildSourceText(DetailEntity.RelateVideoEntity video) {
        // A separator goes between source and view count only when both are present; for example,
        // source "News" with views "1.2k" gives "News ⋅ 1.2k". The time is appended with its own
        // leading separator whenever formatTimeAgo returns non-empty text.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(video.getSource())) {
            sb.append(video.getSource());
        }

        if (!TextUtils.isEmpty(video.getPv())) {
            if (!TextUtils.isEmpty(video.getSource())) {
                sb.append(" ⋅ ");
            }
            sb.append(video.getPv());
        }

        String time = TimeFormatter.formatTimeAgo(video.getTime());
        if (!TextUtils.isEmpty(time)) {
            sb.append(" ⋅ ").append(time);
        }

        return sb.toString();
    }
}
