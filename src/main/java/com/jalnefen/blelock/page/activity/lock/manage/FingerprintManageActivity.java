/*
 * Fingerprint version of the multi-user management page: it lists the fingerprints stored in the
 * lock, deletes them, and opens FingerprintAdmissionActivity to enrol or edit one. The base-class
 * hook onGetInnerUserListSuccess sends the fingerprint list query over Bluetooth. onGetListResult
 * builds rows of type 3 from the reply, marks slots below managerCountTotal as managers, and takes
 * nicknames from matching recordList entries. A delete is sent to the lock with deleteFingerprint;
 * on success the server record is updated, or the list is reloaded if there is none.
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
import com.jalnefen.blelock.page.activity.lock.manage.add.FingerprintAdmissionActivity;

import java.util.Arrays;

/**
 * 指纹管理
 */
public class FingerprintManageActivity extends MultipleManageActivity {

  public static Intent initIntent(Context context, DeviceData deviceData) {
    Intent intent = new Intent(context, FingerprintManageActivity.class);
    intent.putExtra("deviceData", deviceData);
    return intent;
  }

  @Override
  protected void initView() {
    // Assigned before super.initView(), so any use of them there already sees the fingerprint
    // values.
    userType = "3";
    maxNameLength = 13;
    super.initView();
    setTitleContent(getString(R.string.fingerprint_manage));
  }

  @Override
  protected void initData() {
    super.initData();
    // Example: allowManageFingerprintCount 3 with allowFingerCount 20 gives 3 manager and 17
    // normal slots, and a negative count falls back to 1 manager, leaving 19. In isOneManagerType,
    // Math.max clamps negative counts to 0, so they never count as 1.
    if (deviceData.getDeviceVO().getAllowManageFingerprintCount() >= 0) {
      // 返回>=0则为管理员指纹数量
      managerCountTotal = deviceData.getDeviceVO().getAllowManageFingerprintCount();
    } else {
      // 返回<0则默认1个管理员
      managerCountTotal = 1;
    }
    // 密码、卡、指纹的管理员数量都为1时 isOneManagerType为true
    isOneManagerType = Math.max(deviceData.getDeviceVO().getAllowManagePasswordCount(), 0) == 1
        && Math.max(deviceData.getDeviceVO().getAllowManageCardCount(), 0) == 1
        && Math.max(deviceData.getDeviceVO().getAllowManageFingerprintCount(), 0) == 1;
    // 可管理用户数-管理用户数 = 普通用户数
    normalCountTotal = deviceData.getDeviceVO().getAllowFingerCount() - managerCountTotal;
  }

  @Override
  protected void onGetInnerUserListSuccess() {
    DialogUtil.showLoadingDialog(this, "");
    // 获取钥匙列表成功 发送蓝牙查询命令 0x1E为指纹
    BLEModel.getInnerUserList(InstructionSet.GET_FINGERPRINT_USER_LIST);
  }

