/*
 * Drives the pages of a looping focus banner, each page showing one entry's title and image. When
 * there is more than one entry the pager is told it has an effectively endless count, and each
 * pager position is folded back onto the entry list by modulo. A throttled tap on a page's image
 * first reports a statistic, then opens a destination chosen by the entry's behavior, and finally
 * sends a tracked click event. The category and tab name come in through the setters and are read
 * by every click handler, so they should be set before pages are tapped.
 */
package com.km.video.worth;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.BaseViewHolder;
import com.km.video.adapter.RecyclerPagerAdapter;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.worth.WorthFocusEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter2;

public class WorthFocusAdapter extends RecyclerPagerAdapter<WorthFocusEntity, WorthFocusAdapter.FocusViewHolder> {

    private String category = "";
    private String tabName = "";

    public WorthFocusAdapter(Context context) {
        super(context);
    }

    public void setCategory2(String category) {
        this.category = category;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    @Override
    public int getCount() {
        // Zero or one entry gives the real size, so a single banner does not loop; two or more
        // give Integer.MAX_VALUE so the user can keep paging in either direction, e.g. 3 entries
        // still report MAX_VALUE.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_focus_item,
                null);
        return new FocusViewHolder(view);
    }

    @Override
    protected void bindViewHolder(FocusViewHolder holder, int position) {
        // Folds the virtual pager position onto a real index, e.g. position 7 with 3 entries gives
        // 7 % 3 = 1, the second entry.
        int pos = position % items.size();
        holder.bind(items.get(pos), pos);
    }

    public class FocusViewHolder extends BaseViewHolder<WorthFocusEntity> {

        TextView titleView = null;
        ImageView logoView = null;

        public FocusViewHolder(View view) {
            super(view);
            titleView = (TextView) findView(R.id.main_worth_focus_item_title);
            logoView = (ImageView) findView(R.id.main_worth_focus_item_logo);
        }

        @Override
        public void bind(final WorthFocusEntity entity, int pos) {
            // A null entity leaves the recycled views and any earlier click listener exactly as
            // the last bind left them.
            if (entity != null) {
                titleView.setText(entity.title);
                // A null or empty picture URL falls back to the default focus image; otherwise the
                // URI is handed to the loader together with that same default resource.
                if (!TextUtils.isEmpty(entity.pic)) {
                    GlideLoader.loadUriOrGif(KmApplicationLike.mContext,
                            logoView,
                            Uri.parse(entity.pic),
                            R.mipmap.ys_default_focus);
                } else {
                    logoView.setImageResource(R.mipmap.ys_default_focus);
                }

                // The listener is set again on every bind so the click always uses the entity
                // currently shown, not one from a recycled page.
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the throttle refuses a click, nothing happens: no statistic, no
                        // navigation and no tracking event.
                        if (ClickThrottle.isClickAllowed()) {
                            // Reported before navigation, using the tab name and category from the
                            // setters, which default to empty strings.
                            StatisticReporter2.reportWorthFocusClick(context, tabName, category,
                                    entity.title, entity.type_name);

                            // A null behavior is handled like an unlisted one. Unlisted
                            // behaviors open nothing but still fall through to the tracking below.
                            switch (entity.behavior == null ? "" : entity.behavior) {
                                case "topic":
                                case "special_detail":
                                case "pub_account":
                                    // All three behaviors go to the same topic or personal page
                                    // opener; the entity's own type and headline picture choose
                                    // what that page shows.
                                    Navigator.openTopicOrPersonalPage(KmApplicationLike.mContext,
                                            entity.id,
                                            entity.type,
                                            entity.headline_pic);
                                    break;
                                case "special_short":
                                    // Some branches pass the adapter's context and others the
                                    // application context.
                                    Navigator.openSpeedMovie(context, entity.id);
                                    break;
                                case "special_news":
                                    Navigator.openNewMovie(KmApplicationLike.mContext, entity.id);
                                    break;
                                case "special_hot":
                                case "special_popular":
                                    Navigator.openSpecialLong(KmApplicationLike.mContext, entity.id);
                                    break;
                                case "special_rank":
                                    Navigator.openRank(KmApplicationLike.mContext, entity.id);
                                    break;
                                case "special_quick":
                                    Navigator.openSpecialShort(context, entity.id);
                                    break;
                                case "h5":
                                    Navigator.openWebPage(context, entity.h5_link);
                                    break;
                                case "album_detail":
                                    Navigator.openAlbumDetail(context, entity.title, entity.id);
                                    break;
                                default:
                                    break;
                            }
                            // The format resource takes the tab name first and the category
                            // second.
                            String label = String.format(context.getResources().getString(R.string.km_statistic_main_focus_click), tabName, category);
                            // Unlike the statistic above, this event also carries the entry's
                            // content source and trace id.
                            EventTracker
                                    .clickEvent()
                                    .setCategory(category)// 所属频道
                                    .setEvent(label)// 事件
                                    .setRectype(entity.from)// 内容来源
                                    .setTraceId(entity.traceId)
                                    .send();
                        }
                    }

                });
            }
        }
    }
}
