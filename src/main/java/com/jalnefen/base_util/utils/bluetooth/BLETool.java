/*
 * Keeps the state of the one connected device in static fields and drives its GATT traffic through
 * FastBle's BleManager. When BLEUtil reports a connection, onDeviceConnectSuccess finds the write
 * and notify characteristics, subscribes to notifications and posts the connect state on EventBus;
 * any other outcome goes through disConnect and resetData. A write can start a 10 s timer that
 * shows a timeout dialog unless a notification reply stops it first. Incoming packets are posted
 * as "BLE_NOTIFY" byte arrays, with messages longer than one packet joined first, and bleFiltering
 * decides which scan results BLEUtil reports.
 */
package com.jalnefen.base_util.utils.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jalnefen.base_util.R;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.ActivityManager;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.simple.eventbus.EventBus;

public class BLETool {

    /**
     * Payloads posted under "BLE_EXCEPTION" so subscribers can tell whether a write or the
     * notification subscription failed.
     */
    public static final String WRITE = "write";
    public static final String NOTIFY = "notify";

    /**
     * Milliseconds a write waits for a notification reply before startOverTimeTimer shows its
     * dialog.
     */
    private static final int OVER_TIME = 10000;

    /**
     * Bytes of a message spread over several notification packets, kept across
     * onCharacteristicChanged calls until the whole message has arrived; remainDataLength is how
     * many bytes are still expected.
     */
    private static  ArrayList<Byte> dataList = new ArrayList<>();
    private static  int remainDataLength = 0;

    //由于蓝牙反复调用导致的onConnectSuccess 反复回调, 过滤500毫秒内不合理的二次回调
    private static long DEVICE_CONNECT_SUCCESS_TIME = 0;



    /**
     * Status 0 is BluetoothGatt.GATT_SUCCESS, and only then are the device and its handles taken
     * from the GATT services. The device counts as the right one when both the write and the
     * notify service were found: it is then subscribed and true is posted, otherwise it is
     * disconnected and reset and false is posted.
     */
    public static void onDeviceConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // E.g. a second callback 300 ms after the first returns here with nothing changed; the
        // time is stored only for callbacks that pass this check.
        if (System.currentTimeMillis() - DEVICE_CONNECT_SUCCESS_TIME < 500) return;

        DEVICE_CONNECT_SUCCESS_TIME = System.currentTimeMillis();

