/*
 * Dialog that shows a view the caller builds. The constructor applies the width scale and stores
 * the view, and onCreateView hands back that same view instance when the base dialog builds its
 * content.
 */
package com.jalnefen.base_util.widget.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.flyco.dialog.widget.base.BaseDialog;

public class CustomDialog extends BaseDialog {
    private final View mView;

    public CustomDialog(@NonNull Context context, View view, float widthScale) {
        super(context);
        widthScale(widthScale);
        this.mView = view;
    }

    @Override
    public void setUiBeforShow() {
    }

    @Override
    public View onCreateView() {
        return mView;
    }

}
