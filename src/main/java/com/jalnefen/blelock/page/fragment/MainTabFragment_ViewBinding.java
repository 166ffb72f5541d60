/*
 * Connects MainTabFragment's list and add-device views from its inflated layout and routes taps on
 * the add-device button to its onClick; unbind clears these references again.
 */
package com.jalnefen.blelock.page.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class MainTabFragment_ViewBinding implements Unbinder {
  private MainTabFragment target;

  /**
   * Held only so unbind can detach the listener from the add-device button.
   */
  private View view7f0800d1;

  public MainTabFragment_ViewBinding(final MainTabFragment target, View source) {
    this.target = target;

    View view;
    target.addDeviceCl = Utils.findRequiredViewAsType(source, R.id.cl_add_device, "field 'addDeviceCl'", ConstraintLayout.class);
    target.listRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'listRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_device, "method 'onClick'");
    view7f0800d1 = view;
    // The debouncing listener drops a tap that follows the previous one too closely, so one quick
    // double tap opens the wake-up screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainTabFragment target = this.target;
    // Unbinding twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addDeviceCl = null;
    target.listRv = null;

    view7f0800d1.setOnClickListener(null);
    view7f0800d1 = null;
  }
}
