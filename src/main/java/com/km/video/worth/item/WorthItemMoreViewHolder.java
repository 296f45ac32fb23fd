/*
 * Shows a section title with a see-more button, where only the button is clickable; a throttled
 * click reports the bound entity to the listener as a download event.
 */
package com.km.video.worth.item;

import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.helper.ClickThrottle;

//带标题和查看更多按钮的ViewHolder
public class WorthItemMoreViewHolder extends WorthItemBaseViewHolder implements View.OnClickListener {
    private TextView titleView;//标题
    private TextView moreView;//查看更多按钮


    public WorthItemMoreViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_item_title);
        moreView = (TextView) itemView.findViewById(R.id.main_worth_item_more);

        moreView.setOnClickListener(this);
    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);

        if (entity != null) {
            titleView.setText(entity.title);
        }
    }

    @Override
    public void onClick(View v) {
        // The throttle check comes first, so a suppressed click does nothing even when a listener
        // is set.
        if (ClickThrottle.isClickAllowed()) {
            if (listener != null) {
                listener.onWorthDownload(entity);
            }
        }
    }

}
