/*
 * Binds a list of KeyData into rows of the shared multiple-manage layout, showing each key's
 * password nickname with the edit icon hidden. When a callback is registered, each row gets one
 * click listener. It sends taps on the row container to onItemClick and taps on the delete icon to
 * onDeleteClick.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.KeyData;

import java.util.List;

public class KeyListAdapter extends BaseRecyclerAdapter<KeyData> {

    public KeyListAdapter(Context context, List<KeyData> data) {
        super(context, data, R.layout.item_multiple_manage);
    }

    @Override
    protected void convert(BaseViewHolder holder, KeyData item) {
        holder.setText(R.id.tv_name, item.getPasswordNickname());
        holder.setVisible(R.id.iv_edit, false);

        // The callback is read at bind time, so it must be set before rows are bound. Rows bound
        // earlier get no click handlers until they are bound again.
        if (onItemClickListener != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatching on the view id lets one listener serve both targets; any other
                    // id does nothing.
                    switch (v.getId()) {
                        case R.id.cl_parent: {
                            onItemClickListener.onItemClick(item);
                            break;
                        }
                        case R.id.iv_delete: {
                            onItemClickListener.onDeleteClick(item);
                            break;
                        }
                    }
                }
            };
            holder.setOnClickListener(R.id.iv_delete, onClickListener);
            holder.setOnClickListener(R.id.cl_parent, onClickListener);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(KeyData item);

        void onDeleteClick(KeyData item);
    }
}
