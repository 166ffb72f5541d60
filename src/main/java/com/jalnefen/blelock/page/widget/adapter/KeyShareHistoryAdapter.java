/*
 * Lists KeyShareHistoryData rows by name and shows the selection mark only for items whose
 * isSelected is true. A tap on a row forwards the item to the registered callback.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.KeyShareHistoryData;

import java.util.List;

public class KeyShareHistoryAdapter extends BaseRecyclerAdapter<KeyShareHistoryData> {

    public KeyShareHistoryAdapter(Context context, List<KeyShareHistoryData> data) {
        super(context, data, R.layout.item_key_share_history);
    }

    @Override
    protected void convert(BaseViewHolder holder, KeyShareHistoryData item) {
        holder.setText(R.id.tv_name, item.getName());
        // The mark reflects isSelected at bind time, so a change in selection shows only after the
        // row is bound again.
        holder.setVisible(R.id.iv_select_state, item.isSelected());

        // If no callback is set when the row is bound, the row gets no click handler.
        if (onItemClickListener != null) {
            holder.setOnClickListener(R.id.cl_parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(item);
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(KeyShareHistoryData item);
    }
}
