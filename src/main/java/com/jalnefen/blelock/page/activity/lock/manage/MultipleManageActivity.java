/*
 * Lists the lock's inner users of one type by joining records from the server with the user list
 * read from the lock over Bluetooth, and lets the user rename or delete them. initData reads
 * deviceData from the intent and calls getInnerUserList, which fills recordList and then calls the
 * onGetInnerUserListSuccess hook, where subclasses request the device list. BLE replies arrive in
 * getBleNotify and are passed to onGetListResult or onDeleteResult. Renames and server-side
 * deregistrations go through saveInnerUserData, which reloads the list on success. A disconnect
 * event closes the screen, and a refresh event defers a reload to the next onResume.
 */
package com.jalnefen.blelock.page.activity.lock.manage;

import android.text.Editable;
import android.text.InputType;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.LogUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.bean.ManagerItem;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.widget.adapter.MultipleManageAdapter;
import com.jalnefen.blelock.util.net.ApiImp;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Subclasses set userType and the slot limits and override the empty hooks; this class never adds
 * rows to managerItemList itself.
 */
public abstract class MultipleManageActivity extends BaseSMCActivity {
    @BindView(R.id.rv_list)
    protected RecyclerView managerListRv;
    /**
     * Server records for the current userType, replaced as a whole on each successful load;
     * subclasses match device ids against it to find nicknames and server key ids.
     */
    protected ArrayList<DeviceInnerUserData> recordList = new ArrayList<>();
    /**
     * The adapter is built on this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    protected ArrayList<ManagerItem> managerItemList = new ArrayList<>();

    protected MultipleManageAdapter managerListAdapter;
    protected DeviceData deviceData;
    protected String userType;
    /**
     * Longest nickname the rename dialog accepts: with 13, a 14-character name disables the
     * confirm button.
     */
    protected int maxNameLength = 13;

    /**
     * Slot capacities, set by subclasses from the device configuration; managerCount and
     * normalCount count the slots used in the last device list.
     */
    protected int managerCountTotal = 1;
    protected int normalCountTotal;

    protected int managerCount = 0;
    protected int normalCount = 0;
    /**
     * Pending delete target, stored before a delete command is sent and cleared by the subclass in
     * onDeleteResult.
     */
    protected int idByDevice;
    protected String idByNet;
    protected boolean isOneManagerType = false;

