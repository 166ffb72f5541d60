package com.jalnefen.blelock.page.activity.lock;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;
import com.jalnefen.base_util.utils.bluetooth.BlueToothUtil;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.utils.permissions.PermissionHelper;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.net.AddDeviceData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.bean.net.DeviceDetailByCidDid;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.net.Urls;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Finds the lock over BLE and makes it ready for the subclass: scan (time limited), connect, session
 * key on the lock's random, then the device config (0x23), which ends in lockWakeUp or, for a lock
 * without a password, in checkToAddPassword. wakeUpType 7 ends in parseTempKeyResult instead.
 * wakeUpType 0 (adding a lock) looks the lock up on the cloud first and, for a lock the cloud does
 * not know, asks the lock for its root key (0x07 -> 0x54) and adds it to the cloud.
 */
public abstract class BaseConnectDeviceActivity extends BaseSMCActivity {

    /**
     * Seconds a scan may run before ON_SCAN_OVER_TIME.
     */
    private static final int SCAN_LIMIT_TIME = 15;
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 10002;

    /**
     * No operation, or the last one has ended: lock traffic is left to the screens that follow.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    /**
     * Connecting; the lock's first notification is its random.
     */
    private static final int STATE_CONNECTING = 2;
    /**
     * The session is being keyed; waiting for the root key, the device config or the temp-key result.
     */
    private static final int STATE_SESSION = 3;

    protected DeviceData deviceData;
    protected KeyData keyData;
    protected BleDeviceData mBleDeviceData;
    /**
     * 0 add a lock, 1 settings, 3 open records, 4 open the door, 7 open with a temporary key
     * (Constants.BLE_LOCK_WAKE_UP_TYPE_*).
     */
    protected int wakeUpType;
    protected boolean isDeviceWakeUp = false;
    /**
     * Cleared when the link is handed over to the next screen.
     */
    protected boolean hasToDisConnect = true;
    protected BlueToothUtil blueToothUtil;

    private PermissionHelper permissionHelper;
    private BLEModel bleModel;
    private int connectState = STATE_IDLE;
    /**
     * The lock's random frame; every session on this link is keyed on it.
     */
    private byte[] deviceRandomBuffer;
    /**
     * Root key handed over by a lock the cloud did not know (0x54), as the key table.
     */
    private int[] lockRootKey;

    @Override
    protected void initData() {
        super.initData();
        permissionHelper = new PermissionHelper(permissionInterface);
        blueToothUtil = new BlueToothUtil(this, permissionHelper, onScanResultListener);
    }

    protected void initAndScan() {
        connectState = STATE_SCANNING;
        blueToothUtil.initAndScan();
    }

    protected void lockWakeUp() {
    }

    protected void connectingDevice() {
    }

    protected void connectDeviceFail(String msg) {
    }

    /**
     * Called when the device config shows no password in the lock; isAdminPassword is false then.
     */
    protected void checkToAddPassword(boolean isAdminPassword) {
        toAddPassword(true);
    }

    /**
     * The link and the device config are ready: SetAdminPasswordActivity takes the link over.
     */
    protected void toAddPassword(boolean isSuccess) {
        hasToDisConnect = false;
        startActivity(SetAdminPasswordActivity.initIntent(getActivityForNotNull(), wakeUpType, deviceData, mBleDeviceData));
    }

    /**
     * The decrypted 0x1D reply of a temporary-key open (wakeUpType 7).
     */
    protected void parseTempKeyResult(byte[] decryptedData) {
    }

    private BLEUtil.OnScanResultListener onScanResultListener = new BLEUtil.OnScanResultListener() {
        @Override
        public void onScanResult(BleDeviceData device) {
            if (connectState != STATE_SCANNING) {
                return;
            }
            // Adding takes the first lock found; every other flow wants the lock of deviceData.
            if (wakeUpType != Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE && !(device.getDid().equalsIgnoreCase(deviceData.getDeviceVO().getDid())
                    && device.getCid().equalsIgnoreCase(deviceData.getDeviceVO().getCid()))) {
                return;
            }
            connectState = STATE_CONNECTING;
            BLEUtil.cancelScan(false);
            mBleDeviceData = device;
            connectingDevice();
            bleModel = new BLEModel(mBleDeviceData);
            BLEUtil.connect(mBleDeviceData.getBleDevice());
        }
    };

