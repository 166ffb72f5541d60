/*
 * Card version of the multi-user management page: it lists the cards stored in the lock, deletes
 * them, and opens CardAdmissionActivity to enrol or edit one. The base-class hook
 * onGetInnerUserListSuccess asks the lock over Bluetooth for its card slots. onGetListResult turns
 * the reply into rows, treats slots below managerCountTotal as managers, and names rows from
 * matching recordList entries. A delete goes to the lock first; on success it either updates the
 * server record or reloads the list.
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
import com.jalnefen.blelock.page.activity.lock.manage.add.CardAdmissionActivity;

import java.util.Arrays;

/**
 * 卡管理
 */
public class CardManageActivity extends MultipleManageActivity {

  public static Intent initIntent(Context context, DeviceData deviceData) {
    Intent intent = new Intent(context, CardManageActivity.class);
    intent.putExtra("deviceData", deviceData);
    return intent;
  }

  @Override
  protected void initView() {
    // Set before super.initView(), so any use of them there already sees the card values.
    userType = "2";
    maxNameLength = 13;
    super.initView();
    setTitleContent(getString(R.string.card_manage));
  }

  @Override
  protected void initData() {
    super.initData();
    // Example: allowManageCardCount 2 with allowCardCount 10 gives 2 manager and 8 normal slots,
    // and a count of -1 falls back to 1 manager, leaving 9. For isOneManagerType, negative counts
    // are clamped to 0, so they never equal 1.
    if (deviceData.getDeviceVO().getAllowManageCardCount() >= 0) {
      // 返回>=0则为管理员卡数量
      managerCountTotal = deviceData.getDeviceVO().getAllowManageCardCount();
    } else {
      // 返回<0则默认1个管理员
      managerCountTotal = 1;
    }
    // 密码、卡、指纹的管理员数量都为1时 isOneManagerType为true
    isOneManagerType = Math.max(deviceData.getDeviceVO().getAllowManagePasswordCount(), 0) == 1
        && Math.max(deviceData.getDeviceVO().getAllowManageCardCount(), 0) == 1
        && Math.max(deviceData.getDeviceVO().getAllowManageFingerprintCount(), 0) == 1;
    // 可管理用户数-管理用户数 = 普通用户数
    normalCountTotal = deviceData.getDeviceVO().getAllowCardCount() - managerCountTotal;
  }

  @Override
  protected void onGetInnerUserListSuccess() {
    DialogUtil.showLoadingDialog(this, "");
    // 获取钥匙列表成功 发送蓝牙查询命令 0x20为卡
    BLEModel.getInnerUserList(InstructionSet.GET_CARD_USER_LIST);
  }

  @Override
  protected void onGetListResult(byte[] data) {
    super.onGetListResult(data);
    LogUtil.w("onGetListResult:" + Arrays.toString(data));
    // byte数组 第三个为卡列表个数 后面都为列表
    managerItemList.clear();
    managerCount = 0;
    normalCount = 0;
    // data[2] holds the slot count, and the slot numbers follow from data[3]. The count is a
    // signed byte, so a value above 127 reads as negative and produces no rows. Example: with
    // managerCountTotal 2, a reply listing slots 0, 1 and 5 gives managerCount 2 and normalCount
    // 1.
    for (int i = 0, count = data[2]; i < count; i++) {
      // & 0xFF turns the signed byte into a slot number from 0 to 255.
      int index = (data[i + 3]) & 0xFF;
      // 创建实体类
      ManagerItem managerItem = new ManagerItem(1, getString(R.string.card) + index,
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
        // Only a record with the same slot number and a non-empty nickname renames the row, and
        // the first match wins. An unmatched row keeps the card-plus-number name and has no key
        // id.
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
    // data[1] is the lock's status byte. Whatever the outcome, the stored ids are reset
    // afterwards, so a later reply cannot reuse them.
    if ((data[1] & 0xFF) == 0) {
      // 返回0则删除失败
      ToastUtil.show(this, getString(R.string.delete_fail));
    } else {
      // An empty idByNet means the slot had no server record, so only the list needs refreshing.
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
    // Manager cards are protected only when the lock allows exactly one manager each for password,
    // card and fingerprint.
    if (item.isManager() && isOneManagerType) {
      // 只有一个管理员时 管理员不能删除
      ToastUtil.show(getActivityForNotNull(), getString(R.string.card_cannot_delete));
    } else {
      deleteCheckDialog(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The ids are stored before the command is sent, because onDeleteResult needs them to
          // update the server record. The slot number is cast to byte, which keeps its low 8 bits.
          idByDevice = Integer.parseInt(item.getUserId());
          idByNet = item.getKeyId();
          BLEModel.deleteCard((byte) Integer.parseInt(item.getUserId()));
          DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
          DialogUtil.dismissDialog(getActivityForNotNull());
        }
      });
    }
  }

  @Override
  protected void onItemEditClick(ManagerItem item) {
    // Editing a row that is not a manager does nothing.
    if (item.isManager()) {
      // 管理员点击编辑 跳转到录入页 并传入该用户id
      startActivity(CardAdmissionActivity
          .initIntent(getActivityForNotNull(), deviceData, true, Integer.parseInt(item.getUserId())));
    }
  }

  /**
   * In the one-manager case a new card is always added as a normal user, and the space-full toast
   * needs both limits reached. For example, managers 1 of 1 with normals 3 of 9 still opens the
   * add page.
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
        startActivity(CardAdmissionActivity
            .initIntent(getActivityForNotNull(), deviceData, false, -1));
      }
    } else {
      // With room in both groups the user picks the role. If one group is full, the page opens for
      // the other group. Only when both are full is the toast shown.
      if (managerCount >= managerCountTotal || normalCount >= normalCountTotal) {
        // 管理员或者普通用户上限到达
        if (managerCount < managerCountTotal) {
          // 添加管理员
          startActivity(CardAdmissionActivity
              .initIntent(getActivityForNotNull(), deviceData, true, -1));
        } else if (normalCount < normalCountTotal) {
          // 添加普通用户
          startActivity(CardAdmissionActivity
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
            startActivity(CardAdmissionActivity.initIntent(getActivityForNotNull(), deviceData, position == 0, -1));
          }
        });
      }
    }
  }
}
