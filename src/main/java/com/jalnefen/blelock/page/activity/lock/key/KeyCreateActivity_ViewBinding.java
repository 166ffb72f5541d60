/*
 * Binds KeyCreateActivity's five view fields and routes five clickable views to its single onClick
 * method. It keeps those clickable views so that unbind can detach their listeners. Construction
 * finds each view by id under the given root and fails if one is missing or has the wrong type.
 * unbind clears the target's fields and the listeners, and can run only once.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;

public class KeyCreateActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private KeyCreateActivity target;

  /**
   * Kept only so unbind can remove the listener set on it.
   */
  private View startTimeView;

  private View endTimeView;

  private View receiverUserView;

  private View disposableCheckView;

  private View submitView;

  /**
   * Uses the activity window's decor view as the root, so every id is looked up across the whole
   * window.
   */
  public KeyCreateActivity_ViewBinding(KeyCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KeyCreateActivity_ViewBinding(final KeyCreateActivity target, View source) {
    this.target = target;

    View view;
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", MultiFunctionEditText.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'endTimeTv'", TextView.class);
    target.receiverUserTv = Utils.findRequiredViewAsType(source, R.id.tv_receiver_user, "field 'receiverUserTv'", MultiFunctionEditText.class);
    target.disposableCheckIv = Utils.findRequiredViewAsType(source, R.id.iv_disposable_check, "field 'disposableCheckIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_start_time, "method 'onClick'");
    startTimeView = view;
    // DebouncingOnClickListener drops further clicks from any bound view until the main thread
    // runs its next message, so a double tap on submit does not start checkToShare twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_time, "method 'onClick'");
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_receiver_user, "method 'onClick'");
    receiverUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_disposable_check, "method 'onClick'");
    disposableCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    KeyCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the check above reject every later call.
    this.target = null;

    target.nameTv = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.receiverUserTv = null;
    target.disposableCheckIv = null;

    // Removing the listeners drops the references to target that the anonymous listeners hold.
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    receiverUserView.setOnClickListener(null);
    receiverUserView = null;
    disposableCheckView.setOnClickListener(null);
    disposableCheckView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
