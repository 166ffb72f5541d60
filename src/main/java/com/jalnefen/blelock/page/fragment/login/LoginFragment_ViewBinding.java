/*
 * View binding for LoginFragment's own views. The parent binding is built first and handles the
 * shared account, code and button views. The constructor then looks up the code row, password
 * field, forgot-password link and mode-switch text, and routes the link's clicks to onClick.
 * unbind clears these fields and the listener before calling the parent unbind.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class LoginFragment_ViewBinding extends BaseLoginFragment_ViewBinding {
  /**
   * This field is separate from the parent's private target, so each class keeps its own state for
   * unbinding.
   */
  private LoginFragment target;

  private View view7f0801e6;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    // The base fields are bound first, so they are already set when this constructor finishes.
    super(target, source);

    this.target = target;

    View view;
    target.getVerifyCodeRl = Utils.findRequiredViewAsType(source, R.id.rl_get_verify_code, "field 'getVerifyCodeRl'", RelativeLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", MultiFunctionEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'forgetPasswordTv' and method 'onClick'");
    target.forgetPasswordTv = Utils.castView(view, R.id.tv_forget_password, "field 'forgetPasswordTv'", TextView.class);
    // Kept so unbind can remove the forgot-password listener.
    view7f0801e6 = view;
    // Debounced, so repeated taps on the link do not open the reset screen several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginTypeTv = Utils.findRequiredViewAsType(source, R.id.tv_login_type, "field 'loginTypeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind fails here before any fields are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getVerifyCodeRl = null;
    target.passwordEditText = null;
    target.forgetPasswordTv = null;
    target.loginTypeTv = null;

    view7f0801e6.setOnClickListener(null);
    view7f0801e6 = null;

    // The parent is unbound last. It throws on its own if it was already cleared.
    super.unbind();
  }
}
