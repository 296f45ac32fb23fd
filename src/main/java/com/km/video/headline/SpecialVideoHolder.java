/*
 * Wraps the horizontal strip view of a topic card and holds the media id, tab name and page
 * listener that it passes on. bind first calls the listener's onProgress, so the main video
 * section is bound before the strip gets the list. setMediaId and setTabName must therefore run
 * before bind.
 */
package com.km.video.headline;

import android.view.View;

import com.km.video.R;
import com.km.video.callback.PageListener;
import com.km.video.entity.MainEntity;
import com.km.video.widget.special.SpecialVideoView;

public class SpecialVideoHolder {

    private SpecialVideoView videoView;

    private String mediaId;

    private String tabName;

    private PageListener listener = null;

    public SpecialVideoHolder(View itemView) {
        videoView = (SpecialVideoView) itemView.findViewById(R.id.special_topic_horizontal_video_holder);

    }

    public void setListener(PageListener listener) {
        this.listener = listener;
        // The same listener is also handed to the strip view itself.
        videoView.setHorizontalSpecialVideoListener(listener);
    }

    public void bind(MainEntity topic, int pos) {
        if (listener != null) {
            listener.onProgress(topic, pos);
        }
        // True for five or more items and false for four or fewer.
        boolean dataUnDown=topic.list.size() >= 5;
        videoView.bindVideos(topic.list, dataUnDown,pos, mediaId, topic, tabName);
    }

    public void updateItemState(int index, boolean isPlayItem, String vid) {
        videoView.updatePlaying(index, isPlayItem, vid);
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

}
