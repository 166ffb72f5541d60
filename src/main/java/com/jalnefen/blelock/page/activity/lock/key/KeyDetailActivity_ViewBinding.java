/*
 * Binds KeyDetailActivity's five views by their ids and sends clicks on the unlock image to
 * unlock(), and unbind undoes both.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class KeyDetailActivity_ViewBinding implements Unbinder {
  private KeyDetailActivity target;

  /**
   * Kept so unbind can detach the click listener from the unlock image.
   */
  private View view2131230956;

  /**
   * Looks the views up under the activity's decor view, so the layout must already be set.
   */
  public KeyDetailActivity_ViewBinding(KeyDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KeyDetailActivity_ViewBinding(final KeyDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_unlock, "field 'unlockIv' and method 'unlock'");
    target.unlockIv = Utils.castView(view, R.id.iv_unlock, "field 'unlockIv'", ImageView.class);
    view2131230956 = view;
    // Filters rapid repeated clicks before calling unlock.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unlock();
      }
    });
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'hintTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTv'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'endTimeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    KeyDetailActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unlockIv = null;
    target.hintTv = null;
    target.statusTv = null;
    target.startTimeTv = null;
    target.endTimeTv = null;

    view2131230956.setOnClickListener(null);
    view2131230956 = null;
  }
}
