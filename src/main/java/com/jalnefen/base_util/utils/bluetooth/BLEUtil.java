/*
 * Scans for BLE devices with the platform BluetoothLeScanner and connects through FastBle's
 * BleManager, keeping all scan state in static fields. Each advertisement is checked against
 * BLETool.bleFiltering until its address is accepted, and accepted devices go to the single
 * registered listener. isScanning pairs scanLeDevice with cancelScan, and an optional time limit
 * posted on a Handler ends the scan and posts "ON_SCAN_OVER_TIME". connect hands FastBle's GATT
 * callbacks to BLETool, which owns the connected device's state.
 */
package com.jalnefen.base_util.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class BLEUtil {

    /**
     * Accepted devices keyed by MAC address, cleared at the start of each scan.
     */
    private static Map<String, BleDevice> mDeviceMap = new HashMap<>();
    private static List<BleDevice> scanResults = new ArrayList<>();

    private static OnScanResultListener onScanResultListener;
    private static boolean isScanning;
    private static BluetoothLeScanner bluetoothLeScanner;
    private static Handler mHandler;


    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            super.onScanResult(callbackType, scanResult);
            if (scanResult == null) return;

            BleDevice bleDevice = BleManager.getInstance().convertBleDevice(scanResult);

            // Accepted addresses are skipped, so each device is reported once per scan; rejected
            // devices are not stored and are checked again on every advertisement.
            if (!mDeviceMap.containsKey(scanResult.getDevice().getAddress())) {
                BleDeviceData bleDeviceData = BLETool.bleFiltering(bleDevice, scanResult);
                if (bleDeviceData == null) return;

                LogUtil.e("name:" + bleDevice.getName());

                mDeviceMap.put(scanResult.getDevice().getAddress(), bleDevice);
                if (onScanResultListener != null) {
                    onScanResultListener.onScanResult(bleDeviceData);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> scanResults) {
            super.onBatchScanResults(scanResults);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Clearing the flag lets a later scanLeDevice start; cancelScan then returns at its
            // first check.
            isScanning = false;
        }
    };


    /**
     * Does nothing when BLE is unsupported, the adapter is off or a scan is running. limitTime is
     * in seconds and 0 or less means no limit, e.g. 10 schedules mScanRunnable after 10000 ms. The
     * no-argument Handler binds to the calling thread's Looper, so the caller's thread needs one.
     */
    public static void scanLeDevice(OnScanResultListener onScanResultListener, int limitTime) {
        if (!BleManager.getInstance().isSupportBle()) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        if (isScanning) {
            return;
        }
        isScanning = true;
        // Taken only for a new scan, so a running scan keeps the scanner and Handler that
        // cancelScan stops it with.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        mHandler = new Handler();

        mDeviceMap.clear();
        BLEUtil.onScanResultListener = onScanResultListener;
        if (limitTime > 0) {
            mHandler.postDelayed(mScanRunnable, limitTime * 1000);
        }

        // Any connected device is dropped before scanning.
        BleManager.getInstance().disconnectAllDevice();

        // From API 27 an empty filter with all-matches, low-latency settings is passed; older
        // versions use the default settings.
        if (Build.VERSION.SDK_INT >= 27) {
            List<ScanFilter> scanFilters = Collections.singletonList(new ScanFilter.Builder().build());
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
        } else {
            bluetoothLeScanner.startScan(scanCallback);
        }
        LogUtil.e("startScan");
    }


    /**
     * Ends a timed scan, resetting BLETool's state, then posts the timeout event with an empty
     * payload.
     */
    private static final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScan(true);
            EventBus.getDefault().post("", "ON_SCAN_OVER_TIME");

        }
    };

    /**
     * Returns when no scan is running, so repeated calls are harmless. Removing mScanRunnable
     * keeps a stopped scan from posting the timeout later; hasToDisconnect resets BLETool's state
     * through resetData.
     */
    public static void cancelScan(boolean hasToDisconnect) {
        if (!isScanning) return;
        isScanning = false;

        mHandler.removeCallbacks(mScanRunnable);
        bluetoothLeScanner.stopScan(scanCallback);

        if (hasToDisconnect) {
            BLETool.resetData();
        }
    }

    public static boolean isConnected(BleDevice device) {
        return device != null && BleManager.getInstance().isConnected(device);
    }

    /**
     * The GATT is disconnected and closed only for a connected device, but BLETool is always reset
     * and false always posted, even for null.
     */
    public static void disConnect(BleDevice device) {
        if (device != null && BleManager.getInstance().isConnected(device)) {
            BleManager.getInstance().disconnect(device);
            BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);
            if (gatt != null) {
                gatt.close();
            }
        }
        BLETool.resetData();
        EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
    }

    public static void disconnectAllDevice() {
        BleManager.getInstance().disconnectAllDevice();
    }

    public interface OnScanResultListener {
        void onScanResult(BleDeviceData device);
    }



    /**
     * A failed attempt only posts false; a disconnect goes through BLETool.onDeviceConnectFail,
     * which decides whether to close or reset.
     */
    public static void connect(BleDevice device) {
        BleManager.getInstance().disconnectAllDevice();

        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                LogUtil.e("onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BLETool.onDeviceConnectSuccess(bleDevice,gatt,status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected,
                                       BleDevice bleDevice,
                                       BluetoothGatt bluetoothGatt,
                                       int status) {

                    BLETool.onDeviceConnectFail();
            }
        });
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, BleDevice> getmDeviceMap() {
        return mDeviceMap;
    }


    /**
     * Refills and returns the same list on each call, so a list held from an earlier call changes
     * too.
     */
    public static List<BleDevice> getScanResults() {
        scanResults.clear();
        scanResults.addAll(mDeviceMap.values());
        return scanResults;
    }
}
