/*
 * Binds WakeUpDeviceActivity's hint text view by id, searching the window's decor view when no
 * root is given. It nulls the view on unbind, and a second unbind call throws.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class WakeUpDeviceActivity_ViewBinding implements Unbinder {
  private WakeUpDeviceActivity target;

  public WakeUpDeviceActivity_ViewBinding(WakeUpDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WakeUpDeviceActivity_ViewBinding(WakeUpDeviceActivity target, View source) {
    this.target = target;

    // A missing view, or one that is not a TextView, throws with the quoted field name in the
    // message.
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.tv_wait_hint, "field 'hintTv'", TextView.class);
  }

  @Override
  public void unbind() {
    WakeUpDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hintTv = null;
  }
}
