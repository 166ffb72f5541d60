/*
 * Binds ManagerItem rows by name into the multiple-manage layout, showing the edit icon only for
 * items whose isManager is true. When a callback is registered, each row gets one listener that
 * dispatches by view id. Container taps go to onItemClick, the delete icon to onDeleteClick and
 * the edit icon to onEditClick. The callback must be set before rows are bound to take effect.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.ManagerItem;

import java.util.List;

public class MultipleManageAdapter extends BaseRecyclerAdapter<ManagerItem> {

    public MultipleManageAdapter(Context context, List<ManagerItem> data) {
        super(context, data, R.layout.item_multiple_manage);
    }

    @Override
    protected void convert(BaseViewHolder holder, ManagerItem item) {
        // A hidden edit icon still receives the listener below, but it gets no taps while hidden.
        holder.setVisible(R.id.iv_edit, item.isManager());
        holder.setText(R.id.tv_name, item.getName());

        if (onItemClickListener != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids other than the three wired below fall through and do nothing.
                    switch (v.getId()) {
                        case R.id.cl_parent: {
                            onItemClickListener.onItemClick(item);
                            break;
                        }
                        case R.id.iv_delete: {
                            onItemClickListener.onDeleteClick(item);
                            break;
                        }
                        case R.id.iv_edit: {
                            onItemClickListener.onEditClick(item);
                            break;
                        }
                    }
                }
            };
            holder.setOnClickListener(R.id.iv_delete, onClickListener);
            holder.setOnClickListener(R.id.iv_edit, onClickListener);
            holder.setOnClickListener(R.id.cl_parent, onClickListener);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Implementers must handle all three actions. onEditClick only arrives for manager items,
     * because the edit icon is hidden for all others.
     */
    public interface OnItemClickListener {
        void onItemClick(ManagerItem item);

        void onDeleteClick(ManagerItem item);

        void onEditClick(ManagerItem item);
    }
}
