/*
 * Ties BLE scanning to one Activity: initAndScan requests location permissions, registers a
 * receiver for adapter state and ACL connect and disconnect broadcasts, and starts an unlimited
 * scan once Bluetooth is on. If the adapter is off it asks the user to enable it, and the activity
 * must forward onActivityResult here so the scan starts afterwards. destroy undoes the
 * registration and can end the scan.
 */
package com.jalnefen.base_util.utils.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnefen.base_util.page.receiver.BluetoothListenerReceiver;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.permissions.PermissionHelper;

public class BlueToothUtil {

    private Activity activity;
    private PermissionHelper permissionHelper;
    private BluetoothListenerReceiver receiver;
    private BLEUtil.OnScanResultListener onScanResultListener;

    public BlueToothUtil(Activity activity,
                         PermissionHelper permissionHelper,
                         BLEUtil.OnScanResultListener onScanResultListener) {
        this.activity = activity;
        this.permissionHelper = permissionHelper;
        this.onScanResultListener = onScanResultListener;
    }

    public void initAndScan(){
        permissionHelper.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });

        receiver = new BluetoothListenerReceiver();
        // Scans without a time limit whenever the adapter turns on; when it turns off, cancels the
        // scan and resets BLETool.
        receiver.setListener(new BluetoothListenerReceiver.OnBluetoothListener() {
            @Override
            public void onBluetoothOn() {
                BLEUtil.scanLeDevice(onScanResultListener, -1);
            }

            @Override
            public void onBluetoothOff() {
                BLEUtil.cancelScan(true);
            }
        });
        activity.registerReceiver(receiver, makeFilter());

        // With the adapter already on the scan starts here; otherwise it waits for the enable
        // request's result.
        boolean isOpen = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
        if (!isOpen) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, Constants.RESULT_BLUETOOTH_CODE);
        } else {
            BLEUtil.scanLeDevice(onScanResultListener, -1);
        }
    }

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        return filter;
    }

    /**
     * Scans for this request code whatever the result; if the user declined, scanLeDevice returns
     * at its adapter check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.RESULT_BLUETOOTH_CODE) {
            BLEUtil.scanLeDevice(onScanResultListener, -1);
        }

    }

    /**
     * The receiver is unregistered only if initAndScan created one; passing false leaves a running
     * scan going.
     */
    public void destroy(boolean hasToDisConnect) {
        if (receiver != null) activity.unregisterReceiver(receiver);
        if (hasToDisConnect) BLEUtil.cancelScan(true);
    }

}
