/*
 * Shows a naming screen after a card or fingerprint is enrolled and saves the entered name for the
 * lock's slot to the server. initData reads the slot id and device from the intent, and subclasses
 * set userType and maxNameLength before save is pressed. Pressing save checks the name and asks
 * for confirmation in a two-button dialog. Only the confirm button calls saveDeviceInnerUser,
 * which closes the page whatever the server answers. A Bluetooth disconnect also closes the page.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.net.ApiImp;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaseNamedActivity extends BaseSMCActivity {
    @BindView(R.id.iv_logo)
    protected ImageView logoIv;
    @BindView(R.id.tv_hint)
    protected TextView hintTv;
    @BindView(R.id.tv_name)
    protected MultiFunctionEditText nameTv;

    protected DeviceData deviceData;
    /**
     * Subclasses set this to "2" for a card or "3" for a fingerprint. It picks the success toast
     * and is sent to the server unchanged.
     */
    protected String userType;
    protected int idByDevice;

    /**
     * Names longer than this are rejected on save; both subclasses set it to the same 13.
     */
    protected int maxNameLength = 13;

    @Override
    protected void initView() {
        super.initView();
        nameTv.setEditTextDefault(1, false, true, R.string.please_input_name);
    }

    @Override
    protected void initData() {
        super.initData();
        idByDevice = getIntent().getIntExtra("idByDevice", -1);
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
    }

    /**
     * Sends the device key id, userType, the slot id as decimal text (for example 7 becomes "7"),
     * the name, an empty string and 0. Success and failure both show a toast and then finish the
     * page.
     */
    protected void saveDeviceInnerUser(String name) {
        ApiImp.changeDeviceInnerUser(getActivityForNotNull(),
                deviceData.getDeviceKeyid(),
                userType, idByDevice + "", name, "", 0,
                new SimpleSubscriber<DeviceInnerUserData>() {
                    @Override
                    public void onSuccess(DeviceInnerUserData data) {
                        ToastUtil.show(getActivityForNotNull(),
                                getString("2".equals(userType) ? R.string.add_card_success : R.string.add_fingerprint_success));
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.change_inner_user_fail));
                        finish();
                    }
                });
    }

    @OnClick({R.id.tv_save})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                final String name = nameTv.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.name_empty));
                    return;
                }
                // Length counts UTF-16 chars. A 14-char name fails here, and the message is filled
                // with "13".
                if (name.length() > maxNameLength) {
                    ToastUtil.show(getActivityForNotNull(), String.format(getString(R.string.name_over_length), String.valueOf(maxNameLength)));
                    return;
                }
                DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                        getString(R.string.please_check),
                        getString(R.string.make_sure_to_add),
                        getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivityForNotNull());
                            }
                        }, getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivityForNotNull());
                                // name is final so the listener can capture the value checked
                                // above.
                                saveDeviceInnerUser(name);
                            }
                        });
                break;
        }
    }

    //处理连接状态，断开后关闭页面
    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_named;
    }
}
