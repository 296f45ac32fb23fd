/*
 * Feeds a grid of Emoticon items, one emoticon_grid_item per cell. Each cell's picture is the
 * drawable EmoticonSpans maps to the item's code point, with the name shown below it when there is
 * one.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.StringUtils;

public class EmoticonAdapter extends ArrayAdapter<Emoticon> {

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param emoticons An array of Emoticon to display in the list.
     */
    public EmoticonAdapter(Context context, Emoticon[] emoticons) {
        super(context, R.layout.emoticon_grid_item, emoticons);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(getContext(), convertView, R.layout.emoticon_grid_item);
        ImageView imageView = (ImageView) holder
                .getView(R.id.emoticon_picture);
        TextView text = (TextView) holder
                .getView(R.id.emoticon_name);
        if(position < getCount()) {
            Emoticon emoticon = getItem(position);
            // A null item or code point 0 leaves the cell as inflated or recycled, without
            // touching its picture or label.
            if(emoticon == null || emoticon.getCodePoint() == 0) {
                return holder.getConvertView();
            } else {
                // A nameless emoticon gets its drawable set directly and its label hidden with
                // INVISIBLE, which keeps the label's space so cells line up. A named one loads
                // through GlideLoader and shows its name.
                if(StringUtils.isEmptySequence(emoticon.getName())){
                    imageView.setImageDrawable(getContext().getResources().getDrawable(EmoticonSpans.getResId(emoticon.getCodePoint())));
                    text.setVisibility(View.INVISIBLE);
                }else{
                    GlideLoader.loadResource(getContext(), imageView, EmoticonSpans.getResId(emoticon.getCodePoint()));
                    text.setVisibility(View.VISIBLE);
                    text.setText(emoticon.getName());
                }

            }
        }
        return holder.getConvertView();
    }
}
