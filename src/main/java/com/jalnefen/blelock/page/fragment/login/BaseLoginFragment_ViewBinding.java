/*
 * View binding for BaseLoginFragment. The constructor looks up the account, verify-code and
 * code-button views in the inflated layout and stores them in the fragment's fields. It wires the
 * code button's clicks to onGetVerifyCodeClick. unbind reverses this, and subclass bindings extend
 * it for their own views.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class BaseLoginFragment_ViewBinding implements Unbinder {
  private BaseLoginFragment target;

  /**
   * Keeps the clicked view so unbind can remove its listener after the fragment field has been
   * nulled.
   */
  private View view7f0801e7;

  public BaseLoginFragment_ViewBinding(final BaseLoginFragment target, View source) {
    this.target = target;

    View view;
    target.accountEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'accountEditText'", MultiFunctionEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'getVerifyCodeTv' and method 'onGetVerifyCodeClick'");
    target.getVerifyCodeTv = Utils.castView(view, R.id.tv_get_verify_code, "field 'getVerifyCodeTv'", TextView.class);
    view7f0801e7 = view;
    // The debouncing listener drops rapid repeat clicks before they reach onGetVerifyCodeClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetVerifyCodeClick(p0);
      }
    });
    target.verifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_verify_code, "field 'verifyCodeEditText'", MultiFunctionEditText.class);
  }

  @Override
  public void unbind() {
    BaseLoginFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountEditText = null;
    target.getVerifyCodeTv = null;
    target.verifyCodeEditText = null;

    // The listener is removed so the view no longer holds a reference back to the fragment.
    view7f0801e7.setOnClickListener(null);
    view7f0801e7 = null;
  }
}
