/*
 * Feeds a list of comments to an Android list view, drawing each CommentBean in a row built by a
 * CommentHolder. The adapter keeps its own copy of the list, which setComments and removeComment
 * change before notifying the view. Recycled rows find their holder again through the row view's
 * tag.
 */
package com.km.video.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.km.video.detail.brief2.CommentHolder;
import com.km.video.detail.callback.CommentListener;
import com.km.video.entity.detail.CommentBean;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{
    /**
     * Owned by the adapter: the constructor and setComments copy into it, so later edits to the
     * caller's list are not seen here.
     */
    private ArrayList<CommentBean> comments = new ArrayList<>();
    private Context context;

    private CommentListener listener;

    public CommentAdapter(Context context, ArrayList<CommentBean> comments) {
        this.context = context;
        this.comments.addAll(comments);
    }

    public void setComments(ArrayList<CommentBean> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void removeComment(CommentBean comment) {
        // Removes the first element equal to the argument; the view is notified even when nothing
        // matched.
        comments.remove(comment);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; edits made through it reach the view only after a later
     * notify.
     */
    public ArrayList<CommentBean> getComments() {
        return comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return comments.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder(context);
            convertView = holder.getItemView();
            convertView.setTag(holder);
            // The listener is attached only when a holder is first built, so setListener must come
            // before the list creates its rows.
            holder.setActionListener(listener);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        if (position < comments.size()) {
            holder.setComment(comments.get(position));
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
