/*
 * Connects LockMoreActivity to its layout using ButterKnife. The constructor finds each annotated
 * view under a root view, stores it in the activity's field, and hooks the clickable ones to the
 * activity's onClick through debouncing listeners. It keeps those clickable views in its own
 * fields so their listeners can be removed later. unbind clears the activity's view fields and the
 * listeners, and it can run only once.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class LockMoreActivity_ViewBinding implements Unbinder {
  /**
   * This is set by the constructor and cleared by unbind. A null value means the bindings are
   * already released.
   */
  private LockMoreActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners. The factory reset view
   * is kept here too, although the activity has no field for it.
   */
  private View imaginaryNumberBtnView;
  private View explosionProofWarningView;
  private View closeTimeView;
  private View autoCloseView;
  private View openDirectionView;
  private View motorTorqueView;
  private View flipObliqueTimeView;
  private View factoryResetView;

  public LockMoreActivity_ViewBinding(LockMoreActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LockMoreActivity_ViewBinding(final LockMoreActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is absent from
    // the layout or the view has another type.
    target.imaginaryNumberFl = Utils.findRequiredViewAsType(source, R.id.fl_btn_imaginary_number, "field 'imaginaryNumberFl'", FrameLayout.class);
    View view;
    // Views that are both a field and a click target are found first and cast separately, so the
    // same object can get a listener and be kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_btn_imaginary_number, "field 'imaginaryNumberBtnIv' and method 'onClick'");
    target.imaginaryNumberBtnIv = Utils.castView(view, R.id.iv_btn_imaginary_number, "field 'imaginaryNumberBtnIv'", ImageView.class);
    imaginaryNumberBtnView = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, so a
    // fast double tap runs onClick once and sends one command, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // alwaysOpenIv is only a field and gets no click listener.
    target.alwaysOpenIv = Utils.findRequiredViewAsType(source, R.id.iv_btn_always_open, "field 'alwaysOpenIv'", ImageView.class);
    target.explosionProofWarningFl = Utils.findRequiredViewAsType(source, R.id.fl_btn_explosion_proof_warning, "field 'explosionProofWarningFl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_explosion_proof_warning, "field 'explosionProofWarningIv' and method 'onClick'");
    target.explosionProofWarningIv = Utils.castView(view, R.id.iv_btn_explosion_proof_warning, "field 'explosionProofWarningIv'", ImageView.class);
    explosionProofWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.autoLockToggleLL = Utils.findRequiredViewAsType(source, R.id.ll_auto_lock_toggle, "field 'autoLockToggleLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_close_time, "field 'closeTimeTv' and method 'onClick'");
    target.closeTimeTv = Utils.castView(view, R.id.tv_btn_close_time, "field 'closeTimeTv'", TextView.class);
    closeTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_auto_close, "field 'autoCloseTv' and method 'onClick'");
    target.autoCloseTv = Utils.castView(view, R.id.tv_btn_auto_close, "field 'autoCloseTv'", TextView.class);
    autoCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_open_direction, "field 'openDirectionTv' and method 'onClick'");
    target.openDirectionTv = Utils.castView(view, R.id.tv_btn_open_direction, "field 'openDirectionTv'", TextView.class);
    openDirectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_motor_torque, "field 'motorTorqueTv' and method 'onClick'");
    target.motorTorqueTv = Utils.castView(view, R.id.tv_btn_motor_torque, "field 'motorTorqueTv'", TextView.class);
    motorTorqueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_tongue_flip_oblique_time, "field 'flipObliqueTimeTv' and method 'onClick'");
    target.flipObliqueTimeTv = Utils.castView(view, R.id.tv_btn_tongue_flip_oblique_time, "field 'flipObliqueTimeTv'", TextView.class);
    flipObliqueTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The factory reset view is only a click target, so it is kept here but not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.tv_factory_reset, "method 'onClick'");
    factoryResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LockMoreActivity target = this.target;
    // A second unbind throws instead of running again on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so the check above catches any later call.
    this.target = null;

    // Nulling the fields lets the views be freed even while the activity object lives on.
    target.imaginaryNumberFl = null;
    target.imaginaryNumberBtnIv = null;
    target.alwaysOpenIv = null;
    target.explosionProofWarningFl = null;
    target.explosionProofWarningIv = null;
    target.autoLockToggleLL = null;
    target.closeTimeTv = null;
    target.autoCloseTv = null;
    target.openDirectionTv = null;
    target.motorTorqueTv = null;
    target.flipObliqueTimeTv = null;

    // Removing each listener also drops its hold on the activity, since every listener calls
    // target.onClick.
    imaginaryNumberBtnView.setOnClickListener(null);
    imaginaryNumberBtnView = null;
    explosionProofWarningView.setOnClickListener(null);
    explosionProofWarningView = null;
    closeTimeView.setOnClickListener(null);
    closeTimeView = null;
    autoCloseView.setOnClickListener(null);
    autoCloseView = null;
    openDirectionView.setOnClickListener(null);
    openDirectionView = null;
    motorTorqueView.setOnClickListener(null);
    motorTorqueView = null;
    flipObliqueTimeView.setOnClickListener(null);
    flipObliqueTimeView = null;
    factoryResetView.setOnClickListener(null);
    factoryResetView = null;
  }
}
