/*
 * Fills the rows of a money-detail list from MoneyDetailEntity.DetailEntity items supplied through
 * BaseListAdapter, reusing inflated rows through a holder stored in the view tag. Name, status and
 * time are each written only when non-empty, and the status text is coloured by the sign it
 * contains.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.wallet.MoneyDetailEntity;
import com.km.video.utils.StringUtils;
import com.km.video.widget.BaseListAdapter;

public class MoneyDetailAdapter extends BaseListAdapter {

    private Context context;

    public MoneyDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MoneyDetailEntity.DetailEntity detailEntity = (MoneyDetailEntity.DetailEntity) getItem(position);
        MoneyDetailViewHolder viewHolder;
        // A new row is inflated and its three TextViews are cached in the tag. A recycled row
        // takes the cached holder back, which relies on every row having been built by this
        // branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_money_detail_item, null);
            viewHolder = new MoneyDetailViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.add_bank_name_tv);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MoneyDetailViewHolder) convertView.getTag();
        }

        // An empty name, status or time skips setText, so that TextView keeps the text it already
        // holds.
        if (!StringUtils.isEmptySequence(detailEntity.name)) {
            viewHolder.nameView.setText(detailEntity.name);
        }
        if (!StringUtils.isEmptySequence(detailEntity.status)) {
            viewHolder.statusView.setText(detailEntity.status);
            // "+" is tested first: "+5.00" gets color_ff7701, "-5.00" gets color_222222, and a
            // status with neither sign keeps its current colour.
            if(detailEntity.status.contains("+")){
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_ff7701));
            }else if(detailEntity.status.contains("-")){
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_222222));
            }
        }
        if (!StringUtils.isEmptySequence(detailEntity.time)) {
            viewHolder.timeView.setText(detailEntity.time);
        }
        return convertView;
    }

    class MoneyDetailViewHolder {
        TextView nameView;
        TextView statusView;
        TextView timeView;
    }

}
