/*
 * Shows and edits the settings of one lock. Volume, language and open-mode labels are filled from
 * the DeviceData passed in the Intent. A choice picked from an action sheet is written to the lock
 * over BLE as a one-byte command. Each resume asks BLEModel for the lock configuration, and the
 * BLE_NOTIFY handler stores the reply and redraws the labels. Renaming goes to the server through
 * ApiImp, and a BLE disconnect closes the screen.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.BLETool;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.activity.lock.manage.CardManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.FingerprintManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.PasswordManageActivity;
import com.jalnefen.blelock.util.net.ApiImp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * initData reads only the extras written by initIntent. If the screen is started without them,
 * every label and row keeps its layout default.
 */
public class LockSettingActivity extends BaseSMCActivity {

    @BindView(R.id.ll_btn_card_manage)
    protected LinearLayout cardManagerLL;
    @BindView(R.id.ll_btn_fingerprint_manage)
    protected LinearLayout fingerprintManagerLL;
    @BindView(R.id.rl_lock_mode)
    protected RelativeLayout lockModeRl;
    @BindView(R.id.rl_language)
    protected RelativeLayout languageRl;
    @BindView(R.id.tv_device_name)
    protected TextView deviceNameTv;
    @BindView(R.id.tv_volume)
    protected TextView volumeTv;
    @BindView(R.id.tv_language)
    protected TextView languageTv;
    @BindView(R.id.tv_lock_mode)
    protected TextView lockModeTv;
    @BindView(R.id.rl_version)
    protected RelativeLayout versionRl;

    /**
     * Null when the Intent lacks "deviceData". putDeviceInfo, getBleNotify and the rename success
     * callback check for this, but the rename dialog reads it directly.
     */
    protected DeviceData deviceData;
    /**
     * Read only to pass on to LockMoreActivity.
     */
    private BleDeviceData bleDeviceData;

    /**
     * Each selector map goes from a numeric key to the label shown. The key of the label the user
     * picks becomes the single data byte written to the lock.
     */
    private HashMap<Integer, String> volumeMap = new HashMap<>();
    private HashMap<Integer, String> languageMap = new HashMap<>();
    /**
     * Rebuilt on each putDeviceInfo, because the modes offered depend on the card, password and
     * fingerprint counts stored at that moment.
     */
    private HashMap<Integer, String> lockModeMap = new HashMap<>();

