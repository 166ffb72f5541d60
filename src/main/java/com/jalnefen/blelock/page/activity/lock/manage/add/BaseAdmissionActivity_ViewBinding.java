/*
 * Finds the status image and hint text by id and stores them in a BaseAdmissionActivity's fields;
 * both views must exist. unbind clears them again.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class BaseAdmissionActivity_ViewBinding implements Unbinder {
  private BaseAdmissionActivity target;

  /**
   * Binds against the activity's whole decor view.
   */
  public BaseAdmissionActivity_ViewBinding(BaseAdmissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseAdmissionActivity_ViewBinding(BaseAdmissionActivity target, View source) {
    this.target = target;

    target.statusIv = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'statusIv'", ImageView.class);
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'hintTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseAdmissionActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusIv = null;
    target.hintTv = null;
  }
}
