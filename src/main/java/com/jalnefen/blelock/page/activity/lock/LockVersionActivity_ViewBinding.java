/*
 * Binds LockVersionActivity's icon, arc progress, progress label, version labels and update button
 * from its layout. Taps on the update button reach target.onClick through a debouncing listener,
 * and unbind clears everything again.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.czp.library.ArcProgress;
import com.jalnefen.blelock.R;

public class LockVersionActivity_ViewBinding implements Unbinder {
  private LockVersionActivity target;

  /**
   * Kept so that unbind can remove the update button's click listener.
   */
  private View updateView;

  public LockVersionActivity_ViewBinding(LockVersionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is missing or has the wrong view type, for example if
   * progress_bar is not an ArcProgress.
   */
  public LockVersionActivity_ViewBinding(final LockVersionActivity target, View source) {
    this.target = target;

    View view;
    target.iconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iconIv'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ArcProgress.class);
    target.progressTv = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'progressTv'", TextView.class);
    target.currentVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'currentVersionTv'", TextView.class);
    target.newestVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_newest_version, "field 'newestVersionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_update, "field 'updateTv' and method 'onClick'");
    target.updateTv = Utils.castView(view, R.id.tv_update, "field 'updateTv'", TextView.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws here, because the first call already cleared the target.
    LockVersionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconIv = null;
    target.progressBar = null;
    target.progressTv = null;
    target.currentVersionTv = null;
    target.newestVersionTv = null;
    target.updateTv = null;

    updateView.setOnClickListener(null);
    updateView = null;
  }
}
