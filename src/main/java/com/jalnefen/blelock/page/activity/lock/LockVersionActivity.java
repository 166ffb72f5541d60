/*
 * Reads the lock's firmware version and updates it over the link that is already open. initData
 * asks the lock for its version, and the reply starts getOtaList, which picks newestOTAData and
 * turns the update button on. A click downloads the file and sends its header. From then on each
 * reply from the lock drives the next step in getBleNotify, one packet at a time, until the final
 * result clears the update state. Nothing moves forward unless the lock answers.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.czp.library.ArcProgress;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.OTAData;
import com.jalnefen.blelock.bean.SendOTAData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Firmware update over the live link. The lock's version reply (0x5D) is ASCII
 * "lockModel_hardwareVersion_softwareVersion_customerCode"; the cloud's OTA list for that model
 * gives the newest firmware. Update: download, header 0x56 (-> 0x57), packets 0x58 of at most 232
 * bytes each acknowledged by 0x59, then 0x5A (-> 0x5B with 1 for success).
 */
public class LockVersionActivity extends BaseSMCActivity {

    /**
     * Sets how many acknowledgements a file needs: the file length divided by 232, rounded up.
     */
    private static final int OTA_PACKAGE_MAX_LENGTH = 232;

    @BindView(R.id.iv_icon)
    protected ImageView iconIv;
    @BindView(R.id.progress_bar)
    protected ArcProgress progressBar;
    @BindView(R.id.tv_progress)
    protected TextView progressTv;
    @BindView(R.id.tv_current_version)
    protected TextView currentVersionTv;
    @BindView(R.id.tv_newest_version)
    protected TextView newestVersionTv;
    @BindView(R.id.tv_update)
    protected TextView updateTv;

