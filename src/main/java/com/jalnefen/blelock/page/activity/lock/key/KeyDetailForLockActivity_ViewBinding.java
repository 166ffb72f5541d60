/*
 * Binds KeyDetailForLockActivity's date and status text views by their ids under the given root
 * view, and unbind clears them again. There are no click bindings.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class KeyDetailForLockActivity_ViewBinding implements Unbinder {
  private KeyDetailForLockActivity target;

  public KeyDetailForLockActivity_ViewBinding(KeyDetailForLockActivity target) {
    // Uses the window decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public KeyDetailForLockActivity_ViewBinding(KeyDetailForLockActivity target, View source) {
    this.target = target;

    // Each lookup is required and typed, so the layout must contain both ids as TextViews.
    target.effectiveDateTv = Utils.findRequiredViewAsType(source, R.id.tv_effective_date, "field 'effectiveDateTv'", TextView.class);
    target.effectiveTimesTv = Utils.findRequiredViewAsType(source, R.id.tv_effective_times, "field 'effectiveTimesTv'", TextView.class);
  }

  @Override
  public void unbind() {
    KeyDetailForLockActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.effectiveDateTv = null;
    target.effectiveTimesTv = null;
  }
}
