/*
 * Read-only list of OpenRecordData rows showing the formatted date, member and opening way; it
 * sets no click handling.
 */
package com.jalnefen.blelock.page.widget.adapter;

import android.content.Context;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.OpenRecordData;

import java.text.SimpleDateFormat;
import java.util.List;

public class OpenRecordAdapter extends BaseRecyclerAdapter<OpenRecordData> {

    /**
     * Month-day and 24-hour time in the default locale and time zone, with no year. For example, 5
     * March at 2:07 pm becomes "03-05 14:07".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public OpenRecordAdapter(Context context, List<OpenRecordData> data) {
        super(context, data, R.layout.item_open_record);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenRecordData item) {
        holder.setText(R.id.tv_date, dateFormat.format(item.getDate()));
        holder.setText(R.id.tv_member, item.getMember());
        holder.setText(R.id.tv_open_mode, item.getOpenWay());
    }
}
