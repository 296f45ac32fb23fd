/*
 * Feeds a ListView with album rows. The adapter keeps its own copy of the album list, which
 * setAlbums replaces wholesale, and getView reuses row views through a holder stored in each
 * view's tag. Each bind loads the cover image, or a default image when pic is empty. It then shows
 * the title, a count line that adds local and server counts and gives the play count, a red dot
 * when local items exist, and a recommendation badge.
 */
package com.km.video.album.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.glide.GlideLoader;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    /**
     * The adapter's own list: the constructor and setAlbums copy elements into it, so later
     * changes to the caller's list are not seen until setAlbums is called again.
     */
    private ArrayList<AlbumEntity> albums = new ArrayList<AlbumEntity>();
    private Context context;

    public AlbumAdapter(Context context, ArrayList<AlbumEntity> items) {
        this.context = context;
        albums.addAll(items);
    }

    /**
     * Replaces every row and redraws; passing null would throw from addAll.
     */
    public void setAlbums(ArrayList<AlbumEntity> items) {
        albums.clear();
        albums.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entity's hashCode rather than from the position.
        return albums.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView already carries its holder in its tag, so the findViewById lookups
        // run once per inflated row.
        AlbumViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ys_production_listview_item, null);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        holder.bind(albums.get(position));
        return convertView;
    }

    class AlbumViewHolder {

        private View itemView;
        private ImageView logoView;
        private TextView titleView;
        private TextView countView;
        private View redDotView;
        private TextView recView;

        public AlbumViewHolder(View view) {
            itemView = view;
            logoView = (ImageView) itemView.findViewById(R.id.production_item_logo);
            titleView = (TextView) itemView.findViewById(R.id.production_item_title);
            countView = (TextView) itemView.findViewById(R.id.production_item_count);
            redDotView = itemView.findViewById(R.id.production_item_red_dot);
            recView = (TextView) itemView.findViewById(R.id.production_item_rec);
        }

        public void bind(final AlbumEntity item) {
            if (!TextUtils.isEmpty(item.pic)) {
                GlideLoader.loadImageOrGif(context, logoView, Uri.parse(item.pic));
            } else {
                GlideLoader.loadResource(context, logoView, R.mipmap.ys_default_album);
            }
            titleView.setText(item.title);
            // The shown count adds local and server counts: localCount 2 and getCount() 5 display
            // 7, followed by the play count pv.
            String countStr = ("数量: " + (item.localCount + item.getCount()) + " | 播放次数: " + item.pv);
            countView.setText(countStr);

            // The red dot marks albums that still have local items. It is set in both branches
            // because a reused row keeps the previous row's visibility.
            if (item.localCount > 0) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }

            recView.setVisibility(item.isRec() ? View.VISIBLE : View.GONE);
        }
    }

}
