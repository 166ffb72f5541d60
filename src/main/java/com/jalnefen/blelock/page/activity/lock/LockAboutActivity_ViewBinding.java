/*
 * Looks up the two text views of the about screen in the given root view and assigns them to the
 * activity's fields. unbind clears those fields and throws if called a second time.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class LockAboutActivity_ViewBinding implements Unbinder {
    private LockAboutActivity target;

    public LockAboutActivity_ViewBinding(LockAboutActivity target) {
        // The decor view is the lookup root, so the layout must be inflated before this
        // constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public LockAboutActivity_ViewBinding(LockAboutActivity target, View source) {
        this.target = target;

        target.softwareVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_soft_ware_version, "field 'softwareVersionTv'", TextView.class);
        target.factorySerialNumberTv = Utils.findRequiredViewAsType(source, R.id.tv_factory_serial_number, "field 'factorySerialNumberTv'", TextView.class);
    }

    @Override
    public void unbind() {
        LockAboutActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target before the fields makes a repeated unbind fail at the check above.
        this.target = null;
        target.softwareVersionTv = null;
        target.factorySerialNumberTv = null;
    }
}
