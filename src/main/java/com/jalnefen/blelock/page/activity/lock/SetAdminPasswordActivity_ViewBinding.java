/*
 * Connects SetAdminPasswordActivity's two input fields and its submit text view to layout views by
 * id. Submit clicks are routed to the activity's onClick through a debouncing listener, which
 * drops rapid repeat clicks. The submit view is kept in its own field so unbind can remove the
 * listener after clearing the activity's fields. unbind may run only once, because it clears
 * target and throws on a second call.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class SetAdminPasswordActivity_ViewBinding implements Unbinder {
  private SetAdminPasswordActivity target;

  private View submitView;

  public SetAdminPasswordActivity_ViewBinding(SetAdminPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listener captures it.
   */
  public SetAdminPasswordActivity_ViewBinding(final SetAdminPasswordActivity target,
      View source) {
    this.target = target;

    View view;
    target.input1Ed = Utils.findRequiredViewAsType(source, R.id.edit_text_input_text_1, "field 'input1Ed'", MultiFunctionEditText.class);
    target.input2Ed = Utils.findRequiredViewAsType(source, R.id.edit_text_input_text_2, "field 'input2Ed'", MultiFunctionEditText.class);
    // The single lookup serves both the field and the click binding. Its description names both,
    // so an error message points to each user of the id.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'submitTv' and method 'onClick'");
    target.submitTv = Utils.castView(view, R.id.tv_submit, "field 'submitTv'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetAdminPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input1Ed = null;
    target.input2Ed = null;
    target.submitTv = null;

    // Removing the listener means the view no longer refers to the activity through the anonymous
    // listener.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
