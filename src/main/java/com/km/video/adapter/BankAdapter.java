/*
 * Shows a list of bank names and reports the one the user taps. getItemView decodes each entity's
 * Base64 name, shows it, and installs a click handler that gives the decoded text to the
 * BankSelectListener. The view holder is stored in the row's tag so recycled rows skip the view
 * lookups.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.wallet.BankEntity;
import com.km.video.utils.Base64Codec;
import com.km.video.utils.StringUtils;
import com.km.video.widget.BaseListAdapter;

public class BankAdapter extends BaseListAdapter {

    private Context context;
    /**
     * May be null; taps are then ignored.
     */
    private BankSelectListener listener;

    public BankAdapter(Context context, BankSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getItemView(int position, View root, ViewGroup viewGroup) {
        BankEntity.BankDetailEntity bankEntity = (BankEntity.BankDetailEntity) getItem(position);
        BankViewHolder holder = null;
        if (root == null) {
            root = LayoutInflater.from(context).inflate(R.layout.ys_adapter_bank_detail_item, null);
            holder = new BankViewHolder();
            holder.container = (RelativeLayout) root.findViewById(R.id.rl);
            holder.nameView = (TextView) root.findViewById(R.id.add_bank_name_tv);
            // The tag is what lets the else branch below reuse the same holder when the row is
            // recycled.
            root.setTag(holder);
        } else {
            holder = (BankViewHolder) root.getTag();
        }
        // Names are stored Base64-encoded and are decoded with the platform default charset. An
        // empty name clears the recycled row's text and click listener.
        if (!StringUtils.isEmptySequence(bankEntity.name)) {
            // Decoded once per bind and captured by the click handler, so a tap reports exactly
            // the text the row shows.
            final String text = new String(Base64Codec.decode(bankEntity.name));
            holder.nameView.setText(text);
            // A new listener replaces the old one on each bind, so a recycled row never reports
            // the name it showed before.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(text);
                    }
                }
            });
        } else {
            holder.nameView.setText("");
            holder.container.setOnClickListener(null);
        }

        return root;
    }

    /**
     * Caches the tap target and the name label looked up once per inflated row.
     */
    class BankViewHolder {

        RelativeLayout container;
        TextView nameView;
    }

    /**
     * Receives the decoded name, not the encoded value stored in the entity.
     */
    public interface BankSelectListener {
        void onSelect(String name);
    }
}
