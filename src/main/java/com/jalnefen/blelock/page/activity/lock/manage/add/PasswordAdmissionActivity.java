/*
 * Screen that either adds a new lock password or changes an existing one, chosen by whether an
 * on-device id was passed in. initIntent packs the device, the manager flag and the id, and
 * initView unpacks them and labels the three inputs for the chosen mode. initData reads the
 * allowed password length range from the device info. submit validates the inputs and sends a BLE
 * command, and the lock's reply arrives in getBleNotify, which reports an error, finishes the
 * change, or records the new user on the server through saveDeviceInnerUser. If the screen closes
 * before any reply arrives, onDestroy tells the lock to leave its setting state.
 */
package com.jalnefen.blelock.page.activity.lock.manage.add;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.net.ApiImp;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PasswordAdmissionActivity extends BaseSMCActivity {

    private DeviceData deviceData;
    private boolean isManager, isChange;
    /**
     * On-device user id: -1 means add mode, any other value is the id of the password being
     * changed; in add mode it is overwritten with the id the lock returns.
     */
    private int idByDevice;

    @BindView(R.id.iv_logo)
    protected ImageView logoIv;
    @BindView(R.id.tv_hint_1)
    protected TextView inputTextHint1Tv;
    @BindView(R.id.tv_hint_2)
    protected TextView inputTextHint2Tv;
    @BindView(R.id.tv_hint_3)
    protected TextView inputTextHint3Tv;
    @BindView(R.id.tv_edit_text_1)
    protected MultiFunctionEditText input1Tv;
    @BindView(R.id.tv_edit_text_2)
    protected MultiFunctionEditText input2Tv;
    @BindView(R.id.tv_edit_text_3)
    protected MultiFunctionEditText input3Tv;
    @BindView(R.id.tv_submit)
    protected TextView submitTv;

    /**
     * Length bounds for a new password; these defaults stay in force when the device info cannot
     * be read.
     */
    private int passwordRangeMin = 4, passwordRangeMax = 16;
    private DialogUtil.DialogEditTextWatcher textWatcher;
    /**
     * Stays true until the lock replies to an add or change command, and decides whether onDestroy
     * sends exitSet.
     */
    private boolean hasToExit = true;

    /**
     * Pass -1 as idByDevice to add a password, or an existing id, e.g. 5, to change the password
     * stored under that id.
     */
    public static Intent initIntent(Context context, DeviceData deviceData, boolean isManager, int idByDevice) {
        Intent intent = new Intent(context, PasswordAdmissionActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("isManager", isManager);
        intent.putExtra("idByDevice", idByDevice);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_lock_password;
    }

    @Override
    protected void initView() {
        super.initView();
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        isManager = getIntent().getBooleanExtra("isManager", false);
        idByDevice = getIntent().getIntExtra("idByDevice", -1);
        // The -1 default also covers an intent without the extra, which opens the screen in add
        // mode.
        isChange = idByDevice != -1;
        setTitleContent(getString(isChange ? R.string.password_change : R.string.password_add));
        inputTextHint1Tv.setText(isChange ? R.string.input_old_password_hint : R.string.input_password_name_hint);
        // In change mode the first field asks for the old password, in add mode for a name for the
        // new password; its hint follows the same choice.
        input1Tv.setEditTextDefault(isChange ? 2 : 1, isChange, !isChange, !isChange ? R.string.input_password_name_hint : R.string.input_old_password_hint);
        inputTextHint2Tv.setText(R.string.input_new_password_hint);
        input2Tv.setEditTextDefault(2, true, false, R.string.input_new_password_hint);
        inputTextHint3Tv.setText(R.string.input_confirm_new_password_hint);
        input3Tv.setEditTextDefault(2, true, false, R.string.input_confirm_new_password_hint);
        submitTv.setText(isChange ? R.string.submit_to_change : R.string.submit_to_add);
        logoIv.setImageResource(isChange ? R.mipmap.icon_password_change_logo : R.mipmap.icon_password_admission_logo);
    }

    @Override
    protected void initData() {
        super.initData();
        // Bytes 8 and 9 of the decoded device info become the minimum and maximum length; any
        // exception here, such as an index past a short array, keeps 4 and 16.
        try {
            byte[] byteInfo = BLEModel.hexToBytes(deviceData.getDeviceVO().getDeviceInfo());
            // Both bounds are read as signed bytes, so a stored value above 127 would come out
            // negative.
            passwordRangeMin = byteInfo[8];
            passwordRangeMax = byteInfo[9];
        } catch (Exception e) {
            e.printStackTrace();
        }

        textWatcher = new DialogUtil.DialogEditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                textWatcher.setClickEnable(s.length() <= 13);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    @OnClick(R.id.tv_submit)
    protected void onClick(View view) {
        if (view.getId() == R.id.tv_submit) {
            submit();
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // In change mode the old password is only checked for being empty; it is not sent to the
        // lock.
        String name = input1Tv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, getString(isChange ? R.string.input_old_password_empty : R.string.input_password_name_empty));
            return;
        }
        String psw = input2Tv.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.show(this, getString(R.string.input_new_password_empty));
            return;
        }
        // Example with bounds 4 and 16: a 3-character or a 17-character password is rejected,
        // while 4 to 16 characters pass.
        if (psw.length() < passwordRangeMin || psw.length() > passwordRangeMax) {
            ToastUtil.show(this, String.format(getString(R.string.password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
            return;
        }
        String confirmPsw = input3Tv.getText().toString();
        if (TextUtils.isEmpty(confirmPsw)) {
            ToastUtil.show(this, getString(R.string.input_confirm_new_password_empty));
            return;
        }
        if (!psw.equals(confirmPsw)) {
            ToastUtil.show(this, getString(R.string.two_new_password_different));
            return;
        }
        // Add mode sends the password with the manager flag; change mode sends it with the
        // existing id.
        if (!isChange) {
            BLEModel.addPassword(psw, isManager);
        } else {
            BLEModel.setAdminPassword(psw, idByDevice);
        }
        // The loading dialog stays up until a reply handled in getBleNotify, or the server call in
        // saveDeviceInnerUser, dismisses it.
        DialogUtil.showLoadingDialog(this, "");
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        // Only replies to the add or change commands are handled; every other notification is
        // ignored.
        byte[] bytes = BLEModel.bleDataProcess(data);
        // 11: add password reply, 39: set admin password reply
        if (bytes[0] == InstructionSet.RETURN_ADD_PASSWORD || bytes[0] == InstructionSet.RETURN_SET_ADMIN_PASSWORD_RESULT) {
            // A reply means the lock has answered, so onDestroy must no longer send exitSet.
            hasToExit = false;
            // Status 0 is a failure whose reason is in the third byte: 1 means storage is full,
            // and any other value means the length did not match.
            if (bytes[1] == 0) {
                if (bytes[2] == 1) {
                    ToastUtil.show(this, getString(R.string.storage_space_full));
                } else {
                    ToastUtil.show(this, getString(R.string.not_match_password_length));
                }
                DialogUtil.dismissLoadingDialog();
            } else if (bytes[1] == 2) {
                ToastUtil.show(this, getString(R.string.repeat_password));
                DialogUtil.dismissLoadingDialog();
            } else if (bytes[1] == 3) {
                // Status 3 with a third byte of 0 tells the user to verify the admin fingerprint
                // first.
                if (bytes.length > 2 && bytes[2] == 0) {
                    DialogUtil.showWeuiSingleBtnDialog(getActivityForNotNull(), getString(R.string.check_admin_fingerprint_first), getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(getActivityForNotNull());
                        }
                    });
                }
            } else {
                // Any other status counts as success; the inner-user list is told to refresh
                // before the mode-specific follow-up.
                EventBus.getDefault().post("", "REFRESH_DEVICE_INNER_USER");
                if (isChange) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.change_success));
                    DialogUtil.dismissLoadingDialog();
                    finish();
                } else {
                    // The mask maps the signed byte to 0..255, so a byte of -1 becomes id 255
                    // instead of a negative number.
                    idByDevice = bytes[2] & 0xFF;
                    // Only add mode reaches the server, storing the name typed in the first field
                    // under the new id.
                    saveDeviceInnerUser(input1Tv.getText().toString());
                }
            }
        }
    }

    protected void saveDeviceInnerUser(String nickName) {
        // Success and failure both dismiss the dialog and close the screen; only the toast
        // differs.
        ApiImp.changeDeviceInnerUser(getActivityForNotNull(), deviceData.getDeviceKeyid(), "1", String.valueOf(idByDevice), nickName, "", 0, new SimpleSubscriber<DeviceInnerUserData>() {
            @Override
            public void onSuccess(DeviceInnerUserData t) {
                ToastUtil.show(getActivityForNotNull(), getString(R.string.add_success));
                DialogUtil.dismissLoadingDialog();
                finish();
            }

            @Override
            public void onFail(int statusCode, String msg) {
                ToastUtil.show(getActivityForNotNull(), getString(R.string.change_inner_user_fail));
                DialogUtil.dismissLoadingDialog();
                finish();
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // A lost connection closes the screen; if no reply had come, onDestroy then sends exitSet.
        if (!state) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasToExit) {
            BLEModel.exitSet();
        }
    }
}
