/*
 * Connects the activity's password field and submit button to their layout views, and routes
 * clicks on the button to the activity's onClick through a listener that drops rapid repeat
 * clicks. unbind reverses all of this and refuses to run twice.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class InputDevicePasswordActivity_ViewBinding implements Unbinder {
    private InputDevicePasswordActivity target;

    private View submitView;

    public InputDevicePasswordActivity_ViewBinding(InputDevicePasswordActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public InputDevicePasswordActivity_ViewBinding(final InputDevicePasswordActivity target, View source) {
        this.target = target;

        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", MultiFunctionEditText.class);
        View view;
        // The view lookup is shared: the same view fills submitTv and is kept in submitView so
        // unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'submitTv' and method 'onClick'");
        target.submitTv = Utils.castView(view, R.id.tv_submit, "field 'submitTv'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        InputDevicePasswordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a second unbind call hits the null check and throws.
        this.target = null;
        target.passwordEditText = null;
        target.submitTv = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
