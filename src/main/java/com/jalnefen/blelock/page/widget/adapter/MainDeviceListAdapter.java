/*
 * Shows DeviceData rows by the nickname of their device VO. Taps and long presses on the row
 * container go to two callbacks that are set separately. Each handler is attached only if its
 * callback was set before the row was bound.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

import java.util.List;

public class MainDeviceListAdapter extends BaseRecyclerAdapter<DeviceData> {

    public MainDeviceListAdapter(Context context, List<DeviceData> data) {
        super(context, data, R.layout.item_main_tab_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceData item) {
        // getDeviceVO must return a non-null object for every item, or binding this row throws.
        holder.setText(R.id.tv_name, item.getDeviceVO().getNickName());

        if (onItemClickListener != null) {
            holder.setOnClickListener(R.id.cl_parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(item);
                }
            });
        }

        // Works independently of the tap callback, so a row can have either handler, both or none.
        if (onItemLongClickListener != null) {
            holder.setOnLongClickListener(R.id.cl_parent, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The callback's result goes straight back to Android. True consumes the long
                    // press, so no click follows on release. False lets the normal click fire as
                    // well.
                    return onItemLongClickListener.onItemLongClick(item);
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceData item);
    }

    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(DeviceData item);
    }
}
