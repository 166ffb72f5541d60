// Stand-in for FlycoDialog's com.flyco.dialog.listener.OnOperItemClickL (library not served by any registry).
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** Called with the position of the item picked in an action sheet. */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
