/*
 * Binds OpenRecordActivity's refresh layout and record list to their views by id, and clears them
 * again on unbind. The one-argument constructor searches the window's decor view. A missing or
 * wrongly typed view throws, with the quoted field name in the message.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalnefen.blelock.R;

public class OpenRecordActivity_ViewBinding implements Unbinder {
  private OpenRecordActivity target;

  public OpenRecordActivity_ViewBinding(OpenRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OpenRecordActivity_ViewBinding(OpenRecordActivity target, View source) {
    this.target = target;

    target.openRecordRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout_open_record, "field 'openRecordRefreshLayout'", SmartRefreshLayout.class);
    target.openRecordRv = Utils.findRequiredViewAsType(source, R.id.rv_open_record, "field 'openRecordRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OpenRecordActivity target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openRecordRefreshLayout = null;
    target.openRecordRv = null;
  }
}
