/*
 * Shows a lock enrollment screen whose subclasses start a card or fingerprint enrollment over
 * Bluetooth and react to the lock's replies. initData reads the device, the manager flag and an
 * optional existing slot id from the intent, and subclasses then send their add command. Replies
 * arrive on the "BLE_NOTIFY" event tag, and enrollment results are passed to onAddResult. A
 * disconnect or an exit-set reply closes the page. On destroy the lock is told to leave set mode,
 * unless a subclass cleared hasToExit after a final result.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class BaseAdmissionActivity extends BaseSMCActivity {
    @BindView(R.id.iv_status)
    protected ImageView statusIv;
    @BindView(R.id.tv_hint)
    protected TextView hintTv;

    protected DeviceData deviceData;
    protected int idByDevice;
    protected boolean isManager;
    protected boolean isChange;
    /**
     * Subclasses clear this once a success or failure arrives, so onDestroy then skips exitSet.
     */
    protected boolean hasToExit = true;

    @Override
    protected void initData() {
        super.initData();
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        isManager = getIntent().getBooleanExtra("isManager", false);
        // -1 means no slot was passed; any other value marks a replacement of an existing slot,
        // and the subclasses then skip naming on success.
        idByDevice = getIntent().getIntExtra("idByDevice", -1);
        isChange = idByDevice != -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasToExit) {
            BLEModel.exitSet();
        }
    }

    //处理通知消息，关注 0x14 0x18 0x37 的返回
    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        data = BLEModel.bleDataProcess(data);
        switch (data[0]) {
            case InstructionSet.RETURN_ADD_FINGERPRINT:
            case InstructionSet.RETURN_ADD_CARD:  //添加fb和用户刷卡
                onAddResult(data);
                break;
            case InstructionSet.RETURN_EXIT_SET:  //开锁后退出设置模式
                if (isFinishing()) {
                    return;
                }
                ToastUtil.show(getActivityForNotNull(), getString(R.string.exit_lock_set));
                finish();
                break;
        }
        // Runs for every reply that reaches here, including unmatched ones, but not when an
        // exit-set reply arrives while the page is already finishing.
        DialogUtil.dismissLoadingDialog();//关闭正在设置弹框
    }

    protected abstract void onAddResult(byte[] data);

    //处理连接状态，断开后关闭页面
    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_admission;
    }
}
