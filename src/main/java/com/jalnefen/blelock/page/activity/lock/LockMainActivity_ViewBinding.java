/*
 * Connects LockMainActivity's layout to its fields and click handler. The constructor looks up
 * each required view, assigns the name, hint and unlock-image fields, and attaches debouncing
 * listeners to four views that all forward to onClick. unbind reverses this by clearing the fields
 * and detaching the listeners, and it may run only once.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class LockMainActivity_ViewBinding implements Unbinder {
  private LockMainActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View view2131231062;

  private View view2131231058;

  private View view2131231060;

  private View view2131230956;

  /**
   * Uses the window's decor view as the root, so the layout must already be set or the
   * required-view lookups fail.
   */
  public LockMainActivity_ViewBinding(LockMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockMainActivity_ViewBinding(final LockMainActivity target, View source) {
    this.target = target;

    View view;
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'hintTv'", TextView.class);
    // The unlock image is both a bound field and a click target, so one lookup serves both roles.
    view = Utils.findRequiredView(source, R.id.iv_unlock, "field 'unlockIv' and method 'onClick'");
    target.unlockIv = Utils.castView(view, R.id.iv_unlock, "field 'unlockIv'", ImageView.class);
    view2131230956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock_set, "method 'onClick'");
    view2131231058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_open_door_record, "method 'onClick'");
    view2131231060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share_key, "method 'onClick'");
    view2131231062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LockMainActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.hintTv = null;
    target.unlockIv = null;

    view2131231062.setOnClickListener(null);
    view2131231062 = null;
    view2131231058.setOnClickListener(null);
    view2131231058 = null;
    view2131230956.setOnClickListener(null);
    view2131230956 = null;
    view2131231060.setOnClickListener(null);
    view2131231060 = null;
  }
}
