/*
 * Runs card enrollment. On start it sends the add-card command with the manager flag and slot id,
 * and a status field drives the image and hint. The lock's result arrives through onAddResult from
 * the base class. On success it stores the slot id the lock reports, refreshes the user list
 * through an event, and after a short delay opens CardNamedActivity unless an existing slot was
 * being replaced, then closes. On failure it shows a toast where the reason is known and leaves
 * the page open with a failure hint.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

import org.simple.eventbus.EventBus;

public class CardAdmissionActivity extends BaseAdmissionActivity {
    public final static int ADD_CARD_STATUS_STEP_1 = 0x01;
    public final static int ADD_CARD_STATUS_STEP_2 = 0x02;
    public final static int ADD_CARD_STATUS_SUCCESS = 0x03;
    public final static int ADD_CARD_STATUS_FAIL = 0x05;
    private int addCardStatus = ADD_CARD_STATUS_STEP_1;

    //    deviceData: data 数据, isManager: true:管理员申请权限录卡
    public static Intent initIntent(Context context, DeviceData deviceData, boolean isManager, int idByDevice) {
        Intent intent = new Intent(context, CardAdmissionActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("isManager", isManager);
        intent.putExtra("idByDevice", idByDevice);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.card_admission));
        statusIv.setImageResource(R.mipmap.icon_add_card_status_1);
        hintTv.setText(R.string.please_put_card);
    }

    @Override
    protected void initData() {
        super.initData();
        addCardStatus = ADD_CARD_STATUS_STEP_1;
        changeAddStatusView();
        BLEModel.addCard(isManager, idByDevice);
    }

    private void changeAddStatusView() {
        switch (addCardStatus) {
            case ADD_CARD_STATUS_STEP_1:
                statusIv.setImageResource(R.mipmap.icon_add_card_status_1);
                hintTv.setText(R.string.please_put_card);
                break;
            case ADD_CARD_STATUS_STEP_2:
                statusIv.setImageResource(R.mipmap.icon_add_card_status_2);
                hintTv.setText(R.string.please_put_card_again);
                break;
            case ADD_CARD_STATUS_SUCCESS:
                statusIv.setImageResource(R.mipmap.icon_add_card_status_3);
                hintTv.setText(R.string.add_card_success);
                EventBus.getDefault().post("", "REFRESH_DEVICE_INNER_USER");
                hasToExit = false;
                // The 300 ms delay keeps the success state on screen briefly. A new slot then goes
                // on to naming, while a replaced one just closes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isChange) {
                            startActivity(CardNamedActivity.initIntent(getActivityForNotNull(), idByDevice, deviceData));
                        }
                        finish();
                    }
                }, 300);
                break;
            case ADD_CARD_STATUS_FAIL:
                hintTv.setText(R.string.add_card_fail);
                hasToExit = false;
                break;
        }
    }

    @Override
    protected void onAddResult(byte[] data) {
        // data[1] is the result: 0x01 means success, 0x00 means failure with a reason in data[2],
        // and 0x02 means the card is already stored. Any other value changes nothing.
        switch (data[1]) {
            case 0x01:
                //录卡成功
                idByDevice = data[2] & 0xFF;
                addCardStatus = ADD_CARD_STATUS_SUCCESS;
                changeAddStatusView();
                break;
            case 0x00:
                // Reasons other than 0 and 1 skip the toast but still end in the failure state.
                switch (data[2]) {
                    case 0:
                        //非法卡
                        ToastUtil.show(this, getString(R.string.illegal_card));
                        break;
                    case 0x01:
                        //存储空间满
                        ToastUtil.show(this, getString(R.string.storage_space_full));
                        break;
                }
                addCardStatus = ADD_CARD_STATUS_FAIL;
                changeAddStatusView();
                break;
            case 0x02:
                //卡已存在
                ToastUtil.show(this, getString(R.string.repeat_card));
                addCardStatus = ADD_CARD_STATUS_FAIL;
                changeAddStatusView();
                break;
        }
    }
}
