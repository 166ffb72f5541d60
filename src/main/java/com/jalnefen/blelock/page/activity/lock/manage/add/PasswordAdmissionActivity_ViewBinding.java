/*
 * Connects PasswordAdmissionActivity's annotated fields to the views in its layout and routes taps
 * on the submit view to its onClick. The constructor looks up each view by id and fails if a view
 * is missing or has the wrong type. unbind releases every reference so the activity is not held
 * after it is gone.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class PasswordAdmissionActivity_ViewBinding implements Unbinder {
  private PasswordAdmissionActivity target;

  /**
   * Kept so unbind can remove the click listener it set on the submit view.
   */
  private View view7f080202;

  public PasswordAdmissionActivity_ViewBinding(PasswordAdmissionActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PasswordAdmissionActivity_ViewBinding(final PasswordAdmissionActivity target,
      View source) {
    this.target = target;

    View view;
    target.logoIv = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'logoIv'", ImageView.class);
    target.inputTextHint1Tv = Utils.findRequiredViewAsType(source, R.id.tv_hint_1, "field 'inputTextHint1Tv'", TextView.class);
    target.inputTextHint2Tv = Utils.findRequiredViewAsType(source, R.id.tv_hint_2, "field 'inputTextHint2Tv'", TextView.class);
    target.inputTextHint3Tv = Utils.findRequiredViewAsType(source, R.id.tv_hint_3, "field 'inputTextHint3Tv'", TextView.class);
    target.input1Tv = Utils.findRequiredViewAsType(source, R.id.tv_edit_text_1, "field 'input1Tv'", MultiFunctionEditText.class);
    target.input2Tv = Utils.findRequiredViewAsType(source, R.id.tv_edit_text_2, "field 'input2Tv'", MultiFunctionEditText.class);
    target.input3Tv = Utils.findRequiredViewAsType(source, R.id.tv_edit_text_3, "field 'input3Tv'", MultiFunctionEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'submitTv' and method 'onClick'");
    target.submitTv = Utils.castView(view, R.id.tv_submit, "field 'submitTv'", TextView.class);
    view7f080202 = view;
    // The debouncing listener drops a tap that follows the previous one too closely, so a quick
    // double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PasswordAdmissionActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoIv = null;
    target.inputTextHint1Tv = null;
    target.inputTextHint2Tv = null;
    target.inputTextHint3Tv = null;
    target.input1Tv = null;
    target.input2Tv = null;
    target.input3Tv = null;
    target.submitTv = null;

    view7f080202.setOnClickListener(null);
    view7f080202 = null;
  }
}
