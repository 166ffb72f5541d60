/*
 * Finds the RecyclerView with id rv_list in the given root view, or else in the activity's decor
 * view, assigns it to managerListRv, and clears the field on unbind.
 */
package com.jalnefen.blelock.page.activity.lock.manage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class MultipleManageActivity_ViewBinding implements Unbinder {
    private MultipleManageActivity target;

    public MultipleManageActivity_ViewBinding(MultipleManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MultipleManageActivity_ViewBinding(MultipleManageActivity target, View source) {
        this.target = target;

        target.managerListRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'managerListRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MultipleManageActivity target = this.target;
        // unbind works only once; a second call throws because the target has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.managerListRv = null;
    }
}