    /**
     * Set by the refresh event so that the reload waits until this screen is resumed.
     */
    private boolean hasToRefresh = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_multiple_manage;
    }

    @Override
    protected void initView() {
        super.initView();
        // Right button with an icon and no text; subclasses handle its tap in onRightBtnClick.
        setRightContent("", R.mipmap.icon_add_device_user);
        setRightBtnMargin(DensityUtil.dip2px(getActivityForNotNull(), 26.0F),
                DensityUtil.dip2px(getActivityForNotNull(), 12.0F));
        initManagerListRv();
    }

    @Override
    protected void initData() {
        super.initData();
        // getInnerUserList reads the key id from deviceData, so this must come first.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        getInnerUserList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasToRefresh) {
            getInnerUserList();
            // Cleared after the reload so later resumes skip it until another refresh event
            // arrives.
            hasToRefresh = false;
        }
    }

    /**
     * A row tap opens the rename dialog; the edit and delete taps go to the subclass hooks.
     */
    protected void initManagerListRv() {
        managerListRv.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        managerListAdapter = new MultipleManageAdapter(getActivityForNotNull(), managerItemList);
        managerListAdapter.setOnItemClickListener(new MultipleManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ManagerItem item) {
                changeInnerUserName(item);
            }

            @Override
            public void onEditClick(ManagerItem item) {
                onItemEditClick(item);
            }

            @Override
            public void onDeleteClick(ManagerItem item) {
                onItemDeleteClick(item);
            }
        });
        managerListRv.setAdapter(managerListAdapter);
    }

    protected void getInnerUserList() {
        // The loading dialog is dismissed before the hook runs, so a subclass can show its own
        // dialog for the Bluetooth step.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getDeviceApi(getActivityForNotNull())
                .getDeviceInnerUserList(deviceData.getDeviceKeyid(), userType)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<DeviceInnerUserData>>() {
                    @Override
                    public void onSuccess(ListData<DeviceInnerUserData> listData) {
                        // A null record list counts as a failure: recordList keeps its old content
                        // and the hook is not called.
                        if (listData.getRecords() == null) {
                            DialogUtil.dismissLoadingDialog();
                            DialogUtil.showToastFail(getActivityForNotNull(),
                                    getString(R.string.get_inner_user_fail));
                            return;
                        }
                        recordList.clear();
                        recordList.addAll(listData.getRecords());
                        DialogUtil.dismissLoadingDialog();
                        onGetInnerUserListSuccess();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.w("getInnerUserList  onFailure" + msg);
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.showToastFail(getActivityForNotNull(),
                                getString(R.string.get_inner_user_fail));
                    }
                });
    }

    /**
     * Runs after recordList has been refreshed; subclasses start the device list query here.
     */
    protected void onGetInnerUserListSuccess() {

    }

    /**
     * Gets the whole processed frame, and only when byte 1 is 1 and the frame is longer than two
     * bytes.
     */
    protected void onGetListResult(byte[] data) {

    }

    /**
     * Gets the processed frame for password, fingerprint and card delete replies alike.
     */
    protected void onDeleteResult(byte[] data) {

    }

    protected void onItemEditClick(ManagerItem item) {
    }

    protected void onItemDeleteClick(ManagerItem item) {

    }

    /**
     * Held in a field so that afterTextChanged can reach the watcher itself to toggle the confirm
     * button.
     */
    private DialogUtil.DialogEditTextWatcher textWatcher;

    /**
     * An empty idByNet and operType 0 request an add or modify.
     */
    protected void saveInnerUserData(String idByDevice, String name) {
        saveInnerUserData(idByDevice, name, "", 0);
    }

    protected void saveInnerUserData(String idByDevice, String name, String idByNet) {
        saveInnerUserData(idByDevice, name, idByNet, 0);
    }

    /**
     * @param idByDevice 用户在设备内的id（密码、IC卡、指纹等用户的identity）
     * @param name 用户名称
     * @param idByNet 用户在网络上的id（用户网络中的keyId）
     * @param operType 操作类型，0：添加或修改，1：注销
     */
    protected void saveInnerUserData(String idByDevice, String name, String idByNet, int operType) {
        // On success the whole list is reloaded from the server, which in subclasses queries the
        // device again; on failure a toast is shown and the loading dialog is dismissed.
        ApiImp.changeDeviceInnerUser(getActivityForNotNull(), deviceData.getDeviceKeyid(),
                userType, idByDevice, name, idByNet, operType, new SimpleSubscriber<DeviceInnerUserData>() {
                    @Override
                    public void onSuccess(DeviceInnerUserData data) {
                        getInnerUserList();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.w("changeDeviceInnerUser   onFailure" + msg);
                        DialogUtil.showToastFail(getActivityForNotNull(),
                                getString(R.string.change_inner_user_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    protected void deleteCheckDialog(final View.OnClickListener listener) {
        // Cancel only dismisses; the listener passed for the confirm button must dismiss the
        // dialog itself.
        DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.please_check), getString(R.string.del_tips),
                getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, getString(R.string.sure), listener);
    }

    protected void showIsManagerSelectDialog(OnOperItemClickL listener) {
        // Index 0 is manager and 1 is normal; subclasses read position == 0 as the manager choice.
        String[] btnStr = new String[2];
        btnStr[0] = getString(R.string.manager);
        btnStr[1] = getString(R.string.normal);
        DialogUtil.showActionSheetDialog(this, getString(R.string.please_select), btnStr, listener);
    }

    private void changeInnerUserName(final ManagerItem item) {
        // A new watcher is made for each dialog, prefilled with the row's current name.
        textWatcher = new DialogUtil.DialogEditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textWatcher.setClickEnable(s.length() <= maxNameLength);
            }
        };
        textWatcher.setTips(String.format(getString(R.string.name_over_length), String.valueOf(maxNameLength)));

        DialogUtil.showWeuiEditTextDialog(MultipleManageActivity.this, getString(R.string.please_input_name),
                item.getName(), InputType.TYPE_CLASS_TEXT, false, true, getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm listener receives the edit text as its view; the new name is
                        // saved under the row's device id and server key id.
                        MultiFunctionEditText editText = (MultiFunctionEditText) v;
                        saveInnerUserData(item.getUserId(), editText.getText().toString(), item.getKeyId());
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, textWatcher);
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        // Byte 0 of the processed frame names the reply type.
        byte[] dataArray = BLEModel.bleDataProcess(data);
        byte key = dataArray[0];
        switch (key) {
            // delete results
            case InstructionSet.RETURN_DELETE_PASSWORD:
            case InstructionSet.RETURN_DELETE_FINGERPRINT:
            case InstructionSet.RETURN_DELETE_CARD:
                onDeleteResult(dataArray);
                break;
            // list results
            case InstructionSet.RETURN_PASSWORD_USER_LIST:
            case InstructionSet.RETURN_FINGERPRINT_USER_LIST:
            case InstructionSet.RETURN_CARD_USER_LIST:
                // Byte 1 is read as a success flag, and the length check makes sure byte 2, the
                // entry count, exists.
                if (dataArray.length > 2 && dataArray[1] == 1) {
                    onGetListResult(dataArray);
                }
                break;
            default:
                break;
        }
        // The loading dialog is dismissed after every notification, including types not handled
        // above.
        DialogUtil.dismissLoadingDialog();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        // Losing the connection closes this screen.
        if (!isConnect) {
            finish();
        }
    }

    @Subscriber(tag = "REFRESH_DEVICE_INNER_USER")
    private void refresh(String key) {
        // Only marks the list as stale; onResume does the reload.
        hasToRefresh = true;
    }
}
