/*
 * Connects UserInfoActivity's three annotated views and its onClick handler to the inflated
 * layout, following ButterKnife's Unbinder contract. The one-argument constructor binds against
 * the window's decor view. The two-argument constructor looks up each required view by ID, assigns
 * the fields and attaches a debouncing listener that forwards clicks to target.onClick. Each
 * clickable view is kept in a field so unbind can detach its listener later. unbind may run once
 * only; a second call throws.
 */
package com.jalnefen.blelock.page.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind clears it, and it then serves as the already-unbound
     * marker.
     */
    private UserInfoActivity target;

    /**
     * The six view fields are kept only so unbind can remove each listener, one per clickable
     * view.
     */
    private View view2131230815;
    private View view2131230973;
    private View view2131230979;
    private View view2131230974;
    private View view2131230980;
    private View view2131230981;

    public UserInfoActivity_ViewBinding(UserInfoActivity target) {
        // Uses the decor view as the lookup root, so the content view must already be set or the
        // required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the ID is missing or the view has another type. The
        // string names the field in that error.
        target.nickNameTv = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'nickNameTv'", TextView.class);
        target.avatarIv = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'avatarIv'", ImageView.class);
        target.phoneTv = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'phoneTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
        view2131230815 = view;
        // The debouncing listener filters rapid repeated clicks before forwarding to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_avatar, "method 'onClick'");
        view2131230973 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'onClick'");
        view2131230979 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ll_bind_phone gets a listener too, so its clicks also reach target.onClick.
        view = Utils.findRequiredView(source, R.id.ll_bind_phone, "method 'onClick'");
        view2131230974 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_password, "method 'onClick'");
        view2131230980 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_privacy_policy, "method 'onClick'");
        view2131230981 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        if(null == target) {
            // Makes a second unbind fail at once.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first so any later call hits the guard above.
        this.target = null;

        target.nickNameTv = null;
        target.avatarIv = null;
        target.phoneTv = null;

        // Removing each listener drops its reference back to the activity.
        view2131230815.setOnClickListener(null);
        this.view2131230815 = null;
        view2131230973.setOnClickListener(null);
        this.view2131230973 = null;
        view2131230979.setOnClickListener(null);
        this.view2131230979 = null;
        view2131230974.setOnClickListener(null);
        this.view2131230974 = null;
        view2131230980.setOnClickListener(null);
        this.view2131230980 = null;
        view2131230981.setOnClickListener(null);
        this.view2131230981 = null;
    }
}
