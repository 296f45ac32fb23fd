/*
 * Builds and binds row views for a headline feed list on behalf of a BaseListAdapter. getItemView
 * picks a layout and holder from the entity's view type, or reuses the holder stored in a recycled
 * view's tag. It then pushes the current settings into the holder, binds the entity and preloads
 * its video. The setters only affect rows bound after they are called. The latest focus banner
 * holder is kept so pause and resume can stop and start its auto-scroll.
 */
package com.km.video.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.MainEntityListener;
import com.km.video.entity.MainEntity;
import com.km.video.headline.HeadLineHolder;
import com.km.video.headline.HeadlineTabHolder;
import com.km.video.headline.HotItemHolder;
import com.km.video.headline.MainFocusHolder;
import com.km.video.headline.PlaceholderHolder;
import com.km.video.headline.VideoSmallHolder;
import com.km.video.api.ApiRequests;
import com.km.video.utils.LogUtils;
import com.km.video.widget.BaseListAdapter;

public class HeadLineHelper {
    /**
     * Shorter side of the display in pixels, so it does not depend on orientation; for example,
     * 1080x1920 gives 1080. It stays 0 if no WindowManager is available.
     */
    private int screenSize;

    private Activity activity;
    private Context appContext;
    private BaseListAdapter adapter;
    private LayoutInflater inflater;

    private boolean autoPlay = true;
    /**
     * One-shot flag: the next getItemView call passes it to the focus holder and resets it,
     * whichever row is being bound.
     */
    private boolean focusPending = false;
    private int mode = 1;
    private String channelId = null;
    private MainEntityListener listener = null;
    private MainEntityActionListener callback = null;
    private MainFocusHolder focusHolder = null;

    public HeadLineHelper(Context context, BaseListAdapter adapter) {
        this.adapter = adapter;

        // The context must be an Activity, or this cast fails.
        activity = (Activity) context;
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(appContext);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setListener(MainEntityListener listener) {
        this.listener = listener;
    }

    public void setCallback(MainEntityActionListener callback) {
        this.callback = callback;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @SuppressLint("InflateParams")
    public View getItemView(int position, View convertView, MainEntity entity) {
        // A null entity gets a blank view, with no holder binding and no preload.
        if (null == entity) {
            return new View(KmApplicationLike.mContext);
        }

        HeadLineHolder holder = null;
        if (null == convertView) {
            // Types 3 and 12 share the small video layout; an unknown type only logs, so no holder
            // is bound and convertView stays null.
            switch (entity.getViewType()) {
                case 3:
                case 12:
                    convertView = inflater.inflate(R.layout.ys_adapter_headline_small_video_item, null, false);
                    holder = new VideoSmallHolder(convertView, screenSize);
                    break;

                case 4:
                    convertView = inflater.inflate(R.layout.ys_adapter_headline_hot_item, null, false);
                    holder = new HotItemHolder(convertView);
                    break;

                case 5:
                    convertView = inflater.inflate(R.layout.ys_adapter_headline_line_item, null, false);
                    holder = new PlaceholderHolder(convertView);
                    break;

                case 11:
                    convertView = inflater.inflate(R.layout.ys_adapter_headline_tab_vertical_item, null, false);
                    holder = new HeadlineTabHolder(convertView);
                    break;

                case 13:
                    convertView = inflater.inflate(R.layout.ys_custom_main_list_focus, null, false);
                    // Replaces any earlier focus holder, so pause and resume act on the most
                    // recently inflated banner.
                    focusHolder = new MainFocusHolder(activity, convertView);
                    holder = focusHolder;
                    break;

                default:
                    LogUtils.log("info", "不存在此类型，请检查HeadLineHelper，展示样式");
                    break;
            }
        } else {
            Object target = convertView.getTag();
            // A recycled view is bound only if its tag holds a HeadLineHolder.
            if (target instanceof HeadLineHolder) {
                holder = (HeadLineHolder) target;
            }
        }

        if (null != focusHolder) {
            focusHolder.setFocusPending(focusPending);
            focusPending = false;
        }

        if (null != holder) {
            // Settings are reapplied on every bind so recycled holders reflect the current values;
            // bindData runs last, after they are set.
            holder.setActivity(activity);
            holder.setShowDownload(autoPlay);
            holder.setTrackTag(channelId);
            holder.setPage2(mode);
            holder.setShowReport(true);
            holder.setDislikeListener(adapter);
            holder.setCallback(listener);
            holder.setFollowListener(callback);
            holder.bindData(entity, position);
        }

        // Runs for every non-null entity, including types that got no holder.
        ApiRequests.preloadVideo(appContext, entity);
        return convertView;
    }

    public void pause() {
        if (null != focusHolder) {
            focusHolder.banner.stopAutoScroll();
        }
    }

    public void resume() {
        if (null != focusHolder) {
            focusHolder.banner.startAutoScroll();
        }
    }

    public void setFocusPending(boolean focusPending) {
        this.focusPending = focusPending;
    }
}
