/*
 * Password version of the inner user screen. It sets userType "1", works out the manager and
 * normal password slots from the device configuration, and asks the lock for its password list
 * once the server records have loaded. Each id in the reply becomes a row, marked as manager when
 * below managerCountTotal, and named from a matching server record. Adding picks manager or normal
 * admission from the free slots. Deleting sends a BLE delete, and on success deregisters the
 * server record if the row has one.
 */
package com.jalnefen.blelock.page.activity.lock.manage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.LogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.bean.ManagerItem;
import com.jalnefen.blelock.page.activity.lock.manage.add.PasswordAdmissionActivity;

import java.util.Arrays;

public class PasswordManageActivity extends MultipleManageActivity {

    public static Intent initIntent(Context context, DeviceData deviceData) {
        // The extra key "deviceData" is the one the base initData reads.
        Intent intent = new Intent(context, PasswordManageActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected void initView() {
        // Password users are type "1" in the server queries.
        userType = "1";
        maxNameLength = 13;
        super.initView();
        setTitleContent(getString(R.string.password_manage));
    }

    @Override
    protected void initData() {
        super.initData();
        // 设置添加密码时，管理密码和普通密码的数量
        if (deviceData.getDeviceVO().getAllowManagePasswordCount() >= 0) {
            managerCountTotal = deviceData.getDeviceVO().getAllowManagePasswordCount();
        } else {
            managerCountTotal = 1;
        }
        // True only when the manage password, card and fingerprint counts are each exactly 1;
        // negative counts are clamped to 0 first.
        isOneManagerType = Math.max(deviceData.getDeviceVO().getAllowManagePasswordCount(), 0) == 1
                && Math.max(deviceData.getDeviceVO().getAllowManageCardCount(), 0) == 1
                && Math.max(deviceData.getDeviceVO().getAllowManageFingerprintCount(), 0) == 1;
        // For example, 10 allowed passwords with 1 manager slot leave 9 normal slots.
        normalCountTotal = deviceData.getDeviceVO().getAllowPasswordCount() - managerCountTotal;
    }

    @Override
    protected void onGetInnerUserListSuccess() {
        DialogUtil.showLoadingDialog(this, "");
        // This loading dialog stays until the BLE notification handler in the base dismisses it.
        BLEModel.getInnerUserList(InstructionSet.GET_PASSWORD_USER_LIST);
    }

    @Override
    protected void onGetListResult(byte[] data) {
        super.onGetListResult(data);
        managerItemList.clear();
        managerCount = 0;
        normalCount = 0;
        // Byte 2 is the declared count, capped by the bytes present after the three-byte header:
        // count 5 in a 7-byte frame gives 4 entries, and a negative count byte gives none.
        int passwordCount = data.length > 2 ? Math.min(data[2], data.length - 3) : 0;
        LogUtil.e("passwordCount : " + passwordCount);
        for (int i = 0; i < passwordCount; i++) {
            // The mask reads the id as unsigned, from 0 to 255.
            int userId = data[i + 3] & 0xff;
            ManagerItem item = new ManagerItem(2, getString(R.string.password) +
                    userId, String.valueOf(userId));
            // With managerCountTotal 1, id 0 is the manager password and ids 1 and up are normal.
            if (userId < managerCountTotal) {
                item.setManager(true);
                managerCount++;
            } else {
                normalCount++;
            }
            // The first record with the same user number and a non-empty nickname supplies the
            // name and server key; otherwise the default password-plus-id name stays.
            for (DeviceInnerUserData innerUser : recordList) {
                if (String.valueOf(userId).equals(innerUser.getInneruserNo())
                        && !TextUtils.isEmpty(innerUser.getNickName())) {
                    item.setName(innerUser.getNickName());
                    item.setKeyId(innerUser.getId());
                    break;
                }
            }
            managerItemList.add(item);
        }
        managerListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDeleteResult(byte[] data) {
        super.onDeleteResult(data);
        LogUtil.w("onDeletePasswordResult:" + Arrays.toString(data));
        // Byte 1 equal to 0 means the lock refused; in every case the pending ids are reset
        // afterward.
        if (data[1] == 0) {
            ToastUtil.show(this, getString(R.string.delete_fail));
        } else {
            // Without a server key the list is just reloaded; with one, operType 1 deregisters it
            // and the save's success handler reloads.
            if (TextUtils.isEmpty(idByNet)) {
                getInnerUserList();
            } else {
                saveInnerUserData(String.valueOf(idByDevice), "", idByNet, 1);
            }
        }
        idByNet = "";
        idByDevice = -1;
    }

    @Override
    protected void onItemDeleteClick(final ManagerItem item) {
        // The admin password, and manager rows on one-manager devices, cannot be deleted.
        if (Integer.parseInt(item.getUserId()) == BLEModel.adminPasswordId) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_cannot_delete));
        } else if (item.isManager() && isOneManagerType) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_cannot_delete));
        } else {
            deleteCheckDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before sending so that onDeleteResult can deregister the right server
                    // record.
                    idByDevice = Integer.parseInt(item.getUserId());
                    idByNet = item.getKeyId();
                    DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
                    BLEModel.deletePassword((byte) Integer.parseInt(item.getUserId()));
                    DialogUtil.dismissDialog(getActivityForNotNull());
                }
            });
        }
    }

    @Override
    protected void onRightBtnClick() {
        // One-manager devices only add normal passwords here, so the storage is reported full
        // when the normal slots are.
        if (isOneManagerType) {
            if (normalCount >= normalCountTotal) {
                ToastUtil.show(this, getString(R.string.storage_space_full));
            } else {
                startActivity(PasswordAdmissionActivity.initIntent(getActivityForNotNull(), deviceData, false, -1));
            }
        } else {
            // When one kind is full, the admission screen opens straight for the other kind; for
            // example 1 of 1 managers and 3 of 9 normals opens normal admission.
            if (managerCount >= managerCountTotal || normalCount >= normalCountTotal) {
                if (managerCount < managerCountTotal) {
                    startActivity(PasswordAdmissionActivity.initIntent(getActivityForNotNull(), deviceData, true, -1));
                } else if (normalCount < normalCountTotal) {
                    startActivity(PasswordAdmissionActivity.initIntent(getActivityForNotNull(), deviceData, false, -1));
                } else {
                    ToastUtil.show(this, getString(R.string.storage_space_full));
                }
            } else {
                showIsManagerSelectDialog(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is manager.
                        startActivity(PasswordAdmissionActivity.initIntent(getActivityForNotNull(), deviceData, position == 0, -1));
                    }
                });
            }
        }
    }

    @Override
    protected void onItemEditClick(ManagerItem item) {
        // Only manager rows open the editor, passing their device id; -1 elsewhere means a new
        // password.
        if (item.isManager()) {
            startActivity(PasswordAdmissionActivity.initIntent(getActivityForNotNull(), deviceData,
                    true, Integer.parseInt(item.getUserId())));
        }
    }
}