    public static Intent initIntent(Context context, DeviceData deviceData, BleDeviceData bleDeviceData) {
        Intent intent = new Intent(context, LockSettingActivity.class);
        intent.putExtra("deviceData", deviceData);
        intent.putExtra("bleDeviceData", bleDeviceData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.lock_set));
    }

    @Override
    protected void initData() {
        super.initData();
        // Either extra may be missing, which gives null here; the name label is then left unset.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        bleDeviceData = getIntent().getParcelableExtra("bleDeviceData");
        if (deviceData != null) {
            deviceNameTv.setText(deviceData.getDeviceVO().getNickName());
        }
        // initSelector must run before putDeviceInfo, which looks labels up in volumeMap and
        // languageMap.
        initSelector();
        putDeviceInfo();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. getBleNotify redraws the labels when a notification starting with
        // RETURN_DEVICE_CONFIG comes in.
        BLEModel.getDeviceConfig();
    }

    /**
     * Fixed tables that never change after initData: language codes 0 and 1, and volume codes 0
     * (silence) to 3 (high).
     */
    private void initSelector() {
        languageMap.put(0, getString(R.string.language_chinese));
        languageMap.put(1, getString(R.string.language_english));

        volumeMap.put(0, getString(R.string.volume_silence));
        volumeMap.put(1, getString(R.string.volume_low));
        volumeMap.put(2, getString(R.string.volume_middle));
        volumeMap.put(3, getString(R.string.volume_high));
    }

    /**
     * Key 1 is always offered, and the combined modes only when the needed credentials exist. For
     * example, cardNum 2, passwordNum 0 and fingerprintNum 3 give keys 1, 3 and 5: modes 2 and 4
     * need a password, and mode 5 needs two fingerprints. Clearing first drops modes whose
     * credentials have since gone.
     */
    private void putLockModeMap() {
        lockModeMap.clear();
        lockModeMap.put(1, getString(R.string.lock_mode_default));
        if (deviceData.getDeviceVO().getCardNum() > 0 && deviceData.getDeviceVO().getPasswordNum() > 0) {
            lockModeMap.put(2, getString(R.string.lock_mode_password_card));
        }
        if (deviceData.getDeviceVO().getCardNum() > 0 && deviceData.getDeviceVO().getFingerprintNum() > 0) {
            lockModeMap.put(3, getString(R.string.lock_mode_fingerprint_card));
        }
        if (deviceData.getDeviceVO().getFingerprintNum() > 0 && deviceData.getDeviceVO().getPasswordNum() > 0) {
            lockModeMap.put(4, getString(R.string.lock_mode_fingerprint_password));
        }
        if (deviceData.getDeviceVO().getFingerprintNum() > 1) {
            lockModeMap.put(5, getString(R.string.lock_mode_double_fingerprint));
        }
    }

    private void putDeviceInfo() {
        if (deviceData == null) {
            return;
        }
        putLockModeMap();

        // A code missing from its map gives null for the text. For example, an open mode that the
        // current counts no longer allow shows no label.
        volumeTv.setText(volumeMap.get(deviceData.getDeviceVO().getVolumeType()));
        languageTv.setText(languageMap.get(deviceData.getDeviceVO().getLanguageType()));
        lockModeTv.setText(lockModeMap.get(deviceData.getDeviceVO().getOpenMode()));

        // Lock type 8 hides the lock mode, card and language rows and leaves the fingerprint row
        // as it was. Other types show the mode and language rows, and hide the fingerprint or card
        // button when its allow count equals 1.
        if (deviceData.getDeviceVO().getLockType() == 8) {
            lockModeRl.setVisibility(View.GONE);
            cardManagerLL.setVisibility(View.GONE);
            lockModeRl.setVisibility(View.GONE);
            languageRl.setVisibility(View.GONE);
        } else {
            fingerprintManagerLL.setVisibility(deviceData.getDeviceVO().getAllowFingerCount() == 1 ? View.GONE : View.VISIBLE);
            cardManagerLL.setVisibility(deviceData.getDeviceVO().getAllowCardCount() == 1 ? View.GONE : View.VISIBLE);
            lockModeRl.setVisibility(View.VISIBLE);
            languageRl.setVisibility(View.VISIBLE);
        }
        // The row that opens LockVersionActivity is shown only when the device reports OTA as
        // open.
        versionRl.setVisibility(deviceData.getDeviceVO().isOTAOpen() ? View.VISIBLE : View.GONE);
    }

    /**
     * Labels are listed in HashMap iteration order, not key order, so the tapped label is matched
     * back to its key by text. That key, cut to one byte, goes out through bleDataGenerate with
     * the command id; for example, the high-volume label sends SET_VOLUME with data {3}. The label
     * updates at once, without waiting for the lock to reply. An empty map gives an empty sheet.
     */
    private void showSelectorDialog(String title, final byte id, final HashMap<Integer, String> typeMap, final TextView textView) {
        final Set<Map.Entry<Integer, String>> entries = typeMap.entrySet();
        final String[] items = new String[entries.size()];
        int i = 0;
        for (Map.Entry<Integer, String> entry : entries) {
            items[i++] = entry.getValue();
        }
        DialogUtil.showActionSheetDialog(LockSettingActivity.this, title, items, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id1) {
                String type = items[position];
                for (Map.Entry<Integer, String> entry : entries) {
                    if (type.equals(entry.getValue())) {
                        byte[] data = new byte[1];
                        data[0] = entry.getKey().byteValue();
                        BLETool.writeCharacteristic(BLEModel.bleDataGenerate(3, id, data), false);
                        textView.setText(type);
                    }
                }
            }
        });
    }

    /**
     * The watcher disables confirm once the text is longer than DEVICE_NAME_MAX_LENGTH, and the
     * tip quotes that limit. On confirm, the view given to the listener is read as the
     * MultiFunctionEditText, and its text goes to changeDeviceName. The dialog closes at once, and
     * the loading dialog then covers the request.
     */
    private void showChangeDeviceNameDialog() {
        (textWatcher = new DialogUtil.DialogEditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setClickEnable(s.length() > Constants.DEVICE_NAME_MAX_LENGTH ? false : true);
            }
        }).setTips(String.format(getString(R.string.name_over_length), String.valueOf(Constants.DEVICE_NAME_MAX_LENGTH)));
        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.please_input_name), deviceData.getDeviceVO().getNickName(), 1, false, true, getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String newName = ((MultiFunctionEditText) v).getText().toString();
                        changeDeviceName(newName);
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, textWatcher);
    }

    private DialogUtil.DialogEditTextWatcher textWatcher;

    /**
     * 修改设备名称
     *
     * @param newName 新设备名称
     */
    private void changeDeviceName(final String newName) {
        // Both onSuccess and onFail dismiss this loading dialog.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        // The stored key id, device info and software version are sent unchanged alongside the new
        // name.
        ApiImp.saveDeviceInfo(getActivityForNotNull(), deviceData.getDeviceVO().getDeviceDiyKeyid(), newName, deviceData.getDeviceVO().getDeviceInfo(),
                deviceData.getDeviceVO().getSoftwareVersion(), new SimpleSubscriber<DeviceDetail>() {
                    @Override
                    public void onSuccess(DeviceDetail deviceDetail) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.set_success));
                        // The local nickname changes only after the server accepts it. The updated
                        // DeviceData is then posted on the default EventBus under
                        // "ON_CHANGE_DEVICE_NAME".
                        if (deviceData != null) {
                            deviceData.getDeviceVO().setNickName(newName);
                            deviceNameTv.setText(deviceData.getDeviceVO().getNickName());
                            EventBus.getDefault().post(deviceData, "ON_CHANGE_DEVICE_NAME");
                        }
                        DialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(int code, String m) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.change_device_name_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    /**
     * All ten views bound in LockSettingActivity_ViewBinding come here. Selector rows send BLE
     * commands, and the rest open screens with the current deviceData, which is null if this
     * screen started without it.
     */
    @OnClick({R.id.ll_btn_card_manage, R.id.ll_btn_fingerprint_manage, R.id.ll_btn_password_manage,
            R.id.iv_device_name_logo, R.id.rl_volume, R.id.rl_lock_mode, R.id.rl_language, R.id.rl_version, R.id.rl_more
            , R.id.rl_about})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_device_name_logo:
                showChangeDeviceNameDialog();
                break;
            case R.id.rl_volume:
                showSelectorDialog(getString(R.string.volume), InstructionSet.SET_VOLUME, volumeMap, volumeTv);
                break;
            case R.id.rl_lock_mode:
                showSelectorDialog(getString(R.string.lock_mode), InstructionSet.SET_LOCK_MODE, lockModeMap, lockModeTv);
                break;
            case R.id.rl_version:
                startActivity(LockVersionActivity.class);
                break;
            case R.id.rl_language:
                showSelectorDialog(getString(R.string.language), InstructionSet.SET_LANGUAGE, languageMap, languageTv);
                break;
            case R.id.rl_more:
                startActivity(LockMoreActivity.initIntent(getActivityForNotNull(), deviceData, bleDeviceData));
                break;
            case R.id.rl_about:
                startActivity(LockAboutActivity.initIntent(getActivityForNotNull(), deviceData));
                break;
            case R.id.ll_btn_card_manage:
                startActivity(CardManageActivity.initIntent(getApplicationContext(), deviceData));
                break;
            case R.id.ll_btn_fingerprint_manage:
                startActivity(FingerprintManageActivity.initIntent(getApplicationContext(), deviceData));
                break;
            case R.id.ll_btn_password_manage:
                startActivity(PasswordManageActivity.initIntent(getApplicationContext(), deviceData));
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        byte[] info = BLEModel.bleDataProcess(data);
        // '#' marks a device info response; the rest is the info payload
        if (info[0] == InstructionSet.RETURN_DEVICE_CONFIG) {
            // Drops the leading type byte. A 5-byte payload gives a 4-byte copy of bytes 1 to 4,
            // which is stored hex-encoded as the device info.
            byte[] tempInfo = new byte[info.length - 1];
            System.arraycopy(info, 1, tempInfo, 0, tempInfo.length);
            if (deviceData != null) {
                deviceData.getDeviceVO().setDeviceInfo(BLEModel.bytesToHex(tempInfo));
            }
            // Runs even when deviceData is null, since putDeviceInfo then returns at once. It also
            // closes any loading dialog still open.
            putDeviceInfo();
            DialogUtil.dismissLoadingDialog();
        }
    }

    /**
     * Delivered on the main thread because it may finish the activity. A lost connection closes
     * the screen, and a restored one does nothing.
     */
    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE", mode = ThreadMode.MAIN)
    private void getBleConnectState(boolean getConnectState) {
        if (!getConnectState) {
            finish();
        }
    }
}
