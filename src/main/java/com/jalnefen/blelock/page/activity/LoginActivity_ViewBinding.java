/*
 * ButterKnife-style binder for LoginActivity. It finds six required views, assigns them to the
 * activity's fields, and attaches click listeners to four of them that all forward to the single
 * onClick method. unbind reverses both steps.
 */
package com.jalnefen.blelock.page.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * References to the four clicked views are kept only so that unbind can remove their listeners.
   */
  private View loginTvView;
  private View registerTvView;
  private View btnTvView;
  private View llAgreeContentView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the decor view as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'loginTv' and method 'onClick'");
    target.loginTv = Utils.castView(view, R.id.tv_login, "field 'loginTv'", TextView.class);
    loginTvView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so fast double taps do not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'registerTv' and method 'onClick'");
    target.registerTv = Utils.castView(view, R.id.tv_register, "field 'registerTv'", TextView.class);
    registerTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The indicator is used as a plain View, so no cast is needed.
    target.indicatorView = Utils.findRequiredView(source, R.id.view_indicator, "field 'indicatorView'");
    view = Utils.findRequiredView(source, R.id.tv_btn, "field 'btnTv' and method 'onClick'");
    target.btnTv = Utils.castView(view, R.id.tv_btn, "field 'btnTv'", TextView.class);
    btnTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.agreeStateIv = Utils.findRequiredViewAsType(source, R.id.iv_agree_state, "field 'agreeStateIv'", ImageView.class);
    target.agreeContentTv = Utils.findRequiredViewAsType(source, R.id.tv_agree_content, "field 'agreeContentTv'", TextView.class);
    // This container has no field on the activity; it is looked up only so that it gets a click
    // listener.
    view = Utils.findRequiredView(source, R.id.ll_agree_content, "method 'onClick'");
    llAgreeContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginTv = null;
    target.registerTv = null;
    target.indicatorView = null;
    target.btnTv = null;
    target.agreeStateIv = null;
    target.agreeContentTv = null;

    // Each listener is removed before its reference is dropped, so a view that outlives the
    // binding no longer calls into the activity.
    loginTvView.setOnClickListener(null);
    loginTvView = null;
    registerTvView.setOnClickListener(null);
    registerTvView = null;
    btnTvView.setOnClickListener(null);
    btnTvView = null;
    llAgreeContentView.setOnClickListener(null);
    llAgreeContentView = null;
  }
}
