/*
 * Shows and edits a lock's extra settings over Bluetooth. The intent built by initIntent carries
 * the device objects, and initData reads them, fills the value-to-label maps, draws the stored
 * settings with putDeviceInfo and asks the lock for its config. The config reply arrives as a
 * BLE_NOTIFY event, is hex-encoded into the device record and drawn again by putDeviceInfo. Each
 * toggle or picker tap writes one command with a one-byte value to the lock and updates the screen
 * at once, without waiting for a reply. A dropped connection closes the screen.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.BLETool;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.Subscriber;

public class LockMoreActivity extends BaseSMCActivity {
    @BindView(R.id.fl_btn_imaginary_number)
    protected FrameLayout imaginaryNumberFl;
    @BindView(R.id.iv_btn_imaginary_number)
    protected ImageView imaginaryNumberBtnIv;
    @BindView(R.id.iv_btn_always_open)
    protected ImageView alwaysOpenIv;

    @BindView(R.id.fl_btn_explosion_proof_warning)
    protected FrameLayout explosionProofWarningFl;
    @BindView(R.id.iv_btn_explosion_proof_warning)
    protected ImageView explosionProofWarningIv;

    @BindView(R.id.ll_auto_lock_toggle)
    protected LinearLayout autoLockToggleLL;
    @BindView(R.id.tv_btn_close_time)
    protected TextView closeTimeTv;
    @BindView(R.id.tv_btn_auto_close)
    protected TextView autoCloseTv;
    @BindView(R.id.tv_btn_open_direction)
    protected TextView openDirectionTv;
    @BindView(R.id.tv_btn_motor_torque)
    protected TextView motorTorqueTv;
    @BindView(R.id.tv_btn_tongue_flip_oblique_time)
    protected TextView flipObliqueTimeTv;

    protected DeviceData deviceData;
    private BleDeviceData bleDeviceData;

    private HashMap<Integer, String> lockModeMap = new HashMap<>();
    /**
     * Each map here links the one-byte value the lock uses to the label shown. The key is what
     * showSelectorDialog sends and what putDeviceInfo looks up.
     */
    private HashMap<Integer, String> closeTimeMap = new HashMap<>();
    private HashMap<Integer, String> autoCloseTypeMap = new HashMap<>();
    private HashMap<Integer, String> openDirectionMap = new HashMap<>();
    private HashMap<Integer, String> motorTorqueMap = new HashMap<>();
    private HashMap<Integer, String> flipObliqueTimeMap = new HashMap<>();

    /**
     * The extra keys must match the ones read in initData, where the DeviceData is read back as
     * Serializable and the BleDeviceData as Parcelable.
     */
    public static Intent initIntent(Context context, DeviceData deviceData, BleDeviceData bleDeviceData) {
        Intent intent = new Intent(context, LockMoreActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("bleDeviceData", bleDeviceData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lock_more;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.more));
    }

    @Override
    protected void initData() {
        super.initData();
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        bleDeviceData = getIntent().getParcelableExtra("bleDeviceData");
        // The maps must be filled before putDeviceInfo, because it looks up labels in them. The
        // config request comes last, and its reply redraws the screen through getBleNotify.
        initSelector();
        putDeviceInfo();
        BLEModel.getDeviceConfig();
    }

    private void initSelector() {
        lockModeMap.put(1, getString(R.string.lock_mode_default));
        lockModeMap.put(2, getString(R.string.lock_mode_password_card));
        lockModeMap.put(3, getString(R.string.lock_mode_fingerprint_card));
        lockModeMap.put(4, getString(R.string.lock_mode_fingerprint_password));
        lockModeMap.put(5, getString(R.string.lock_mode_double_fingerprint));

        autoCloseTypeMap.put(0, getString(R.string.auto_close_type_close));
        autoCloseTypeMap.put(1, getString(R.string.auto_close_type_gyro));
        autoCloseTypeMap.put(2, getString(R.string.auto_close_type_delay_5s));
        autoCloseTypeMap.put(3, getString(R.string.auto_close_type_delay_10s));
        autoCloseTypeMap.put(4, getString(R.string.auto_close_type_delay_15s));
        autoCloseTypeMap.put(5, getString(R.string.auto_close_type_delay_20s));

        openDirectionMap.put(1, getString(R.string.open_direction_left));
        openDirectionMap.put(2, getString(R.string.open_direction_right));

        motorTorqueMap.put(1, getString(R.string.motor_torque_low));
        motorTorqueMap.put(2, getString(R.string.motor_torque_middle));
        motorTorqueMap.put(3, getString(R.string.motor_torque_high));

        // Key i+1 maps to entry i, so values 1 through 18 stand for 100ms to 950ms in 50ms steps.
        // For example, value 3 gives "200ms".
        String[] flipObliqueTimeStr = new String[]{
                "100ms","150ms","200ms","250ms","300ms","350ms","400ms","450ms","500ms"
                ,"550ms","600ms","650ms","700ms","750ms","800ms","850ms","900ms","950ms"};
        for (int i = 0; i < flipObliqueTimeStr.length; i++) {
            flipObliqueTimeMap.put(i + 1, flipObliqueTimeStr[i]);
        }

        // Values 1 to 9 become the labels "1s" to "9s".
        for (int i = 1; i <= 9; i++) {
            closeTimeMap.put(i, i + "s");
        }
    }

    private void putDeviceInfo() {
        // Without device data nothing is drawn, and the views keep their layout defaults.
        if (deviceData == null) {
            return;
        }

        imaginaryNumberBtnIv.setSelected(deviceData.getDeviceVO().isVirtualPasswordOpen());
        alwaysOpenIv.setSelected(deviceData.getDeviceVO().isVirtualPasswordOpen());
        explosionProofWarningIv.setSelected(deviceData.getDeviceVO().isExplosionProofWarnOpen());
        // Close time is shown straight from the stored number rather than through closeTimeMap, so
        // any positive value shows: 12 gives "12s". Zero or less leaves the text as it was.
        if (deviceData.getDeviceVO().getCloseTime() > 0) {
            closeTimeTv.setText(deviceData.getDeviceVO().getCloseTime() + "s");
        }
        // A value missing from its map, such as an auto-close type of 6, sets the text to empty
        // rather than showing a number.
        autoCloseTv.setText(autoCloseTypeMap.containsKey(deviceData.getDeviceVO().getAutoCloseType()) ? autoCloseTypeMap.get(deviceData.getDeviceVO().getAutoCloseType()) : "");
        openDirectionTv.setText(openDirectionMap.containsKey(deviceData.getDeviceVO().getOpenDirection())? openDirectionMap.get(deviceData.getDeviceVO().getOpenDirection()) : "");
        motorTorqueTv.setText(motorTorqueMap.containsKey(deviceData.getDeviceVO().getMotorTorque())?  motorTorqueMap.get(deviceData.getDeviceVO().getMotorTorque()) : "");
        flipObliqueTimeTv.setText(flipObliqueTimeMap.containsKey(deviceData.getDeviceVO().getFlipObliqueTime())? flipObliqueTimeMap.get(deviceData.getDeviceVO().getFlipObliqueTime()) : "");

        // Only lock type 5 shows the auto-lock row. Lock type 8 hides the virtual-password and
        // explosion-proof warning rows, which every other type shows.
        autoLockToggleLL.setVisibility(deviceData.getDeviceVO().getLockType() == 5 ? View.VISIBLE : View.GONE);
        imaginaryNumberFl.setVisibility(deviceData.getDeviceVO().getLockType() == 8 ? View.GONE : View.VISIBLE);
        explosionProofWarningFl.setVisibility(deviceData.getDeviceVO().getLockType() == 8 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows every label in the map as an action sheet. When one is picked, the device is sent
     * command `bleCommand` with the entry's key as a single byte, and the label is shown in textView.
     */
    private void showSelectorDialog(String title, byte bleCommand, HashMap<Integer, String> map, TextView textView) {
        Set<Map.Entry<Integer, String>> entries = map.entrySet();
        // Labels come out in HashMap iteration order, not sorted by key. The same entries set is
        // walked again in the click handler to turn the picked label back into its key.
        String[] items = new String[entries.size()];
        int i = 0;
        for (Map.Entry entry : entries) {
            items[i] = (String) entry.getValue();
            i++;
        }
        DialogUtil.showActionSheetDialog(this, title, items, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is found by matching label text, so labels must be distinct within a
                // map, or one command is sent per matching entry.
                String selected = items[position];
                for (Map.Entry entry : entries) {
                    if (selected.equals(entry.getValue())) {
                        // Integer.byteValue keeps only the low 8 bits. Every key used here is 18
                        // or less, so it passes unchanged.
                        byte[] tmp = new byte[]{
                                ((Integer) entry.getKey()).byteValue()
                        };
                        BLETool.writeCharacteristic(BLEModel.bleDataGenerate(3, bleCommand, tmp), false);
                        textView.setText(selected);
                    }
                }
            }
        });
    }


    @OnClick({R.id.iv_btn_imaginary_number,
            R.id.iv_btn_explosion_proof_warning, R.id.tv_btn_close_time , R.id.tv_btn_auto_close , R.id.tv_btn_tongue_flip_oblique_time
            ,R.id.tv_btn_open_direction ,R.id.tv_btn_motor_torque
            , R.id.tv_factory_reset})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_imaginary_number:
                //开启虚拟密码锁开关
                boolean imaginaryNumberOpen = !imaginaryNumberBtnIv.isSelected();
                // The new state is the opposite of the icon's current selection. On is sent as
                // 0x02 and off as 0x01.
                BLETool.writeCharacteristic(BLEModel.bleDataGenerate(3, InstructionSet.SET_IMAGINARY_NUMBER, new byte[]{(byte) (imaginaryNumberOpen ? 0x02 : 0x01)}), false);
                // The icon flips right after the write, so it shows the requested state rather
                // than one the lock has confirmed.
                imaginaryNumberBtnIv.setSelected(imaginaryNumberOpen);
                break;

            case R.id.iv_btn_explosion_proof_warning:
                //开启防暴力开锁报警开关
                boolean explosionProofWarningOpen = !explosionProofWarningIv.isSelected();
                // Unlike the virtual-password toggle, this command encodes on as 0x01 and off as
                // 0x00.
                BLETool.writeCharacteristic(BLEModel.bleDataGenerate(3 , InstructionSet.SET_EXPLOSION_PROOF_WARNING , new byte[]{(byte) (explosionProofWarningOpen ? 0x01 : 0x00)}) , false);
                explosionProofWarningIv.setSelected(explosionProofWarningOpen);
                break;
            case R.id.tv_btn_close_time:
                // Each picker passes its own map and the text view to update, and the chosen key
                // becomes the one-byte value sent.
                showSelectorDialog(getString(R.string.close_time) , InstructionSet.SET_CLOSE_TIME , closeTimeMap , closeTimeTv);
                break;
            case R.id.tv_btn_auto_close:
                showSelectorDialog(getString(R.string.auto_close) , InstructionSet.SET_AUTO_CLOSE , autoCloseTypeMap , autoCloseTv);
                break;
            case R.id.tv_btn_open_direction:
                showSelectorDialog(getString(R.string.open_direction) , InstructionSet.SET_OPEN_DIRECTION , openDirectionMap , openDirectionTv);
                break;
            case R.id.tv_btn_motor_torque:
                showSelectorDialog(getString(R.string.motor_torque) , InstructionSet.SET_MOTOR_TORQUE , motorTorqueMap , motorTorqueTv);
                break;
            case R.id.tv_btn_tongue_flip_oblique_time:
                showSelectorDialog(getString(R.string.tongue_flip_oblique_time) , InstructionSet.SET_FLIP_OBLIQUE_TIME , flipObliqueTimeMap , flipObliqueTimeTv);
                break;
            case R.id.tv_factory_reset:
                // Nothing is sent to the lock from here. Confirming only opens
                // InputDevicePasswordActivity in reset mode with both device objects, and cancel
                // just closes the dialog.
                DialogUtil.showWeuiDoubleBtnDialog(this,
                        getString(R.string.please_check),
                        getString(R.string.check_to_reset_data),
                        getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivityForNotNull());
                            }
                        },
                        getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //恢复出厂设置
                                DialogUtil.dismissDialog(getActivityForNotNull());
                                startActivity(InputDevicePasswordActivity.initIntent(getActivityForNotNull(), Constants.BLE_LOCK_WAKE_UP_TYPE_RESET_DATA, deviceData, bleDeviceData));
                            }
                        });
                break;
        }
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] characteristic) {
        // After bleDataProcess, the first byte is the reply's command code. Only the device-config
        // reply is handled, and other notifications are ignored.
        characteristic = BLEModel.bleDataProcess(characteristic);
        if (characteristic[0] == InstructionSet.RETURN_DEVICE_CONFIG) {
            // The bytes after the code form the payload. For example, a 5-byte reply gives a
            // 4-byte payload, which is stored as hex text.
            byte[] data = new byte[characteristic.length - 1];
            System.arraycopy(characteristic, 1, data, 0, data.length);
            if (deviceData != null) {
                deviceData.getDeviceVO().setDeviceInfo(BLEModel.bytesToHex(data));
            }
            // The redraw runs even when deviceData is null, in which case putDeviceInfo returns at
            // once. The loading dialog is dismissed either way.
            putDeviceInfo();
            DialogUtil.dismissLoadingDialog();
        }
    }

    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean connect) {
        // Only a disconnect acts: the screen closes, since every setting here is written over the
        // live link.
        if (!connect) {
            finish();
        }
    }
}
