/*
 * Names a newly enrolled fingerprint. It reuses the BaseNamedActivity flow with the fingerprint
 * title, logo and hint, and marks the saved user as type "3".
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.content.Context;
import android.content.Intent;

import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

public class FingerprintNamedActivity extends BaseNamedActivity {

    /**
     * Called after a successful fingerprint enrollment with the slot id the lock reported.
     */
    public static Intent initIntent(Context context, int idByDevice, DeviceData deviceData) {
        Intent intent = new Intent(context, FingerprintNamedActivity.class);
        intent.putExtra("idByDevice", idByDevice);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.fingerprint_named));
        logoIv.setImageResource(R.mipmap.icon_fingerprint_admission_logo);
        hintTv.setText(R.string.please_fingerprint_named);
    }

    @Override
    protected void initData() {
        super.initData();
        // On save this selects the fingerprint success toast, because only "2" picks the card
        // message.
        userType = "3";//用户类型：2，代表卡 3，代表指纹
        maxNameLength = 13;
    }
}
