/*
 * Shows the software version and customer serial number of the device passed in the intent. The
 * screen closes when a Bluetooth connection-state event reports a disconnect.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;

import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;

import org.simple.eventbus.Subscriber;

public class LockAboutActivity extends BaseSMCActivity {

    @BindView(R.id.tv_soft_ware_version)
    protected TextView softwareVersionTv;

    @BindView(R.id.tv_factory_serial_number)
    protected TextView factorySerialNumberTv;

    protected DeviceData deviceData;

    public static Intent initIntent(Context context, DeviceData deviceData) {
        Intent intent = new Intent(context, LockAboutActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lock_about;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.about));

        // Read in initView rather than initData. If the extra is missing, both text views keep
        // whatever the layout shows.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        if (deviceData != null) {
            softwareVersionTv.setText(deviceData.getDeviceVO().getSoftwareVersion());
            factorySerialNumberTv.setText(deviceData.getDeviceVO().getCustomerSN());
        }
    }

    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        if (!state) {
            finish();
        }
    }
}
