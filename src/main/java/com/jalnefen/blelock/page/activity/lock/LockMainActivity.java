/*
 * Drives a Bluetooth lock screen with three actions that share one connect-and-authenticate flow:
 * opening the door, opening settings and viewing open records. Key sharing is a fourth action that
 * skips the flow. A click sets wakeUpType and calls operateDevice. That either continues at once
 * on an existing connection or starts a scan, after which the base class calls back
 * connectingDevice, lockWakeUp, connectDeviceFail or checkToAddPassword. The admin password comes
 * from a dialog, the lock's replies arrive as "BLE_NOTIFY" events dispatched by their first byte,
 * and toNext opens the target screen or sends the open command. isDeviceOperating blocks
 * overlapping requests until a cancel, failure, disconnect, navigation or the end of the result
 * display clears it.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DeviceTools;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.page.activity.lock.key.KeyListActivity;
import com.jalnefen.blelock.util.GlideUtil;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LockMainActivity extends BaseConnectDeviceActivity {

    /**
     * Seconds the unlock success or failure image stays visible; parseOpenLockResult multiplies it
     * by 1000, so 5 gives a 5000 ms delay.
     */
    private static final int UNLOCK_RESULT_SHOW_TIME = 5;

    /**
     * Launches with only the device record, so initData leaves mBleDeviceData null,
     * isDeviceConnect returns false and the first operation has to scan.
     */
    public static Intent initIntent(Context context, DeviceData deviceData) {
        Intent intent = new Intent(context, LockMainActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    /**
     * Also passes a known BLE device, so isDeviceConnect can find it connected and operateDevice
     * can skip scanning.
     */
    public static Intent initIntent(Context context, DeviceData deviceData, BleDeviceData bleDeviceData) {
        Intent intent = new Intent(context, LockMainActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("bleDeviceData", bleDeviceData);
        return intent;
    }

    @BindView(R.id.tv_name)
    protected TextView nameTv;
    @BindView(R.id.tv_hint)
    protected TextView hintTv;
    @BindView(R.id.iv_unlock)
    protected ImageView unlockIv;
    /**
     * Default accepted admin password length range; lockWakeUp replaces both values with bytes 8
     * and 9 of the decoded deviceInfo when that succeeds.
     */
    private int passwordRangeMin = 4;
    private int passwordRangeMax = 16;
    /**
     * Last accepted password, kept so toNext(false) can send the open command after the lock
     * confirms the password.
     */
    private String mPassword;
    /**
     * Set while a connect, authenticate or open cycle runs; operateDevice rejects new requests
     * with a toast until one of the reset paths clears it.
     */
    private boolean isDeviceOperating = false;

    @Override
    protected void initView() {
        isStatusBarDark = false;
        super.initView();
        // Sets the unlock image height to the window width from DeviceTools, so the image area
        // grows with screen width.
        ViewGroup.LayoutParams layoutParams = unlockIv.getLayoutParams();
        layoutParams.height = DeviceTools.getWindowWidth();
        unlockIv.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData() {
        super.initData();
        // deviceData must be present in the intent; it is dereferenced below without a null check.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        mBleDeviceData = getIntent().getParcelableExtra("bleDeviceData");
        nameTv.setText(deviceData.getDeviceVO().getNickName());
        // A record without a cid gets "0201"; getDeviceDetailByDeviceId can later overwrite it
        // with the server's customer cid.
        if (TextUtils.isEmpty(deviceData.getDeviceVO().getCid())) {
            deviceData.getDeviceVO().setCid("0201");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        blueToothUtil.destroy(true);
        // mBleDeviceData stays null when the screen was launched without a BLE device, so
        // disconnecting is skipped then.
        if (mBleDeviceData != null) {
            BLEUtil.disConnect(mBleDeviceData.getBleDevice());
        }
    }

    /**
     * Requests the device detail by deviceKeyid and copies the customer cid on success; a null
     * detail or missing customer leaves the current cid unchanged.
     */
    private void getDeviceDetailByDeviceId() {
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getDeviceDetailByDeviceId(deviceData.getDeviceKeyid())
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<DeviceDetail>() {
                    @Override
                    public void onSuccess(DeviceDetail deviceDetail) {
                        if (deviceDetail != null && deviceDetail.getCustomerVO() != null) {
                            deviceData.getDeviceVO().setCid(deviceDetail.getCustomerVO().getCid());
                        }
                    }
                });
    }

    private void operateDevice() {
        if (isDeviceOperating) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.device_operating));
            return;
        }
        isDeviceOperating = true;

        // Already connected: marking the device awake lets BLE_NOTIFY replies through and makes
        // lockWakeUp skip its prompt. toNext(true) then navigates directly, or for the door asks
        // for the password and opens without a separate check.
        if (isDeviceConnect()) {
            isDeviceWakeUp = true;
            if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR) {
                //开锁
                GlideUtil.loadGif(getActivityForNotNull(), unlockIv, R.drawable.icon_unlocking);
            }
            toNext(true);
        } else {
            // Not connected: clearing the wake flag makes getBleNotify ignore replies until the
            // scan wakes the device and lockWakeUp runs.
            isDeviceWakeUp = false;
            initAndScan();
            hintTv.setText(R.string.please_wake_up_device);
            GlideUtil.loadGif(getActivityForNotNull(), unlockIv, R.drawable.icon_unlocking);
        }
    }

    private boolean isDeviceConnect() {
        return mBleDeviceData != null && BLEUtil.isConnected(mBleDeviceData.getBleDevice());
    }

    /**
     * Restores the idle image and hint and clears the busy flag so the user can try again.
     */
    @Override
    protected void connectDeviceFail(String msg) {
        DialogUtil.showToastFail(this, msg);
        unlockIv.setImageResource(R.mipmap.icon_lock_main_unlock);
        hintTv.setText(R.string.click_to_unlock);
        isDeviceOperating = false;
    }

    @Override
    protected void connectingDevice() {
        hintTv.setText(R.string.connecting_device);
    }

    @Override
    protected void lockWakeUp() {
        // Wake-up can be reported more than once; only the first report leads to a password
        // prompt.
        if (isDeviceWakeUp) {
            return;
        }
        isDeviceWakeUp = true;

        // If deviceInfo is missing, is not valid hex or is shorter than 10 bytes, the exception is
        // swallowed and the earlier range stays in force.
        try {
            byte[] adByte = BLEModel.hexToBytes(deviceData.getDeviceVO().getDeviceInfo());
            passwordRangeMin = adByte[8];
            passwordRangeMax = adByte[9];
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputAdminPassword(true);
    }

    @Override
    protected void checkToAddPassword(boolean isAdminPassword) {
        ToastUtil.show(getActivityForNotNull(), getString(R.string.set_device_admin_password_first));
        super.checkToAddPassword(isAdminPassword);
    }

    /**
     * With a check (true) the entered password goes out as a check command and
     * parseCheckPasswordResult continues from the reply. Without one (false) it is sent straight
     * in the open command when the action is opening the door.
     */
    private void inputAdminPassword(final boolean hasToCheckAdminPassword) {
        DialogUtil.showWeuiEditTextDialog(getActivityForNotNull(), getString(R.string.input_admin_password),
                "", InputType.TYPE_CLASS_NUMBER, true, false,
                getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                        isDeviceOperating = false;
                        // Cancel keeps the connection only for the no-check open-door prompt on an
                        // existing link; every other cancel disconnects.
                        if (wakeUpType != Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR || hasToCheckAdminPassword) {
                            BLEUtil.disConnect(mBleDeviceData.getBleDevice());
                        }
                        unlockIv.setImageResource(R.mipmap.icon_lock_main_unlock);
                        hintTv.setText(R.string.click_to_unlock);
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes its edit field as the clicked view, which is why the
                        // cast to MultiFunctionEditText works.
                        String pass = ((MultiFunctionEditText) v).getText().toString();
                        if (TextUtils.isEmpty(pass)) {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_empty));
                            return;
                        }
                        // Length is checked against the current range: with 4 and 16, "123" and a
                        // 17-digit entry are rejected with a toast and the dialog stays open,
                        // while "1234" is accepted.
                        if (pass.length() < passwordRangeMin || pass.length() > passwordRangeMax) {
                            ToastUtil.show(getActivityForNotNull(),
                                    String.format(getString(R.string.password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
                            return;
                        }
                        // Stored before any command is sent so that toNext(false) can reuse it
                        // once the check succeeds.
                        mPassword = pass;
                        DialogUtil.dismissDialog(getActivityForNotNull());
                        if (hasToCheckAdminPassword) {
                            BLEModel.checkAdminPassword(pass, pass.length());
                        } else {
                            if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR) {
                                BLEModel.openLockByAdminBluetooth(pass);
                            }
                        }
                    }
                });
    }

    /**
     * A second byte of 1 means the lock opened; any other value is shown as failure.
     */
    private void parseOpenLockResult(byte[] notifyData) {
        if (notifyData[1] == 1) {
            unlockIv.setImageResource(R.mipmap.icon_unlock_success);
            hintTv.setText(R.string.unlock_success);
        } else {
            unlockIv.setImageResource(R.mipmap.icon_unlock_fail);
            hintTv.setText(R.string.unlock_fail);
        }
        // After the display time the idle state returns and the busy flag is cleared; a finishing
        // activity is skipped so no views are touched after it closes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                unlockIv.setImageResource(R.mipmap.icon_lock_main_unlock);
                hintTv.setText(R.string.click_to_unlock);
                isDeviceOperating = false;
            }
        }, UNLOCK_RESULT_SHOW_TIME * 1000);
    }

    private void parseCheckPasswordResult(byte[] notifyData) {
        if (!isDeviceWakeUp) {
            return;
        }
        // Masked to 0–255: 255 means the password was rejected, and any other value is the slot id
        // kept in BLEModel.adminPasswordId. For example, a raw byte of -1 masks to 255 and leads
        // to a new prompt.
        int passwordId = notifyData[1] & 0xFF;
        if (passwordId != 255) {
            BLEModel.adminPasswordId = notifyData[1] & 0xFF;
            // For the open-door action this sends the open command with mPassword; for settings or
            // records it opens that screen.
            toNext(false);
            hintTv.setText(R.string.connect_success);
        } else {
            isDeviceOperating = false;
            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_error));
            inputAdminPassword(true);
        }
        // Only the open-door path waits for parseOpenLockResult to restore the idle image, so
        // other actions restore it here after 500 ms.
        if(wakeUpType != Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isFinishing()) {
                    return;
                }
                unlockIv.setImageResource(R.mipmap.icon_lock_main_unlock);
                hintTv.setText(R.string.click_to_unlock);
            }, 500);
        }
    }

    /**
     * For the door, onlyPassword true means a reused connection: prompt and open without a check.
     * False means the check already succeeded, so the stored password is sent. Settings and
     * records clear the busy flag because the user leaves this screen, and an unlisted wakeUpType
     * does nothing.
     */
    private void toNext(boolean onlyPassword) {
        switch (wakeUpType) {
            case Constants.BLE_LOCK_WAKE_UP_TYPE_TO_SETTING:
                isDeviceOperating = false;
                startActivity(LockSettingActivity.initIntent(getActivityForNotNull(), deviceData, mBleDeviceData));
                break;
            case Constants.BLE_LOCK_WAKE_UP_TYPE_TO_OPEN_RECORD:
                isDeviceOperating = false;
                startActivity(OpenRecordActivity.initIntent(getApplicationContext(), deviceData));
                break;
            case Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR:
                if (onlyPassword) {
                    inputAdminPassword(false);
                } else {
                    BLEModel.openLockByAdminBluetooth(mPassword);
                }
                break;
        }
    }

    @OnClick({R.id.rl_open_door_record, R.id.rl_share_key,R.id.rl_lock_set, R.id.iv_unlock})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_lock_set:
                wakeUpType = Constants.BLE_LOCK_WAKE_UP_TYPE_TO_SETTING;
                operateDevice();
                break;
            case R.id.rl_open_door_record:
                wakeUpType = Constants.BLE_LOCK_WAKE_UP_TYPE_TO_OPEN_RECORD;
                operateDevice();
                break;
            // Key sharing only opens the key list and never touches the lock connection or the
            // busy flag.
            case R.id.rl_share_key:
                startActivity(KeyListActivity.initIntent(getActivityForNotNull(), deviceData));
                break;
            case R.id.iv_unlock:
                wakeUpType = Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR;
                operateDevice();
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] notifyData) {
        // Replies that arrive before the device is marked awake are dropped.
        if (!isDeviceWakeUp) {
            return;
        }
        byte[] data = BLEModel.bleDataProcess(notifyData);
        // 59: admin password check result, 37: open lock result
        switch (data[0]) {
            case InstructionSet.RETURN_CHECK_PASSWORD_RESULT:
                parseCheckPasswordResult(data);
                break;
            case InstructionSet.RETURN_ADMIN_BLUETOOTH_OPEN_LOCK:
                parseOpenLockResult(data);
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ON_CHANGE_DEVICE_NAME")
    private void onChangeName(DeviceData deviceData) {
        // Only a rename whose DIY key id matches this lock (ignoring case) updates the title.
        if (this.deviceData.getDeviceVO().getDeviceDiyKeyid().equalsIgnoreCase(deviceData.getDeviceVO().getDeviceDiyKeyid())) {
            this.deviceData.getDeviceVO().setNickName(deviceData.getDeviceVO().getNickName());
            nameTv.setText(this.deviceData.getDeviceVO().getNickName());
        }
    }

    @Subscriber(tag = "AFTER_SET_ADMIN_PASSOWRD")
    private void onDeviceSetAdminPasswordSuccess(String pass) {
        DialogUtil.showToastSuc(getActivityForNotNull(), getString(R.string.after_set_device_admin_password));
        isDeviceWakeUp = true;
        inputAdminPassword(true);

    }

    @Subscriber(tag = "RESET_DATA")
    private void afterResetData(String msg) {
        finish();
    }

    /**
     * Only disconnection matters here: it restores the idle state and clears the busy flag, so a
     * lost link never leaves the screen locked out.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            unlockIv.setImageResource(R.mipmap.icon_lock_main_unlock);
            hintTv.setText(R.string.click_to_unlock);
            isDeviceOperating = false;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lock_main;
    }
}
