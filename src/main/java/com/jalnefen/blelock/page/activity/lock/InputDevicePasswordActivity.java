/*
 * Takes a password for a Bluetooth lock and checks that its length falls inside a range read from
 * the device info. Depending on the launch mode it then returns the password to the caller, or
 * sends one of three lock commands: open, admin-password check, or reset. Replies arrive as
 * "BLE_NOTIFY" events, and the first byte of each decoded frame picks the parser that handles it.
 * A correct admin password leads to a server bind call. If that call fails, the code looks in the
 * user's device list to see whether the lock is already bound. While a request is pending, the
 * submit button is disabled and a loading dialog is shown; failure paths re-enable the button. The
 * hasToDisConnect flag decides whether onDestroy drops the Bluetooth connection.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.Constants;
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
import com.jalnefen.blelock.bean.net.BindDeviceData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class InputDevicePasswordActivity extends BaseSMCActivity {

    @BindView(R.id.edit_text_password)
    protected MultiFunctionEditText passwordEditText;

    @BindView(R.id.tv_submit)
    protected TextView submitTv;

    /**
     * 启动方式：
     * 0: 校验管理员密码并绑定后进入锁主页
     * 4: 通过蓝牙开锁
     * 5: 校验管理员密码并绑定后返回结果
     * 6: 返回输入的密码
     * 8: 恢复出厂设置
     * 其他: 校验管理员密码并绑定
     */
    private int wakeUpType = 0;
    /**
     * Read from the intent; its device info supplies the password range, and its key id is sent
     * when binding or resetting.
     */
    private DeviceData deviceData;

    /**
     * Only the four-argument initIntent supplies this, so it is null otherwise; onDestroy checks
     * for null before disconnecting.
     */
    private BleDeviceData bleDeviceData;

    /**
     * These 4..16 defaults stay in force whenever the device info cannot be parsed in initData.
     */
    private int passwordRangeMin = 4;
    private int passwordRangeMax = 16;

    /**
     * When true, onDestroy closes the Bluetooth connection; it is cleared in reset mode and once
     * toNextActivity hands off to the next step.
     */
    private boolean hasToDisConnect = true;

    /**
     * Variant without Bluetooth device data, so bleDeviceData stays null in the started activity.
     */
    public static Intent initIntent(Context context, int wakeUpType, DeviceData deviceData) {
        Intent intent = new Intent(context, InputDevicePasswordActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    public static Intent initIntent(Context context, int wakeUpType, DeviceData deviceData, BleDeviceData bleDeviceData) {
        Intent intent = new Intent(context, InputDevicePasswordActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("bleDeviceData", bleDeviceData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_input_device_password;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.activate_device));
        passwordEditText.setEditTextDefault(2, true, false, R.string.please_input_password);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra falls back to mode 0.
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        bleDeviceData = getIntent().getParcelableExtra("bleDeviceData");

        // 设备信息中第8、9字节为密码长度范围
        try {
            // Decodes the hex info string and takes bytes 8 and 9 as signed values. For example,
            // bytes 04 and 10 give a range of 4..16. A null deviceData or an info string shorter
            // than 10 bytes throws, is caught, and leaves the defaults in place.
            byte[] data = BLEModel.hexToBytes(deviceData.getDeviceVO().getDeviceInfo());
            passwordRangeMin = data[8];
            passwordRangeMax = data[9];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In reset mode the connection is kept at destroy, because the reset result handlers
        // disconnect on their own.
        hasToDisConnect = wakeUpType != Constants.BLE_LOCK_WAKE_UP_TYPE_RESET_DATA;

    }

    @OnClick({R.id.tv_submit})
    protected void onClick(View view) {
        if (view.getId() == R.id.tv_submit) {
            String password = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(this, getString(R.string.password_empty));
                return;
            }

            // Both bounds are inclusive: with 4..16, "123" is rejected and "1234" is accepted.
            if (password.length() < passwordRangeMin || password.length() > passwordRangeMax) {
                ToastUtil.show(this, String.format(getString(R.string.password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
                return;
            }
            // The button stays disabled until a result handler re-enables it, so repeat taps
            // cannot send a second command while one is pending.
            submitTv.setEnabled(false);
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");

            if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR) {
                // Only sends the command; the outcome comes back later through getBleNotify.
                BLEModel.openLockByAdminBluetooth(password);
            } else if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_SHARE_PASSWORD) {
                // This mode uses no Bluetooth: the password goes back to the caller and the screen
                // closes at once.
                Intent intent = new Intent();
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
            } else if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_RESET_DATA) {
                BLEModel.resetData(password);
            } else {
                // Sends the password together with its length; the reply is handled by
                // parseCheckPasswordResult.
                BLEModel.checkAdminPassword(password, password.length());
            }
        }
    }

    // 开锁结果
    private void parseOpenLockResult(byte[] resultData) {
        //打开成功弹出对话框，失败弹出toast
        if (resultData[1] == 1) {
            // A second byte of 1 means the lock opened; any other value is treated as failure. In
            // both cases the loading dialog is dismissed and submit is re-enabled.
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.open_lock_success), getString(R.string.sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(getActivityForNotNull());
                }
            });
        } else {
            ToastUtil.show(this, getString(R.string.open_lock_fail));
        }
        DialogUtil.dismissLoadingDialog();
        submitTv.setEnabled(true);
    }

    private void parseCheckPasswordResult(byte[] resultData) {
        // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and means a wrong
        // password. Any other value, for example 3, is stored as the admin password id.
        if ((resultData[1] & 0xff) != 0xff) {//密码正确
            BLEModel.adminPasswordId = resultData[1] & 0xff;

            // With no logged-in user, an empty id is sent.
            String userId = UserController.getUserData() == null ? "" : UserController.getUserData().getId();

            BindDeviceData bindDeviceData = new BindDeviceData();
            bindDeviceData.setDeviceKeyid(deviceData.getDeviceKeyid());
            bindDeviceData.setUserKeyid(userId);
            bindDeviceData.setThirdKeyid("YOUR_THIRD_KEY_ID");
            bindDeviceData.setThirdType("nxpAdmin");
            RetrofitFactory.getDeviceApi(getActivityForNotNull()).userBindDevice(bindDeviceData).compose(RetrofitClient.schedulersTransformer()).subscribe(new SimpleSubscriber<DeviceData>() {

                @Override
                public void onSuccess(DeviceData bindDeviceResult) {
                    // Navigation runs before the refresh event is posted; toNextActivity finishes
                    // this screen.
                    toNextActivity();
                    EventBus.getDefault().post("", "REFRESH_DEVICE_INNER_USER");
                }

                @Override
                public void onFail(int code, String message) {
                    // 绑定失败时检查设备是否已在用户设备列表中
                    getDeviceList();
                }
            });
        } else {
            //密码错误弹出toast
            ToastUtil.show(this, getString(R.string.password_error));
            DialogUtil.dismissLoadingDialog();
            submitTv.setEnabled(true);
        }
    }

    /**
     * Used as a fallback after a failed bind. The bind counts as done if this device's key id
     * appears among the user's devices.
     */
    private void getDeviceList() {
        String userId = UserController.getUserData() == null ? "" : UserController.getUserData().getId();
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getDeviceListByUserId(userId).compose(RetrofitClient.schedulersTransformer()).subscribe(new SimpleSubscriber<ListData<DeviceData>>() {
            @Override
            public void onSuccess(ListData<DeviceData> deviceDataListData) {
                // A null or empty list means the device cannot already be bound, so the failure is
                // reported straight away.
                if (deviceDataListData == null || deviceDataListData.getRecords() == null || deviceDataListData.getRecords().isEmpty()) {
                    //绑定失败
                    DialogUtil.showToastFail(getActivityForNotNull(), getString(R.string.bind_device_fail));
                    DialogUtil.dismissLoadingDialog();
                    submitTv.setEnabled(true);
                    return;
                }

                ArrayList<DeviceData> deviceDataList = new ArrayList<>(deviceDataListData.getRecords());
                boolean hasBind = false;
                for (DeviceData data : deviceDataList) {
                    // The first match navigates on and stops the loop; key ids are compared with
                    // equals.
                    if (data.getDeviceKeyid().equals(InputDevicePasswordActivity.this.deviceData.getDeviceKeyid())) {
                        hasBind = true;
                        toNextActivity();
                        break;
                    }
                }

                // Submit is re-enabled only when no match was found. The loading dialog is
                // dismissed in both cases.
                if (!hasBind) {
                    DialogUtil.showToastFail(getActivityForNotNull(), getString(R.string.bind_device_fail));
                    submitTv.setEnabled(true);
                }
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onFail(int code, String message) {
                DialogUtil.showToastFail(getActivityForNotNull(), getString(R.string.bind_device_fail));
                DialogUtil.dismissLoadingDialog();
                submitTv.setEnabled(true);
            }
        });
    }

    /**
     * A second byte of 1 means the lock accepted the reset, and the server-side reset follows.
     * Both server outcomes disconnect and post RESET_DATA and a false connection state. Only the
     * failure callback also shows a toast and re-enables submit.
     */
    private void parseResetDataResult(byte[] resultData) {
        if (resultData[1] == 1) {
            RetrofitFactory.getDeviceApi(getActivityForNotNull()).resetDeviceData(deviceData.getDeviceKeyid()).compose(RetrofitClient.schedulersTransformer()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onSuccess(String s) {
                    BLEUtil.disConnect(bleDeviceData.getBleDevice());
                    EventBus.getDefault().post("", "RESET_DATA");
                    // getBleConnectState treats false as a lost connection and finishes this
                    // screen, so success needs no explicit finish.
                    EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
                }

                @Override
                public void onFail(int code, String message) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.reset_data_success));
                    DialogUtil.dismissLoadingDialog();
                    submitTv.setEnabled(true);
                    BLEUtil.disConnect(bleDeviceData.getBleDevice());
                    EventBus.getDefault().post("", "RESET_DATA");
                    EventBus.getDefault().post(false, "BLE_CONNECT_STATE_CHANGE");
                }
            });
        } else {
            // A refused reset leaves the connection open so the user can try again.
            ToastUtil.show(getActivityForNotNull(), getString(R.string.reset_data_fail));
            DialogUtil.dismissLoadingDialog();
            submitTv.setEnabled(true);
        }
    }

    /**
     * Add-device mode opens the lock main screen, and add-password mode returns RESULT_OK. Any
     * other mode simply finishes, still posting the success event that carries the mode.
     */
    private void toNextActivity() {
        switch (wakeUpType) {
            case Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE:
                EventBus.getDefault().post("", "REFRESH_DEVICE_LIST");
                startActivity(LockMainActivity.initIntent(this, deviceData, bleDeviceData));
                break;
            case Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_PASSWORD:
                setResult(RESULT_OK);
                break;

        }
        // Keeps the connection open for whatever screen follows, since onDestroy would otherwise
        // disconnect.
        hasToDisConnect = false;
        EventBus.getDefault().post(wakeUpType, "EVENT_BUS_TAG_ACTIVATE_BLE_LOCK_SUCCESS");
        finish();
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] bleNotify) {
        // The decoded frame's first byte is the reply instruction; codes not listed below are
        // ignored.
        byte[] resultData = BLEModel.bleDataProcess(bleNotify);
        switch (resultData[0]) {
            case InstructionSet.RETURN_ADMIN_BLUETOOTH_OPEN_LOCK:
                //开锁
                parseOpenLockResult(resultData);
                break;
            case InstructionSet.RETURN_CHECK_PASSWORD_RESULT:
                //管理员密码校验
                parseCheckPasswordResult(resultData);
                break;
            case InstructionSet.RETURN_RESET_DATA_RESULT:
                //恢复出厂设置
                parseResetDataResult(resultData);
                break;
        }
    }

    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // Any reported disconnect closes this screen, whichever mode it was started in.
        if (!state) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped after a successful hand-off or in reset mode, and also when no Bluetooth device
        // data was passed in.
        if (hasToDisConnect && bleDeviceData != null)
            BLEUtil.disConnect(bleDeviceData.getBleDevice());
        // Dismissing both dialogs here covers paths that finish while one is still showing, such
        // as a successful reset.
        DialogUtil.dismissDialog(getActivityForNotNull());
        DialogUtil.dismissLoadingDialog();
    }
}
