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
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Sets the first admin password of a lock that holds none (opened by BaseConnectDeviceActivity on the
 * live link). On success the password is posted as "AFTER_SET_ADMIN_PASSOWRD"; when adding a lock
 * (wakeUpType 0) the flow goes on to InputDevicePasswordActivity to check it and bind the lock.
 */
public class SetAdminPasswordActivity extends BaseSMCActivity {

    public static Intent initIntent(Context context, int wakeUpType, DeviceData deviceData, BleDeviceData bleDeviceData) {
        Intent intent = new Intent(context, SetAdminPasswordActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("bleDeviceData", bleDeviceData);
        return intent;
    }

    @BindView(R.id.edit_text_input_text_1)
    protected MultiFunctionEditText input1Ed;
    @BindView(R.id.edit_text_input_text_2)
    protected MultiFunctionEditText input2Ed;
    @BindView(R.id.tv_submit)
    protected TextView submitTv;

    private int wakeUpType = 0;
    private DeviceData deviceData;
    private BleDeviceData bleDeviceData;
    /**
     * Defaults of 4 and 16 stay in force when the device info cannot be read.
     */
    private int passwordRangeMin = 4;
    private int passwordRangeMax = 16;
    private String mPassword;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_admin_password;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.set_admin_password));
        input1Ed.setEditTextDefault(2, true, false, R.string.please_input_new_password);
        input2Ed.setEditTextDefault(2, true, false, R.string.please_input_new_password_again);
    }

    @Override
    protected void initData() {
        super.initData();
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        bleDeviceData = getIntent().getParcelableExtra("bleDeviceData");

        // 设备信息中第8、9字节为密码长度范围
        try {
            byte[] data = BLEModel.hexToBytes(deviceData.getDeviceVO().getDeviceInfo());
            passwordRangeMin = data[8];
            passwordRangeMax = data[9];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_submit)
    protected void onClick(View view) {
        if (view.getId() == R.id.tv_submit) {
            String password = input1Ed.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(this, getString(R.string.password_empty));
                return;
            }
            if (password.length() < passwordRangeMin || password.length() > passwordRangeMax) {
                ToastUtil.show(this, String.format(getString(R.string.password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
                return;
            }
            if (!password.equals(input2Ed.getText().toString())) {
                ToastUtil.show(this, getString(R.string.two_new_password_different));
                return;
            }
            mPassword = password;
            // The first admin password goes into slot 0; the outcome comes back as 0x27.
            BLEModel.setAdminPassword(password, 0);
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        }
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        byte[] bytes = BLEModel.bleDataProcess(data);
        // 39: set admin password reply. bytes[1] is the status: 0 and 2 are rejections, 3 asks for
        // the admin fingerprint first, any other value is success.
        if (bytes[0] != InstructionSet.RETURN_SET_ADMIN_PASSWORD_RESULT) {
            return;
        }
        DialogUtil.dismissLoadingDialog();
        if (bytes[1] == 0) {
            ToastUtil.show(this, getString(bytes[2] == 1 ? R.string.storage_space_full : R.string.not_match_password_length));
        } else if (bytes[1] == 2) {
            ToastUtil.show(this, getString(R.string.repeat_password));
        } else if (bytes[1] == 3) {
            ToastUtil.show(this, getString(R.string.check_admin_fingerprint_first));
        } else {
            EventBus.getDefault().post(mPassword, "AFTER_SET_ADMIN_PASSOWRD");
            if (wakeUpType == Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE) {
                // Adding a lock: the new password is checked and the lock bound to the account.
                startActivity(InputDevicePasswordActivity.initIntent(getActivityForNotNull(), Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE, deviceData, bleDeviceData));
            }
            finish();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // A lost connection ends the wait for 0x27 and closes the page.
        if (!state) {
            DialogUtil.dismissLoadingDialog();
            finish();
        }
    }
}
