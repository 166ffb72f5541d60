/*
 * Runs fingerprint enrollment, in which the lock reports progress over several presses before a
 * final result. initData sends the add-fingerprint command with the manager flag and slot id.
 * onAddResult, called by the base class for each reply, tells progress from results by the reply
 * length and updates a status that drives the image and hint. On success it refreshes the user
 * list through an event and, after 300 ms, opens FingerprintNamedActivity unless an existing slot
 * was being replaced, then finishes. On failure it shows a toast when the reason is known and
 * keeps the page open.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.LogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;

import org.simple.eventbus.EventBus;

public class FingerprintAdmissionActivity extends BaseAdmissionActivity {
    public final static int ADD_FINGERPRINT_STATUS_STEP_1 = 0x01;
    public final static int ADD_FINGERPRINT_STATUS_STEP_2 = 0x02;
    public final static int ADD_FINGERPRINT_STATUS_STEP_3 = 0x03;
    public final static int ADD_FINGERPRINT_STATUS_SUCCESS = 0x04;
    public final static int ADD_FINGERPRINT_STATUS_FAIL = 0x05;
    private int addStatus = ADD_FINGERPRINT_STATUS_STEP_1;

    //    deviceData: data 数据, isManager: true:管理员申请权限录指纹
    public static Intent initIntent(Context context, DeviceData deviceData, boolean isManager, int idByDevice) {
        Intent intent = new Intent(context, FingerprintAdmissionActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("isManager", isManager);
        intent.putExtra("idByDevice", idByDevice);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.fingerprint_admission));
        statusIv.setImageResource(R.mipmap.icon_add_fingerprint_step_1);
        hintTv.setText(R.string.please_put_fingerprint);
    }

    @Override
    protected void initData() {
        super.initData();
        addStatus = ADD_FINGERPRINT_STATUS_STEP_1;
        changeAddStatusView();
        BLEModel.addFingerprint(isManager, idByDevice);
    }

    private void changeAddStatusView() {
        switch (addStatus) {
            case ADD_FINGERPRINT_STATUS_STEP_1:
                statusIv.setImageResource(R.mipmap.icon_add_fingerprint_step_1);
                hintTv.setText(R.string.please_put_fingerprint);
                break;
            case ADD_FINGERPRINT_STATUS_STEP_2:
                statusIv.setImageResource(R.mipmap.icon_add_fingerprint_step_2);
                hintTv.setText(R.string.please_put_fingerprint_again);
                break;
            case ADD_FINGERPRINT_STATUS_STEP_3:
                statusIv.setImageResource(R.mipmap.icon_add_fingerprint_step_3);
                hintTv.setText(R.string.please_put_fingerprint_again);
                break;
            case ADD_FINGERPRINT_STATUS_SUCCESS:
                statusIv.setImageResource(R.mipmap.icon_add_fingerprint_step_4);
                hintTv.setText(R.string.add_fingerprint_success);
                EventBus.getDefault().post("", "REFRESH_DEVICE_INNER_USER");
                hasToExit = false;
                // A replaced slot (isChange) needs no name, so only new enrollments go on to
                // naming after the short pause on the success image.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isChange) {
                            startActivity(FingerprintNamedActivity.initIntent(getActivityForNotNull(), idByDevice, deviceData));
                        }
                        finish();
                    }
                }, 300);
                break;
            case ADD_FINGERPRINT_STATUS_FAIL:
                hintTv.setText(R.string.add_fingerprint_fail);
                // Leaves the page open on the failure hint; the image keeps its last step.
                hasToExit = false;
                break;
        }
    }

    @Override
    protected void onAddResult(byte[] data) {
        LogUtil.e("onAddResult :" + Constants.arrayToString(data, 16));
        // Three-byte replies report progress in data[2], which is compared against 33 and 66.
        // Four-byte replies carry the final result. Other lengths are ignored.
        if (data.length == 3) {
            // data[2] is compared as a signed byte. For example, 20 gives step 2 and 50 gives step
            // 3. A value of 80 leaves the status unchanged, though the view is still redrawn.
            if (data[2] <= 33) {
                addStatus = ADD_FINGERPRINT_STATUS_STEP_2;
            } else if (data[2] <= 66) {
                addStatus = ADD_FINGERPRINT_STATUS_STEP_3;
            }
            changeAddStatusView();
        } else if (data.length == 4) {
            // data[2] is 0 for failure, with the reason in data[1], or 100 for success, with the
            // slot id in data[3]. Other values are ignored.
            switch (data[2]) {
                case 0:
                    // Masked so 0xC8 compares as 200 instead of a negative byte. Reasons other
                    // than 10, 0x64 and 0xC8 give no toast but still end in failure.
                    switch (data[1] & 0xFF) {
                        case 10:
                            //添加失败
                            ToastUtil.show(this, getString(R.string.add_fingerprint_fail));
                            break;
                        case 0x64:
                            //存储空间满
                            ToastUtil.show(this, getString(R.string.storage_space_full));
                            break;
                        case 0xC8:
                            //指纹已存在
                            ToastUtil.show(this, getString(R.string.repeat_fingerprint));
                            break;
                    }
                    addStatus = ADD_FINGERPRINT_STATUS_FAIL;
                    changeAddStatusView();
                    break;
                case 100:
                    //录入指纹成功
                    idByDevice = data[3] & 0xFF;
                    addStatus = ADD_FINGERPRINT_STATUS_SUCCESS;
                    changeAddStatusView();
                    break;
            }
        }
    }
}