  @Override
  protected void onGetListResult(byte[] data) {
    super.onGetListResult(data);
    LogUtil.w("onGetListResult:" + Arrays.toString(data));
    // byte数组 第三个为指纹列表个数 后面都为列表
    managerItemList.clear();
    managerCount = 0;
    normalCount = 0;
    // data[2] is the number of slots and each following byte from data[3] is a slot number. The
    // count is signed, so above 127 it is negative and no rows are built. Example:
    // managerCountTotal 1 with slots 0, 4 and 7 gives managerCount 1 and normalCount 2.
    for (int i = 0, count = data[2]; i < count; i++) {
      // Masking with 0xFF gives slot numbers 0 to 255 rather than negative values.
      int index = (data[i + 3]) & 0xFF;
      // 创建实体类
      ManagerItem managerItem = new ManagerItem(3, getString(R.string.fingerprint) + index,
          String.valueOf(index));
      if (index < managerCountTotal) {
        // 小于管理员总数的编号设为管理员
        managerItem.setManager(true);
        managerCount++;
      } else {
        normalCount++;
      }
      // 匹配昵称
      for (DeviceInnerUserData innerUserData : recordList) {
        // A record renames the row only if its inner user number equals the slot and its nickname
        // is non-empty, and the loop stops at the first such record. Other rows keep the default
        // fingerprint-plus-number name and no key id.
        if (String.valueOf(index).equals(innerUserData.getInneruserNo()) && !TextUtils.isEmpty(innerUserData.getNickName())) {
          managerItem.setName(innerUserData.getNickName());
          managerItem.setKeyId(innerUserData.getId());
          break;
        }
      }
      managerItemList.add(managerItem);
    }
    managerListAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onDeleteResult(byte[] data) {
    super.onDeleteResult(data);
    LogUtil.w("onDeleteResult:" + Arrays.toString(data));
    // A zero status byte in data[1] is reported as a failed delete. Both outcomes then clear
    // idByNet and idByDevice, ready for the next delete.
    if ((data[1] & 0xFF) == 0) {
      // 返回0则删除失败
      ToastUtil.show(this, getString(R.string.delete_fail));
    } else {
      // With no server id the slot only existed on the lock, so a fresh list fetch is enough.
      if (TextUtils.isEmpty(idByNet)) {
        // 没有服务器端id 则重新获取列表
        getInnerUserList();
      } else {
        // 有服务器端id 则更新服务器上对应的记录
        saveInnerUserData(String.valueOf(idByDevice), "", idByNet, 1);
      }
    }
    idByNet = "";
    idByDevice = -1;
  }

  @Override
  protected void onItemDeleteClick(ManagerItem item) {
    // Only in the one-manager setup are manager fingerprints blocked from deletion. Otherwise any
    // row can be deleted after confirmation.
    if (item.isManager() && isOneManagerType) {
      // 只有一个管理员时 管理员不能删除
      ToastUtil.show(getActivityForNotNull(), getString(R.string.fingerprint_cannot_delete));
    } else {
      deleteCheckDialog(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The slot and server id are saved before the Bluetooth command, because the reply
          // handled in onDeleteResult carries no ids of its own. The cast to byte keeps the low 8
          // bits of the slot number.
          idByDevice = Integer.parseInt(item.getUserId());
          idByNet = item.getKeyId();
          BLEModel.deleteFingerprint((byte) Integer.parseInt(item.getUserId()));
          DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
          DialogUtil.dismissDialog(getActivityForNotNull());
        }
      });
    }
  }

  @Override
  protected void onItemEditClick(ManagerItem item) {
    // Only manager rows open the admission page for editing, with their slot number. Normal rows
    // ignore the edit tap.
    if (item.isManager()) {
      // 管理员点击编辑 跳转到录入页 并传入该用户id
      startActivity(FingerprintAdmissionActivity
          .initIntent(getActivityForNotNull(), deviceData, true, Integer.parseInt(item.getUserId())));
    }
  }

  /**
   * With one manager per type, the add button always enrols a normal user and is refused only when
   * both groups are full. For example, managers 1 of 1 and normals 0 of 9 still opens the add
   * page.
   */
  @Override
  protected void onRightBtnClick() {
    // 先判断是否只有一个管理员
    if (isOneManagerType) {
      // 管理员和普通用户数量都已到达上限则提示空间已满
      if (managerCount >= managerCountTotal && normalCount >= normalCountTotal) {
        ToastUtil.show(this, getString(R.string.storage_space_full));
      } else {
        // false代表普通用户
        startActivity(FingerprintAdmissionActivity
            .initIntent(getActivityForNotNull(), deviceData, false, -1));
      }
    } else {
      // If both groups have room, a dialog lets the user pick the role. Otherwise the page opens
      // for whichever group still has room, and the toast appears only when neither has any.
      if (managerCount >= managerCountTotal || normalCount >= normalCountTotal) {
        // 管理员或者普通用户上限到达
        if (managerCount < managerCountTotal) {
          // 添加管理员
          startActivity(FingerprintAdmissionActivity
              .initIntent(getActivityForNotNull(), deviceData, true, -1));
        } else if (normalCount < normalCountTotal) {
          // 添加普通用户
          startActivity(FingerprintAdmissionActivity
              .initIntent(getActivityForNotNull(), deviceData, false, -1));
        } else {
          // 不能添加
          ToastUtil.show(this, getString(R.string.storage_space_full));
        }
      } else {
        // 弹窗选择是否为管理员
        showIsManagerSelectDialog(new OnOperItemClickL() {
          @Override
          public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 进入添加页面 position为0就是管理员 1就是普通用户
            startActivity(FingerprintAdmissionActivity.initIntent(
                getActivityForNotNull(), deviceData, position == 0, -1));
          }
        });
      }
    }
  }
}
