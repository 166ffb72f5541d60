/*
 * Waits for the user to wake a lock, connecting through the inherited scan and connect logic, then
 * hands over to password entry. initData fills deviceData and wakeUpType from the intent and
 * starts initAndScan. When lockWakeUp is called, it opens InputDevicePasswordActivity with the
 * device data and the found BLE device, then closes this screen. Every close, including one caused
 * by a dropped connection, tears down the Bluetooth helper in onDestroy and may disconnect the
 * device.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.jalnefen.base_util.utils.TextSpanUtils;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WakeUpDeviceActivity extends BaseConnectDeviceActivity {

    /**
     * 启动页
     * @param context 上下文
     * @return intent
     */
    public static Intent initIntent(Context context, int wakeUpType) {
        Intent intent = new Intent(context, WakeUpDeviceActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        return intent;
    }

    /**
     * 启动页
     * @param context 上下文
     * @param deviceData 设备数据
     * @return intent
     */
    public static Intent initIntent(Context context, DeviceData deviceData, int wakeUpType) {
        Intent intent = new Intent(context, WakeUpDeviceActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("wakeUpType", wakeUpType);
        return intent;
    }

    @BindView(R.id.tv_wait_hint)
    protected TextView hintTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wake_up_lock;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleContent(getString(R.string.wake_up_device));

        String hintStr = String.format(getString(R.string.wake_up_device_hint), getString(R.string.wake_up_device));
        hintTv.setText(hintStr);
        // Colors the wake-up phrase inside the hint. The highlight finds the phrase only because
        // the same string filled the placeholder in the line above.
        TextSpanUtils.setTextColor(hintTv, ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF), getString(R.string.wake_up_device));
    }

    @Override
    protected void initData() {
        super.initData();
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        // Without a device extra, as with the one-argument initIntent, an empty DeviceData is used
        // so later code gets a non-null object.
        if (deviceData == null) {
           deviceData = new DeviceData();
        }
        // Defaults to 0 when the extra is absent, and is passed on unchanged to password entry.
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);

        initAndScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Bluetooth helper is destroyed on every close. The device is disconnected only when
        // hasToDisConnect is set and a BLE device has been found.
        blueToothUtil.destroy(true);
        if (hasToDisConnect && mBleDeviceData != null) {
            BLEUtil.disConnect(mBleDeviceData.getBleDevice());
        }
    }

    @Override
    protected void connectDeviceFail(String connectFail) {
        ToastUtil.show(getActivityForNotNull(), connectFail);
    }

    @Override
    protected void lockWakeUp() {
        // Passes the wake-up type, the device and the found BLE device on, then removes this
        // screen from the back stack.
        startActivity(InputDevicePasswordActivity.initIntent(getActivityForNotNull(), wakeUpType, deviceData, mBleDeviceData));
        finish();
    }

    @Override
    protected void toAddPassword(boolean isSuccess) {
        super.toAddPassword(isSuccess);
        // Closes after the base handling, whatever the result.
        finish();
    }

    /**
     * 接收设备连接状态广播
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            finish();
        }
    }

}
