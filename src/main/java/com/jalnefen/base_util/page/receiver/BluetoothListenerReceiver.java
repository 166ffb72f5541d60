/*
 * Holds at most one listener, and setListener replaces any earlier one. Until a listener is set,
 * every broadcast is dropped rather than queued.
 */
package com.jalnefen.base_util.page.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the adapter's ACTION_STATE_CHANGED broadcasts into onBluetoothOn / onBluetoothOff. Other
 * actions and the turning states are ignored.
 */
public class BluetoothListenerReceiver extends BroadcastReceiver {
    private OnBluetoothListener listener;

    public void setListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is checked first, so nothing is read from the intent when no one would be
        // told.
        if (listener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra defaults to ERROR, which matches neither branch, so no callback fires.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothOn();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothOff();
        }
    }

    public interface OnBluetoothListener {
        void onBluetoothOn();

        void onBluetoothOff();
    }
}
