/*
 * Links ResetPasswordActivity's annotated fields to the views in its layout and routes taps on the
 * get-code text and the submit button to the activity's onClick. Every view is looked up as
 * required, so a layout missing any of these ids fails at binding time rather than later. unbind
 * clears the fields and listeners and can be called only once.
 */
package com.jalnefen.blelock.page.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  /**
   * Keeps the get-code view so unbind can remove its click listener.
   */
  private View view2131231207;

  /**
   * Keeps the submit button view for the same reason.
   */
  private View view2131231186;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.accountEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'accountEditText'", MultiFunctionEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'getVerifyCodeTv' and method 'onClick'");
    target.getVerifyCodeTv = Utils.castView(view, R.id.tv_get_verify_code, "field 'getVerifyCodeTv'", TextView.class);
    view2131231207 = view;
    // Both listeners forward to the same onClick, which tells the two views apart by id; the
    // debouncing base class drops taps that arrive too close together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.verifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_verify_code, "field 'verifyCodeEditText'", MultiFunctionEditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", MultiFunctionEditText.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_confirm_password, "field 'confirmPasswordEditText'", MultiFunctionEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_btn, "field 'btnTv' and method 'onClick'");
    target.btnTv = Utils.castView(view, R.id.tv_btn, "field 'btnTv'", TextView.class);
    view2131231186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountEditText = null;
    target.getVerifyCodeTv = null;
    target.verifyCodeEditText = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.btnTv = null;

    // Listeners are removed so the views no longer call into the released activity.
    view2131231207.setOnClickListener(null);
    view2131231207 = null;
    view2131231186.setOnClickListener(null);
    view2131231186 = null;
  }
}
