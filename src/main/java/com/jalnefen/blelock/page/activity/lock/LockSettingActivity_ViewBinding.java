/*
 * Connects LockSettingActivity's bound fields and its onClick method to views in its layout. The
 * constructor looks up each view once and fills nine fields. It gives ten views a debouncing
 * listener that forwards taps to target.onClick. unbind reverses this by nulling the fields and
 * removing the listeners. The clickable views are also kept here, since five of them have no field
 * in the activity.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class LockSettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  private LockSettingActivity target;

  private View cardManageView;
  private View fingerprintManageView;
  private View lockModeView;
  private View languageView;
  private View versionView;
  private View passwordManageView;
  private View deviceNameLogoView;
  private View volumeView;
  private View moreView;
  private View aboutView;

  /**
   * Uses the activity's decor view, so the lookups search the whole window content.
   */
  public LockSettingActivity_ViewBinding(LockSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockSettingActivity_ViewBinding(final LockSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change fails here rather than on later use.
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'deviceNameTv'", TextView.class);
    target.volumeTv = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'volumeTv'", TextView.class);
    target.languageTv = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'languageTv'", TextView.class);
    target.lockModeTv = Utils.findRequiredViewAsType(source, R.id.tv_lock_mode, "field 'lockModeTv'", TextView.class);
    // For views that are both a field and a click target, the view is found once and cast into the
    // field. It is then kept in its own field for unbind.
    view = Utils.findRequiredView(source, R.id.ll_btn_card_manage, "field 'cardManagerLL' and method 'onClick'");
    target.cardManagerLL = Utils.castView(view, R.id.ll_btn_card_manage, "field 'cardManagerLL'", LinearLayout.class);
    cardManageView = view;
    // The debouncing listener drops taps that arrive before it is re-enabled after the last click.
    // This keeps a quick double tap from opening two dialogs or screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_fingerprint_manage, "field 'fingerprintManagerLL' and method 'onClick'");
    target.fingerprintManagerLL = Utils.castView(view, R.id.ll_btn_fingerprint_manage, "field 'fingerprintManagerLL'", LinearLayout.class);
    fingerprintManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock_mode, "field 'lockModeRl' and method 'onClick'");
    target.lockModeRl = Utils.castView(view, R.id.rl_lock_mode, "field 'lockModeRl'", RelativeLayout.class);
    lockModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_language, "field 'languageRl' and method 'onClick'");
    target.languageRl = Utils.castView(view, R.id.rl_language, "field 'languageRl'", RelativeLayout.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_version, "field 'versionRl' and method 'onClick'");
    target.versionRl = Utils.castView(view, R.id.rl_version, "field 'versionRl'", RelativeLayout.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only the click method is bound here, because the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.ll_btn_password_manage, "method 'onClick'");
    passwordManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_device_name_logo, "method 'onClick'");
    deviceNameLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_volume, "method 'onClick'");
    volumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_more, "method 'onClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the target before anything else, so a repeated call throws instead of touching views
   * already set to null.
   */
  @Override
  public void unbind() {
    LockSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the view tree.
    target.deviceNameTv = null;
    target.volumeTv = null;
    target.languageTv = null;
    target.lockModeTv = null;
    target.cardManagerLL = null;
    target.fingerprintManagerLL = null;
    target.lockModeRl = null;
    target.languageRl = null;
    target.versionRl = null;

    // Removes each listener from its view, because the listeners hold the activity as target.
    cardManageView.setOnClickListener(null);
    cardManageView = null;
    fingerprintManageView.setOnClickListener(null);
    fingerprintManageView = null;
    lockModeView.setOnClickListener(null);
    lockModeView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    versionView.setOnClickListener(null);
    versionView = null;
    passwordManageView.setOnClickListener(null);
    passwordManageView = null;
    deviceNameLogoView.setOnClickListener(null);
    deviceNameLogoView = null;
    volumeView.setOnClickListener(null);
    volumeView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
