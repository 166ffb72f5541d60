/*
 * Connects KeyShareHistoryActivity's shareUserListRv field to the RecyclerView with id
 * rv_share_user_list, and clears it on unbind. The one-argument constructor searches the window
 * decor view.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnefen.blelock.R;

public class KeyShareHistoryActivity_ViewBinding implements Unbinder {
  private KeyShareHistoryActivity target;

  public KeyShareHistoryActivity_ViewBinding(KeyShareHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KeyShareHistoryActivity_ViewBinding(KeyShareHistoryActivity target, View source) {
    this.target = target;

    target.shareUserListRv = Utils.findRequiredViewAsType(source, R.id.rv_share_user_list, "field 'shareUserListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    KeyShareHistoryActivity target = this.target;
    // target is nulled on the first unbind, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareUserListRv = null;
  }
}
