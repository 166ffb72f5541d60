/*
 * Names a newly enrolled card. It reuses the BaseNamedActivity flow with the card title, logo and
 * hint, and marks the saved user as a card.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.content.Context;
import android.content.Intent;

import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

public class CardNamedActivity extends BaseNamedActivity {

    /**
     * Takes the slot id reported by the lock and the device whose key id is sent when saving.
     */
    public static Intent initIntent(Context context, int idByDevice, DeviceData deviceData) {
        Intent intent = new Intent(context, CardNamedActivity.class);
        intent.putExtra("idByDevice", idByDevice);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.card_named));
        logoIv.setImageResource(R.mipmap.icon_card_admission_logo);
        hintTv.setText(R.string.please_card_named);
    }

    @Override
    protected void initData() {
        super.initData();
        userType = "2";//用户类型：2，代表卡 3，代表指纹
        maxNameLength = 13;
    }
}