        if (status == 0) {
            mDevice = bleDevice;
            List<BluetoothGattService> services = gatt.getServices();
            getServices(services);
        }
        if (isRightDevice()) {
            notifyCharacteristic();
            EventBus.getDefault().post(true, "BLE_CONNECT_STATE_CHANGE");
            LogUtil.e("success");
        } else {
            BLEUtil.disConnect(mDevice);
            resetData();
            EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
            LogUtil.e("fail");
        }
    }

    /**
     * Runs on FastBle's disconnect callback. If the device still reports connected, disConnect
     * closes it, which also resets state and posts false; otherwise false is posted and the state
     * is reset here.
     */
    public static void onDeviceConnectFail() {
        if (BleManager.getInstance().isConnected(mDevice)) {
            BLEUtil.disConnect(mDevice);
        } else {
            EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
            LogUtil.e("---onDisConnected---");
            resetData();
        }
    }

    private static void getServices(List<BluetoothGattService> list) {

        // Clearing first keeps a device that lacks one of the characteristics from being matched
        // with handles left from an earlier device; if a UUID occurs in more than one service, the
        // last one found wins.
        notifyCharacteristic = null;
        writeCharacteristic = null;
        readCharacteristic = null;
        notifyService = null;
        writeService = null;
        readService = null;

        for (int i = 0; i < list.size(); i++) {
            LogUtil.e("1:  BluetoothGattService UUID=:" + list.get(i).getUuid());
            List<BluetoothGattCharacteristic> characteristics = list.get(i).getCharacteristics();
            for (int j = 0; j < characteristics.size(); j++) {
                UUID uuid = characteristics.get(j).getUuid();

                if (uuid.toString().equalsIgnoreCase("00001A02-0000-1000-8000-00805F9B34FB")) {
                    notifyCharacteristic = characteristics.get(j);
                    notifyService = list.get(i);
                } else if (uuid.toString().equalsIgnoreCase("00001A01-0000-1000-8000-00805F9B34FB")) {
                    writeCharacteristic = characteristics.get(j);
                    writeService = list.get(i);
                }

                LogUtil.e("2:   BluetoothGattCharacteristic UUID=:" + uuid);

                // The property bits are only logged; the matching above depends on the UUID alone.
                int property = characteristics.get(j).getProperties();
                if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    LogUtil.e("gattCharacteristic的属性为:  可读" + property);
                }
                if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    LogUtil.e("gattCharacteristic的属性为:  可写" + property);
                }
                if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    LogUtil.e("gattCharacteristic的属性为:  具备通知属性" + property);
                }
            }
        }
    }


    private static boolean isRightDevice() {
        return writeService != null & notifyService != null;
    }


    public static void readCharacteristic() {
        if (null == mDevice
                || null == readCharacteristic
                || null == readService) {
            return;
        }

        BleManager.getInstance().read(
                mDevice,
                readService.getUuid().toString(),
                readCharacteristic.getUuid().toString(),
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(final byte[] data) {
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                    }
                });
    }

    public static void writeCharacteristic(byte[] data) {
        writeCharacteristic(data, true);
    }

    /**
     * Returns silently when no write handle is known. Any running timeout is stopped before
     * writing; each success callback, which carries current and total packet counts, restarts the
     * 10 s timer when hasToStartOverTime is true, so the wait counts from the latest packet. A
     * failure posts WRITE under "BLE_EXCEPTION" and leaves the timer stopped.
     */
    public static void writeCharacteristic(byte[] data,boolean hasToStartOverTime) {

        if (null == mDevice
                || null == writeCharacteristic
                || null == writeService) {
            return;
        }

        stopOverTimeTimer();
        BleManager.getInstance().write(
                mDevice,
                writeService.getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                data,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {

                        LogUtil.e("写入成功：" + Constants.arrayToString(justWrite,16));
                        if (hasToStartOverTime){
                            startOverTimeTimer();
                        }
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        LogUtil.e("onWriteFailure  :  " + exception.getDescription());
                        EventBus.getDefault().post(WRITE, "BLE_EXCEPTION");
                    }
                });
    }

    /**
     * Each change is reassembled below and posted as "BLE_NOTIFY", and every posted message also
     * stops the reply timeout.
     */
    private static void notifyCharacteristic() {
        if (null == mDevice
                || null == notifyCharacteristic
                || null == notifyService) {
            return;
        }

        BleManager.getInstance().notify(
                mDevice,
                notifyService.getUuid().toString(),
                notifyCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtil.e("--- onNotifySuccess ---");
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        LogUtil.e("onNotifyFailure  :  " + exception.getDescription());
                        EventBus.getDefault().post(NOTIFY, "BLE_EXCEPTION");
                        // Replies arrive only through this subscription, so the timeout is stopped
                        // instead of letting its dialog follow the failure event.
                        stopOverTimeTimer();

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtil.e("notifyCharacteristic : " + Constants.arrayToString(data,16));
                        // A start packet shorter than 20 bytes is a whole message and is posted as
                        // is.
                        if (data.length < 20 && isDataValid(data)){
                            EventBus.getDefault().post(data, "BLE_NOTIFY");
                            stopOverTimeTimer();
                        }else if (isDataValid(data) && dataTotalLength(data) == 20){
                            EventBus.getDefault().post(data, "BLE_NOTIFY");
                            stopOverTimeTimer();
                        }else {
                            // 分包数据：缓存后按首包中的长度拼接
                            // A start packet begins a new message, so the bytes of one left
                            // unfinished (a lost packet or link) are dropped.
                            if (isDataValid(data)) {
                                dataList.clear();
                            }
                            for (int i = 0 ; i < data.length ; i++){
                                dataList.add(data[i]);
                            }

                            // A start packet sets the count still to come: data[6] = 32 gives a
                            // total of 40, so 20 remain after this packet.
                            if (isDataValid(data)){
                                remainDataLength = dataTotalLength(data) - 20;
                            }else {
                                // Continuation: with 20 left, a 20-byte packet leaves 0 and the 40
                                // joined bytes are posted; with data[6] = 40 (48 total, 28 left) a
                                // 20-byte packet leaves 8 and a following 8-byte packet ends the
                                // message. A continuation with no start before it goes below zero
                                // and is posted by itself.
                                remainDataLength = remainDataLength - data.length;
                                if (remainDataLength <= 0 || data.length < 20){
                                    byte[] receiveData = new byte[dataList.size()];
                                    for (int i = 0 ; i < dataList.size() ; i++){
                                        receiveData[i] = dataList.get(i);
                                    }
                                    EventBus.getDefault().post(receiveData, "BLE_NOTIFY");
                                    stopOverTimeTimer();

                                    // Both are cleared so the next message starts from an empty
                                    // buffer.
                                    dataList.clear();
                                    remainDataLength = 0;
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Total length is 7 header bytes, the code byte and the data[6] bytes after it, e.g. data[6] = 5
     * gives 13. Packets of 6 bytes or fewer count as 20.
     */
    private static int dataTotalLength(byte[] data){
        return data.length > 6 ? 8 + (data[6] & 0xFF) : 20;
    }

    /**
     * A packet is a message start when it has at least two bytes and its first byte is 0xFE; all
     * others are treated as continuations.
     */
    private static boolean isDataValid(byte[] data){
        return data.length > 1 && (data[0] & 0xFF) == 0xfe;
    }

    /**
     * Returns without calling FastBle when any of the three handles is null, so it must run before
     * resetData clears them.
     */
    private static void stopNotify() {

        LogUtil.e("stopNotify mDevice ：" + mDevice + " , notifyCharacteristic :" + notifyCharacteristic + " , notifyService : " + notifyService);

        if (null == mDevice
                || null == notifyCharacteristic
                || null == notifyService) {
            return;
        }

        BleManager.getInstance().stopNotify(
                mDevice,
                notifyService.getUuid().toString(),
                notifyCharacteristic.getUuid().toString());
        LogUtil.e("stopNotify");
    }


    /**
     * A cancelled Timer cannot schedule again, so a new one is made after the old is cancelled.
     * The task runs on the Timer's own thread and hands the dialog work to the main Looper, where
     * views must be touched.
     */
    private static void startOverTimeTimer() {
        stopOverTimeTimer();
        overTimeTimer = new Timer();
        overTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissLoadingDialog();
                        Activity topActivity = ActivityManager.topActivity();
                        DialogUtil.showWeuiSingleBtnDialog(topActivity, topActivity.getString(R.string.over_time_hint),
                                topActivity.getString(R.string.sure), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.dismissDialog(topActivity);
                                    }
                                });
                    }
                });
            }
        }, OVER_TIME);
    }

    /**
     * Cancelling discards the pending task; calling it again on a cancelled Timer has no effect.
     */
    private static void stopOverTimeTimer() {
        if (overTimeTimer != null) {
            overTimeTimer.cancel();
        }
    }

    public static String getDeviceName() {
        return mDevice == null ? "" : mDevice.getName();
    }


    /**
     * stopNotify runs first because it needs the device and notify handles that the lines after it
     * clear.
     */
    public static void resetData() {
        stopNotify();
        stopOverTimeTimer();
        mDevice = null;
        readService = null;
        readCharacteristic = null;
        writeService = null;
        writeCharacteristic = null;
        notifyService = null;
        notifyCharacteristic = null;
    }


    /**
     * Connection state shared by all static methods here: set in onDeviceConnectSuccess and
     * getServices, cleared in resetData.
     */
    private static BleDevice mDevice;
    private static Timer overTimeTimer;
    private static BluetoothGattService readService, writeService, notifyService;
    private static BluetoothGattCharacteristic readCharacteristic, writeCharacteristic, notifyCharacteristic;


    /**
     * 过滤扫描
     */
    public static BleDeviceData bleFiltering(BleDevice bleDevice, ScanResult scanResult) {


        // Returns null for a device whose name is empty or starts, ignoring case, with neither
        // accepted prefix, and for a product ID not listed in Constants.ALLOW_CIDS.
        BleDeviceData bleDeviceData = null;
        if (bleDevice == null
                || TextUtils.isEmpty(bleDevice.getName())
                || TextUtils.isEmpty(bleDevice.getName())
                || (!bleDevice.getName().toUpperCase().startsWith("NXP") && !bleDevice.getName().toUpperCase().startsWith("QUINTIC"))
        ) return null;


        // The product ID is characters 4 to 7 of the first service-data UUID, e.g.
        // "0000abcd-0000-1000-8000-00805f9b34fb" gives "abcd"; it stays empty when the
        // advertisement has no service data.
        String productID = "";
        if (scanResult.getScanRecord() != null
                && scanResult.getScanRecord().getServiceData() != null
        ) {
            Iterator<ParcelUuid> iterator = scanResult.getScanRecord().getServiceData().keySet().iterator();
            if (iterator.hasNext()) {
                productID = iterator.next().getUuid().toString().substring(4, 8);
            }
        }


        LogUtil.e("device name:" + scanResult.getDevice().getName());

        boolean isAllowAdd = false;
        for (String allowCid : Constants.ALLOW_CIDS) {
            if (productID.equals(allowCid))
            isAllowAdd = true;
        }
        if (isAllowAdd) {
            String completeName = bleDevice.getDevice().getName();
            // The third value is the last 8 characters of the name, and "0201" is used when the
            // product ID is empty.
            bleDeviceData = new BleDeviceData(
                    completeName, TextUtils.isEmpty(productID) ? "0201" : productID,
                    completeName.substring(completeName.length() - 8),
                    bleDevice
            );

        }

        return bleDeviceData;
    }


}
