/*
 * Binds related-album rows for a list adapter. Each row is an AlbumDetailEntity from getItem,
 * shown through an AlbumBaseHolder. The keyword given to setKeyword is handed to every holder as
 * its source on each bind, so it should be set before the list is drawn.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.entity.album.AlbumDetailEntity;
import com.km.video.album.AlbumBaseHolder;
import com.km.video.album.AlbumRelatedHolder;
import com.km.video.widget.BaseListAdapter;

/**
 * 详情推荐
 */
public class AlbumDetailAdapter2 extends BaseListAdapter {

    /**
     * Passed to each holder as its source; stays "" until setKeyword is called.
     */
    private String keyword = "";

    private Context context = null;

    private LayoutInflater inflater = null;

    public AlbumDetailAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        AlbumDetailEntity albumEntity = (AlbumDetailEntity) getItem(position);
        AlbumBaseHolder albumRelatedHolder = null;
        // A new row gets a fresh AlbumRelatedHolder. A recycled row reads its holder back from the
        // view tag, and the null check below skips binding when the tag holds none.
        if (view == null) {

            view = inflater.inflate(R.layout.ys_adapter_album_detail_related_item, null);
            albumRelatedHolder = new AlbumRelatedHolder(view);
        } else {
            albumRelatedHolder = (AlbumBaseHolder) view.getTag();
        }


        if (null != albumRelatedHolder) {
            // The context is set before bind and the source after it, so each rebind overwrites
            // any source a recycled holder kept.
            albumRelatedHolder.setContext(context);
            albumRelatedHolder.bind(albumEntity);
            albumRelatedHolder.setSource(this.keyword);

        }
        return view;
    }
}
