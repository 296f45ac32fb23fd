/*
 * Feeds a mixed list of detail-page rows to an Android list view, where each ViewTypeModel's
 * viewType picks a holder: brief, related video, half ad or large ad. A holder is built once per
 * new row view and kept in its tag. Binding is skipped when a reused holder already shows a model
 * with the same hashCode, except for brief rows. The last brief holder built is remembered so that
 * releaseHolder can unregister it from its bus.
 */
package com.km.video.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.km.video.detail.brief2.AdHalfHolder;
import com.km.video.detail.brief2.AdLargeHolder;
import com.km.video.detail.brief2.BaseHolder;
import com.km.video.detail.brief2.BriefHolder;
import com.km.video.detail.brief2.RelatedVideoHolder;
import com.km.video.detail.callback.DetailListener;
import com.km.video.entity.detail.ViewTypeModel;

import java.util.ArrayList;

public class ViewTypeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ViewTypeModel> models = new ArrayList<>();
    private DetailListener listener;

    public ViewTypeAdapter(Context context, ArrayList<ViewTypeModel> models) {
        this.context = context;
        this.models.addAll(models);
    }

    public void setModels(ArrayList<ViewTypeModel> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    public void removeModel(ViewTypeModel model) {
        models.remove(model);
        notifyDataSetChanged();
    }

    public ArrayList<ViewTypeModel> getModels() {
        return models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder = null;

        if (convertView == null) {
            // A type of -1 from getItemViewType, or any value without a case, leaves holder null.
            switch (getItemViewType(position)) {
                case ViewTypeModel.BRIEF:
                    holder = new BriefHolder(context);
                    currentHolder = (BriefHolder) holder;
                    break;
                case ViewTypeModel.REC:
                    holder = new RelatedVideoHolder(context);
                    break;
                case ViewTypeModel.AD_HALF:
                    holder = new AdHalfHolder(context);
                    break;
                case ViewTypeModel.AD_LARGE:
                    holder = new AdLargeHolder(context);
                    break;
            }
            if (holder == null) {
                // An untagged empty placeholder; if it comes back as convertView, the null-tag
                // branch below returns it unbound.
                convertView = new RelativeLayout(context);
                return convertView;
            }
            convertView = holder.getView();
            convertView.setTag(holder);
            // The listener is attached only at creation, so holders built before a later
            // setListener keep the old one.
            holder.setListener(listener);
        } else {
            holder = (BaseHolder) convertView.getTag();
            if (holder == null) {
                return convertView;
            }
        }
        // Rebind when the holder shows another model; type 0 always rebinds
        if (position < models.size()) {
            ViewTypeModel model = models.get(position);
            // Example: a reused holder with itemId 42, given a model whose hashCode is 42, is left
            // as it is unless that model is a brief row.
            if (holder.itemId != model.hashCode() || model.viewType == ViewTypeModel.BRIEF) {
                holder.bind(model);
                holder.setItemId(model.hashCode());
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle rows for
        // empty, out-of-range or null positions.
        return (models == null || models.size() == 0 || position >= models.size() || models.get(position) == null) ? -1 : models.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle bin per type, so every viewType used must lie between 0 and
        // 15.
        return 16;
    }

    /**
     * Holds the last BriefHolder built in getView. releaseHolder unregisters it from its bus and
     * clears the field, and a second call does nothing.
     */
    private BriefHolder currentHolder;

    public void releaseHolder() {
        if (currentHolder != null) {
            currentHolder.unregisterBus();
            currentHolder = null;
        }
    }
}