    private PermissionHelper.PermissionInterface permissionInterface = new PermissionHelper.PermissionInterface() {
        @Override
        public int getPermissionsRequestCode() {
            return REQUEST_BLUETOOTH_PERMISSIONS;
        }

        @Override
        public void requestPermissionsFail() {
            failConnect(getString(R.string.connect_fail));
        }

        /**
         * BlueToothUtil scans before the grant when it has to ask.
         */
        @Override
        public void requestPermissionsSuccess() {
            scanWithLimit();
        }
    };

    /**
     * BlueToothUtil scans without a time limit, also after its request to turn Bluetooth on. Once
     * the running call is done the scan starts again with the limit, unless a lock was found.
     */
    private void scanWithLimit() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connectState == STATE_SCANNING) {
                    BLEUtil.cancelScan(false);
                    BLEUtil.scanLeDevice(onScanResultListener, SCAN_LIMIT_TIME);
                }
            }
        });
    }

    /**
     * Ends the operation, tells the subclass and drops the link (this also posts
     * BLE_CONNECT_STATE_CHANGE false).
     */
    private void failConnect(String msg) {
        connectState = STATE_IDLE;
        BLEUtil.cancelScan(false);
        connectDeviceFail(msg);
        BLEUtil.disConnect(mBleDeviceData == null ? null : mBleDeviceData.getBleDevice());
    }

    /**
     * Temporary key: the cloud's follow-random session, after which BLEModel sends the key frame.
     * A lock that just handed over its root key is keyed on it here; otherwise the cloud keys the
     * session.
     */
    private void getSessionKey() {
        if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_BY_TEMP_KEY) {
            bleModel.getSessionKey(RetrofitFactory.getBaseDeviceApi(getActivityForNotNull()),
                    Urls.TIME_STAMP_VERIFY_AND_GET_SESSION_KEY_AND_FOLLOW_RANDOM, deviceRandomBuffer, keyData.getPassword());
        } else if (lockRootKey != null) {
            bleModel.getSessionKey(lockRootKey, deviceRandomBuffer, false);
        } else {
            bleModel.getSessionKey(RetrofitFactory.getBaseDeviceApi(getActivityForNotNull()),
                    Urls.TIME_STAMP_VERIFY_AND_GET_SESSION_KEY, deviceRandomBuffer, false);
        }
    }

    /**
     * Adding a lock: the cloud's record of the scanned lock fills deviceData. The cloud answers a
     * lock it does not know with a failure.
     */
    private void getDeviceDetail() {
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getDeviceDetailByDidCid(mBleDeviceData.getDid(), mBleDeviceData.getCid())
                .compose(RetrofitClient.<DeviceDetailByCidDid>schedulersTransformer())
                .subscribe(new SimpleSubscriber<DeviceDetailByCidDid>() {
                    @Override
                    public void onSuccess(DeviceDetailByCidDid deviceDetail) {
                        if (connectState != STATE_SESSION) {
                            return;
                        }
                        if (deviceDetail == null || deviceDetail.getNxpDevice() == null) {
                            onDeviceUnknown();
                            return;
                        }
                        DeviceDetail nxpDevice = deviceDetail.getNxpDevice();
                        deviceData.setDeviceKeyid(nxpDevice.getId());
                        deviceData.getDeviceVO().setId(nxpDevice.getId());
                        deviceData.getDeviceVO().setDid(mBleDeviceData.getDid());
                        deviceData.getDeviceVO().setCid(mBleDeviceData.getCid());
                        deviceData.getDeviceVO().setDeviceDiyKeyid(deviceDetail.getDeviceDiyKeyid());
                        deviceData.getDeviceVO().setNickName(nxpDevice.getNxpDeviceName());
                        deviceData.getDeviceVO().setSoftwareVersion(nxpDevice.getSoftwareVersion());
                        getSessionKey();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (connectState == STATE_SESSION) {
                            onDeviceUnknown();
                        }
                    }
                });
    }

    /**
     * A lock the cloud does not know hands over its root key on a 0x07 session (reply 0x54). Once
     * it has done so, a missing cloud record is a failure.
     */
    private void onDeviceUnknown() {
        if (lockRootKey == null) {
            bleModel.requestRootKey(deviceRandomBuffer);
        } else {
            failConnect(getString(R.string.get_detail_fail));
        }
    }

    /**
     * 0x54: the lock's root key (16 bytes). The lock is added to the cloud, whose record then fills
     * deviceData; the session is keyed on this root key.
     */
    private void parseRootKey(byte[] data) {
        byte[] rootKey = new byte[16];
        System.arraycopy(data, 1, rootKey, 0, rootKey.length);
        lockRootKey = new int[16];
        for (int i = 0; i < 16; i++) {
            lockRootKey[i] = rootKey[i] & 0xFF;
        }

        DeviceDetail nxpDevice = new DeviceDetail();
        nxpDevice.setDid(mBleDeviceData.getDid());
        nxpDevice.setRootKey(BLEModel.bytesToHex(rootKey));
        nxpDevice.setNxpDeviceName(mBleDeviceData.getName());
        AddDeviceData addDeviceData = new AddDeviceData();
        addDeviceData.setCid(mBleDeviceData.getCid());
        addDeviceData.setProductKeyid(Constants.PRODUCT_ID_NXP);
        addDeviceData.setNxpdevice(nxpDevice);
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).addDevice(addDeviceData)
                .compose(RetrofitClient.<DeviceDetail>schedulersTransformer())
                .subscribe(new SimpleSubscriber<DeviceDetail>() {
                    @Override
                    public void onSuccess(DeviceDetail deviceDetail) {
                        if (connectState == STATE_SESSION) {
                            getDeviceDetail();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (connectState == STATE_SESSION) {
                            failConnect(getString(R.string.bind_device_fail));
                        }
                    }
                });
    }

    /**
     * 0x23: the device config (after the code byte) goes into deviceData, which ends the operation.
     * Byte 7 is the number of passwords; a lock without one gets its admin password set first.
     */
    private void parseDeviceConfig(byte[] data) {
        byte[] info = new byte[data.length - 1];
        System.arraycopy(data, 1, info, 0, info.length);
        deviceData.getDeviceVO().setDeviceInfo(BLEModel.bytesToHex(info));
        connectState = STATE_IDLE;
        if (deviceData.getDeviceVO().getPasswordNum() == 0) {
            checkToAddPassword(false);
        } else {
            hasToDisConnect = false;
            lockWakeUp();
        }
    }

    @Subscriber(tag = "BLE_NOTIFY", mode = ThreadMode.MAIN)
    private void onBleNotify(byte[] notifyData) {
        if (connectState == STATE_CONNECTING) {
            // The lock's first notification is its random (FE 01 …).
            deviceRandomBuffer = notifyData;
            connectState = STATE_SESSION;
            if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE) {
                getDeviceDetail();
            } else {
                getSessionKey();
            }
            return;
        }
        if (connectState != STATE_SESSION) {
            return;
        }
        byte[] data = BLEModel.bleDataProcess(notifyData);
        switch (data[0]) {
            case InstructionSet.RETURN_ROOT_KEY:
                parseRootKey(data);
                break;
            case InstructionSet.RETURN_DEVICE_CONFIG:
                parseDeviceConfig(data);
                break;
            case InstructionSet.RETURN_OPEN_BY_TEMP_KEY_RESULT:
                connectState = STATE_IDLE;
                parseTempKeyResult(data);
                break;
        }
    }

    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE", mode = ThreadMode.MAIN)
    private void onBleConnectStateChange(boolean isConnect) {
        if (!isConnect && (connectState == STATE_CONNECTING || connectState == STATE_SESSION)) {
            failConnect(getString(R.string.connect_fail));
        }
    }

    @Subscriber(tag = "BLE_EXCEPTION", mode = ThreadMode.MAIN)
    private void onBleException(String type) {
        if (connectState == STATE_CONNECTING || connectState == STATE_SESSION) {
            failConnect(getString(R.string.connect_fail));
        }
    }

    @Subscriber(tag = "GET_SESSION_KEY_FAIL", mode = ThreadMode.MAIN)
    private void onGetSessionKeyFail(String msg) {
        if (connectState == STATE_SESSION) {
            failConnect(getString(R.string.connect_fail));
        }
    }

    @Subscriber(tag = "ON_SCAN_OVER_TIME", mode = ThreadMode.MAIN)
    private void onScanOverTime(String msg) {
        if (connectState == STATE_SCANNING) {
            failConnect(getString(R.string.scan_over_time));
        }
    }

    /**
     * 10001 is BlueToothUtil's request to turn Bluetooth on: declined, the operation fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        blueToothUtil.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RESULT_BLUETOOTH_CODE && connectState == STATE_SCANNING) {
            if (resultCode == RESULT_OK) {
                scanWithLimit();
            } else {
                failConnect(getString(R.string.connect_fail));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
