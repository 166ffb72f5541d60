/*
 * Shows KeyData rows by password nickname in the same tab-list layout as the device list, and
 * forwards a tap on the row container to the registered callback. The handler is attached only if
 * the callback was set before the row was bound, and there is no delete or edit action here.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.KeyData;

import java.util.List;

public class MainKeyListAdapter extends BaseRecyclerAdapter<KeyData> {

    public MainKeyListAdapter(Context context, List<KeyData> data) {
        super(context, data, R.layout.item_main_tab_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, KeyData item) {
        holder.setText(R.id.tv_name, item.getPasswordNickname());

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
        void onItemClick(KeyData item);
    }
}
