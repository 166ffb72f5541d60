/*
 * Connects KeyListActivity's managerListRv field to the RecyclerView with id rv_list, and clears
 * it again on unbind. The one-argument constructor searches the activity's window decor view.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class KeyListActivity_ViewBinding implements Unbinder {
  private KeyListActivity target;

  public KeyListActivity_ViewBinding(KeyListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KeyListActivity_ViewBinding(KeyListActivity target, View source) {
    this.target = target;

    target.managerListRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'managerListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    KeyListActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.managerListRv = null;
  }
}
