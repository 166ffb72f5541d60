/*
 * Shows a short toast from any thread by posting it to the given activity's UI thread.
 */
package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    private static final String TAG = "test123";

    public static void show(Activity mContext, String content) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
