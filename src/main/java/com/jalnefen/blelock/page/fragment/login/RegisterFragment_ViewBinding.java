/*
 * Binds RegisterFragment's password field on top of the base binding's account, code and
 * code-button views. unbind clears that field and then hands off to the parent unbind.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.view.View;

import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class RegisterFragment_ViewBinding extends BaseLoginFragment_ViewBinding {
  private RegisterFragment target;

  /**
   * super binds the shared views and the code button click first, and then the password field is
   * bound.
   */
  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    super(target, source);

    this.target = target;

    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", MultiFunctionEditText.class);
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordEditText = null;

    // The parent unbind runs last and clears the base fields and the code button listener.
    super.unbind();
  }
}
