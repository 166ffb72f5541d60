/*
 * Wires a BaseNamedActivity to its layout. The logo, hint and name views are looked up by id into
 * the activity's fields, and clicks on the save button are sent to the activity's onClick. Each
 * view must exist, or binding fails. unbind clears the fields and the click listener, and it may
 * run only once.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class BaseNamedActivity_ViewBinding implements Unbinder {
    private BaseNamedActivity target;

    /**
     * Kept so unbind can remove the listener it set.
     */
    private View tvSaveView;

    public BaseNamedActivity_ViewBinding(BaseNamedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BaseNamedActivity_ViewBinding(final BaseNamedActivity target, View source) {
        this.target = target;

        target.logoIv = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'logoIv'", ImageView.class);
        target.hintTv = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'hintTv'", TextView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", MultiFunctionEditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_save, "method 'onClick'");
        tvSaveView = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks before forwarding to
        // onClick, so a quick double tap does not open two confirmation dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        BaseNamedActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logoIv = null;
        target.hintTv = null;
        target.nameTv = null;

        tvSaveView.setOnClickListener(null);
        tvSaveView = null;
    }
}
