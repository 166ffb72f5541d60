package com.jalnefen.base_util.widget.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

/**
 * ActionSheetDialog that closes itself when an item is picked. DialogUtil keeps no reference to
 * the sheet, so its callers' listeners cannot close it.
 */
public class WeuiActionSheetDialog extends ActionSheetDialog {

    public WeuiActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, items, animateView);
    }

    @Override
    public void setOnOperItemClickL(final OnOperItemClickL onOperItemClickL) {
        super.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
    }
}