    /**
     * The version the lock reported. getOtaList compares against it, and it is replaced after a
     * successful update.
     */
    private String currentVersion;
    /**
     * The firmware newer than the lock's, null while there is none.
     */
    private OTAData newestOTAData;
    /**
     * Set from the click until the final reply or a failure, so a second click cannot restart a
     * running transfer.
     */
    private boolean isUpdating = false;
    /**
     * Address of the packet in flight and its length.
     */
    private int otaAddress = 0;
    private int otaPackageLength = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lock_version;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.firmware_update));
        // Stays off until getOtaList finds newer firmware, so no update can start before the
        // lock's version is known.
        updateTv.setEnabled(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // The reply comes back as a BLE_NOTIFY and is handled in getBleNotify; the rest of this
        // screen follows from it.
        BLEModel.getVersion();
    }

    @OnClick(R.id.tv_update)
    protected void onClick(View view) {
        if (newestOTAData == null || isUpdating) {
            return;
        }
        isUpdating = true;
        // updateFail turns the button back on. After a success it stays off, because newestOTAData
        // is cleared.
        updateTv.setEnabled(false);
        showProgress(0);
        // The file is read off the main thread; the transfer starts on the main thread.
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).download(newestOTAData.getOssUrl())
                .subscribeOn(Schedulers.io())
                .map(ResponseBody::bytes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    // The bytes are kept in newestOTAData for the packet and progress code.
                    // otaAddress is reset so that a retry after a failure starts again at the
                    // first byte.
                    newestOTAData.setData(bytes);
                    otaAddress = 0;
                    BLEModel.sendOTAInfo(newestOTAData.toByteArray());
                }, throwable -> updateFail());
    }

    private void getOtaList(String lockModel, String hardwareVersion, String customerCode) {
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getOtaList(lockModel, hardwareVersion, customerCode)
                .compose(RetrofitClient.<ListData<OTAData>>schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<OTAData>>() {
                    @Override
                    public void onSuccess(ListData<OTAData> listData) {
                        // The greatest version above the lock's is offered.
                        if (listData != null && listData.getRecords() != null) {
                            for (OTAData otaData : listData.getRecords()) {
                                // Each record is compared with the best one so far, so the order
                                // of the list does not matter. Example: lock 1.0.2 with records
                                // 1.0.3, 1.1.0 and 1.0.9 ends at 1.1.0.
                                String newest = newestOTAData == null ? currentVersion : newestOTAData.getSoftwareVersion();
                                if (compareVersion(otaData.getSoftwareVersion(), newest) > 0) {
                                    newestOTAData = otaData;
                                }
                            }
                        }
                        newestVersionTv.setText(String.format(getString(R.string.newest_version),
                                newestOTAData == null ? currentVersion : newestOTAData.getSoftwareVersion()));
                        updateTv.setEnabled(newestOTAData != null);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Compares versions such as V1.0.10 number by number; a missing number counts as 0.
     */
    private static int compareVersion(String version1, String version2) {
        // Letters such as the leading V are removed before splitting, so V1.2 and 1.2 compare as
        // equal.
        String[] numbers1 = version1.replaceAll("[^0-9.]", "").split("\\.");
        String[] numbers2 = version2.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(numbers1.length, numbers2.length); i++) {
            // An empty piece, as from 1..2, counts as 0. Example: V1.0.10 against V1.0.9 compares
            // 1=1, then 0=0, then 10>9, and returns a positive value.
            int number1 = i < numbers1.length && !numbers1[i].isEmpty() ? Integer.parseInt(numbers1[i]) : 0;
            int number2 = i < numbers2.length && !numbers2[i].isEmpty() ? Integer.parseInt(numbers2[i]) : 0;
            if (number1 != number2) {
                return Integer.compare(number1, number2);
            }
        }
        return 0;
    }

    /**
     * Sends the packet at otaAddress: address, length, at most 232 data bytes and their CRC16.
     */
    private void sendOTAPackage() {
        // The last packet carries only what is left: with a 1000-byte file and otaAddress 928, the
        // length is 72.
        otaPackageLength = Math.min(OTA_PACKAGE_MAX_LENGTH, newestOTAData.getData().length - otaAddress);
        SendOTAData sendOTAData = new SendOTAData();
        sendOTAData.setDataAddr(otaAddress);
        sendOTAData.setData(newestOTAData.getPackageDataFrame(otaAddress, otaPackageLength));
        // Only one packet is in flight at a time; the next one is sent from getBleNotify once the
        // lock acknowledges this one.
        BLEModel.sendOTAFile(sendOTAData.toByteArray());
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressTv.setText(progress + "%");
    }

    private void updateFail() {
        // newestOTAData stays set, so the next click downloads the file again and restarts the
        // transfer from address 0.
        isUpdating = false;
        updateTv.setEnabled(true);
        DialogUtil.showToastFail(getActivityForNotNull(), getString(R.string.update_fail));
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] notifyData) {
        // Every notification passes through here, whether or not an update is running; codes other
        // than the four cases are ignored.
        byte[] data = BLEModel.bleDataProcess(notifyData);
        switch (data[0]) {
            case InstructionSet.LOCK_TO_APP_COMMAND_OTA_VERSION:
                // Version: the ASCII text after the code byte, padding dropped.
                byte[] versionBytes = new byte[data.length - 1];
                System.arraycopy(data, 1, versionBytes, 0, versionBytes.length);
                String[] version = BLEModel.bytesToAscii(versionBytes).trim().split("_");
                currentVersion = version[2];
                currentVersionTv.setText(String.format(getString(R.string.current_version), currentVersion));
                getOtaList(version[0], version[1], version[3]);
                break;
            case InstructionSet.LOCK_TO_APP_COMMAND_NEW_FW_RDY:
                // Header accepted (1): the packets follow.
                if (data[1] == 1) {
                    sendOTAPackage();
                } else {
                    updateFail();
                }
                break;
            case InstructionSet.LOCK_TO_APP_COMMAND_UPGRADE_FILE:
                // Packet acknowledged (1): the next one, or the end of the file.
                if (data[1] != 1) {
                    updateFail();
                    break;
                }
                // Example: for a 1000-byte file, otaAddress is 464 after the second
                // acknowledgement, so the bar shows 464*100/1000 = 46%.
                otaAddress += otaPackageLength;
                // Doing the multiplication as a long keeps otaAddress*100 from overflowing on
                // large files before the division.
                showProgress((int) (otaAddress * 100L / newestOTAData.getData().length));
                if (otaAddress < newestOTAData.getData().length) {
                    sendOTAPackage();
                } else {
                    BLEModel.sendOTAFileDone(true);
                }
                break;
            case InstructionSet.LOCK_TO_APP_COMMAND_UPGRADE_FILE_DONE:
                if (data[1] == 1) {
                    isUpdating = false;
                    // The new version becomes the current one, and with newestOTAData cleared a
                    // further click does nothing.
                    currentVersion = newestOTAData.getSoftwareVersion();
                    currentVersionTv.setText(String.format(getString(R.string.current_version), currentVersion));
                    newestOTAData = null;
                    DialogUtil.showToastSuc(getActivityForNotNull(), getString(R.string.update_success));
                } else {
                    updateFail();
                }
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        // Every step here needs the link, so losing it closes the screen.
        if (!isConnect) {
            finish();
        }
    }
}
