/*
 * Shows a temporary key's validity window and status, and lets the user open the lock over BLE
 * with it. initData builds deviceData from the cid and did cached on the key, loads the key's open
 * history from the server and fills in the start and end times. judgeKeyValid turns the time
 * window, the password type and the loaded history into the status text and the key's valid flag.
 * unlock runs that check again and then starts the scan in the base class, which calls back into
 * connectingDevice, connectDeviceFail and parseTempKeyResult. The result handler records the
 * opening, judges the key again, disconnects and resets the screen after a delay, while
 * isDeviceOperating blocks overlapping attempts.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.bean.net.TempKeyOpenHistory;
import com.jalnefen.blelock.page.activity.lock.BaseConnectDeviceActivity;
import com.jalnefen.blelock.util.GlideUtil;
import com.jalnefen.blelock.util.SMCSpKeys;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KeyDetailActivity extends BaseConnectDeviceActivity {
    @BindView(R.id.iv_unlock)
    protected ImageView unlockIv;
    @BindView(R.id.tv_hint)
    protected TextView hintTv;
    @BindView(R.id.tv_status)
    protected TextView statusTv;
    @BindView(R.id.tv_start_time)
    protected TextView startTimeTv;
    @BindView(R.id.tv_end_time)
    protected TextView endTimeTv;
    /**
     * Formats the epoch-millisecond times on the key to minute precision, using the device's
     * default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Set by unlock and cleared on connect failure or by the delayed reset after a result. While
     * it is true, taps on the unlock image only show a toast.
     */
    private boolean isDeviceOperating = false;
    /**
     * True only after a successful history load. While it is false, a one-time key is judged
     * invalid, so a failed or pending load never allows an unlock.
     */
    private boolean isOpenHistoryLoaded = false;
    /**
     * Holds the server records plus any opening made on this screen. For a one-time key, any entry
     * at all marks it as used.
     */
    private ArrayList<TempKeyOpenHistory> tempKeyOpenHistoryList = new ArrayList<>();

    /**
     * The key travels as a Serializable extra under "keyData", and initData reads it back under
     * the same name.
     */
    public static Intent initIntent(Context context, KeyData keyData) {
        Intent intent = new Intent(context, KeyDetailActivity.class);
        intent.putExtra("keyData", keyData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleContent(getString(R.string.key_unlock));
    }

    @Override
    protected void initData() {
        super.initData();
        // The launching intent must carry the key, because it is dereferenced on the next lines.
        keyData = (KeyData) getIntent().getSerializableExtra("keyData");
        deviceData = new DeviceData();
        deviceData.getDeviceVO().setCid(keyData.getCacheCid());
        deviceData.getDeviceVO().setDid(keyData.getCacheDid());

        // The request is asynchronous, so judgeKeyValid first runs when it returns. A tap before
        // then is judged with isOpenHistoryLoaded still false, so a one-time key is refused.
        getTempKeyOpenRecord();
        putKeyStartEndTime();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_key_detail;
    }

    /**
     * Left empty, so the base class's wake-up callback starts nothing on this screen.
     */
    @Override
    protected void lockWakeUp() {
    }

    @OnClick(R.id.iv_unlock)
    protected void unlock() {
        if (isDeviceOperating) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.device_operating));
            return;
        }

        // Judged again at tap time because the window may have closed since the screen opened. The
        // toast below reuses the status text just set, for example the overdue message.
        judgeKeyValid();
        if (!keyData.isValid()) {
            ToastUtil.show(getActivityForNotNull(), statusTv.getText().toString());
            return;
        }

        // Set before scanning, so a second tap during the scan or connect is rejected.
        isDeviceOperating = true;
        wakeUpType = Constants.BLE_LOCK_WAKE_UP_TYPE_OPEN_BY_TEMP_KEY;
        GlideUtil.loadGif(getActivityForNotNull(), unlockIv, R.drawable.icon_temp_key_unlocking);

        initAndScan();
        hintTv.setText(R.string.please_wake_up_device);
    }

    private void getDeviceDetailById() {
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getDeviceDetailByDeviceId(keyData.getDeviceKeyid())
                .compose(RetrofitClient.<DeviceDetail>schedulersTransformer()).
                subscribe(new SimpleSubscriber<DeviceDetail>() {
                    @Override
                    public void onSuccess(DeviceDetail deviceDetail) {
                        if (deviceDetail == null) {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.get_detail_fail));
                            return;
                        }

                        deviceData = new DeviceData();
                        deviceData.getDeviceVO().setCid("0201");
                        deviceData.getDeviceVO().setDid(deviceDetail.getDid());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.get_detail_fail));
                    }
                });
    }

    private void getTempKeyOpenRecord() {
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getTempKeyOpenHistoryList(keyData.getId())
                .compose(RetrofitClient.<ListData<TempKeyOpenHistory>>schedulersTransformer()).
                subscribe(new SimpleSubscriber<ListData<TempKeyOpenHistory>>() {
                    @Override
                    public void onSuccess(ListData<TempKeyOpenHistory> listData) {
                        DialogUtil.dismissLoadingDialog();
                        // Cleared before adding so a repeated load cannot duplicate records. A
                        // null or empty record list leaves the history empty, which means unused,
                        // unless this phone kept an opening that the cloud could not save.
                        tempKeyOpenHistoryList.clear();
                        if (listData != null && listData.getRecords() != null && !listData.getRecords().isEmpty()) {
                            tempKeyOpenHistoryList.addAll(listData.getRecords());
                        }
                        // The local flag's key is USED_TEMP_KEY followed by the key id, written
                        // when an upload of an opening fails. The empty placeholder record only
                        // makes the list non-empty, so a one-time key is judged as used.
                        if (tempKeyOpenHistoryList.isEmpty() && SharePreferenceUtil.getBoolean(SMCSpKeys.USED_TEMP_KEY + keyData.getId())) {
                            tempKeyOpenHistoryList.add(new TempKeyOpenHistory());
                        }
                        isOpenHistoryLoaded = true;
                        judgeKeyValid();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        // A failed load leaves isOpenHistoryLoaded false, so a one-time key shows
                        // get_detail_fail and stays invalid, while a reusable key is still judged
                        // by its time window alone.
                        tempKeyOpenHistoryList.clear();
                        isOpenHistoryLoaded = false;
                        judgeKeyValid();
                    }
                });
    }

    private void putKeyStartEndTime() {
        // Produces text such as the start-time label, then " : ", then the formatted time.
        String start = getString(R.string.start_time) + " : " + simpleDateFormat.format(new Date(keyData.getStartTime()));
        startTimeTv.setText(start);

        String end = getString(R.string.end_time) + " : " + simpleDateFormat.format(new Date(keyData.getEndTime()));
        endTimeTv.setText(end);
    }

    /**
     * Checks run in order: expired, then not yet started, then password type. An end time equal to
     * now still counts as in force, because the comparison is strict. Inside the window, type "1"
     * is valid whatever the history says. Any other type is invalid until the history loads, then
     * valid only while the list is empty, and shows key_overdue once one opening exists.
     */
    private void judgeKeyValid() {
        if (keyData.getEndTime() < System.currentTimeMillis()) {
            statusTv.setText(R.string.key_overdue);
            keyData.setValid(false);
        } else if (keyData.getStartTime() > System.currentTimeMillis()) {
            statusTv.setText(R.string.key_not_in_force);
            keyData.setValid(false);
        } else {
            if ("1".equals(keyData.getPasswordType())) {
                statusTv.setText(R.string.unlock_reusable);
                keyData.setValid(true);
            } else if (!isOpenHistoryLoaded) {
                statusTv.setText(R.string.get_detail_fail);
                keyData.setValid(false);
            } else {
                statusTv.setText(tempKeyOpenHistoryList.isEmpty() ? R.string.unlock_disposable : R.string.key_overdue);
                keyData.setValid(tempKeyOpenHistoryList.isEmpty());
            }
        }
    }

    private boolean isDeviceConnect() {
        return null != mBleDeviceData && BLEUtil.isConnected(mBleDeviceData.getBleDevice());
    }

    @Override protected void connectingDevice() {
        hintTv.setText(R.string.connecting_device);
    }

    /**
     * Restores the idle hint and logo and clears isDeviceOperating, so the user can tap again.
     */
    @Override
    protected void connectDeviceFail(String msg) {
        ToastUtil.show(getActivityForNotNull(), msg);
        hintTv.setText(getString(R.string.unlock));
        unlockIv.setImageResource(R.mipmap.icon_temp_key_unlock_logo);
        isDeviceOperating = false;
    }

    /**
     * Reads data[1], so the packet must have at least two bytes. The value 1 takes the success
     * branch, and any other value shows the failure image.
     */
    @Override
    protected void parseTempKeyResult(byte[] data) {
        if (data[1] == 1) {
            UserData userData = UserController.getUserData();
            // Falls back to the unknown_user text when no user data is stored.
            String nickName = userData == null ? getString(R.string.unknown_user) : userData.getNickName();
            TempKeyOpenHistory tempKeyOpenHistory = new TempKeyOpenHistory();
            tempKeyOpenHistory.setNickName(nickName);
            tempKeyOpenHistory.setPasswordKeyid(keyData.getId());
            // The upload runs without waiting, and its success callback does nothing.
            RetrofitFactory.getDeviceApi(getActivityForNotNull()).saveTempKeyOpenHistory(tempKeyOpenHistory).
                    compose(RetrofitClient.<String>schedulersTransformer()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFail(int code, String msg) {
                    // Kept on the phone, so the key still counts as used when the screen opens again.
                    SharePreferenceUtil.putBoolean(SMCSpKeys.USED_TEMP_KEY + keyData.getId(), true);
                }
            });
            // Added locally at once, so the judgeKeyValid call below marks a one-time key as used
            // even if the upload fails.
            tempKeyOpenHistoryList.add(tempKeyOpenHistory);

            hintTv.setText(getString(R.string.open_lock_success));
            unlockIv.setImageResource(R.mipmap.icon_temp_key_unlock_success);
        } else {
            hintTv.setText(getString(R.string.open_lock_fail));
            unlockIv.setImageResource(R.mipmap.icon_temp_key_unlock_fail);
        }

        // Runs after either outcome. For example, once a one-time key opens, the list holds one
        // entry, so the status becomes key_overdue and the next tap is refused.
        judgeKeyValid();

        if (null != mBleDeviceData) {
            BLEUtil.disConnect(mBleDeviceData.getBleDevice());
        }

        // Resets on the main thread after 5 × 1000 = 5000 ms. isDeviceOperating stays true until
        // then, so taps while the result is showing are refused.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hintTv.setText(getString(R.string.unlock));
                unlockIv.setImageResource(R.mipmap.icon_temp_key_unlock_logo);
                isDeviceOperating = false;
            }
        }, UNLOCK_RESULT_SHOW_TIME * 1000);
    }

    /**
     * Releases the Bluetooth helper and drops any open connection after the base class's teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        blueToothUtil.destroy(true);
        if (null != mBleDeviceData) {
            BLEUtil.disConnect(mBleDeviceData.getBleDevice());
        }
    }

    /**
     * Seconds that the result hint and image stay on screen, converted to milliseconds where it is
     * used.
     */
    private static final int UNLOCK_RESULT_SHOW_TIME = 5;
}
