/*
 * Home-screen tab that shows either the user's bound locks or their keys, chosen by a type string.
 * getInstance stores the type, and initView picks the matching layout parts and adapter. Data
 * arrives through setDeviceList or setKeyList, which refill the list the adapter already holds. In
 * the device tab a tap opens the lock screen, a long press asks to unbind the device on the
 * server, and a name-change event updates the matching entries in place.
 */
package com.jalnefen.blelock.page.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.WakeUpDeviceActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyDetailActivity;
import com.jalnefen.blelock.page.widget.adapter.MainDeviceListAdapter;
import com.jalnefen.blelock.page.widget.adapter.MainKeyListAdapter;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainTabFragment extends BaseSMCFragment {

    public static final String TYPE_DEVICE_LIST = "TYPE_DEVICE_LIST";
    public static final String TYPE_KEY_LIST = "TYPE_KEY_LIST";

    @BindView(R.id.cl_add_device)
    protected ConstraintLayout addDeviceCl;
    @BindView(R.id.rv_list)
    protected RecyclerView listRv;
    /**
     * Either TYPE_DEVICE_LIST or TYPE_KEY_LIST; any other value leaves the list without an
     * adapter.
     */
    private String type;

    private ArrayList<DeviceData> deviceDataList = new ArrayList<>();
    private ArrayList<KeyData> keyDataList = new ArrayList<>();
    private MainDeviceListAdapter deviceListAdapter;
    private MainKeyListAdapter keyListAdapter;

    public static MainTabFragment getInstance(String type) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        // Setting the field as well as the argument lets setDeviceList and setKeyList filter by
        // type even before initView runs.
        fragment.type = type;
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_tab;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (getArguments() != null) {
            // Read again from the arguments, which the system keeps when it recreates the
            // fragment, while a field set in getInstance would be lost.
            type = getArguments().getString("type");
        }
        listRv.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        if (TYPE_DEVICE_LIST.equals(type)) {
            // Only the device tab shows the add-device area.
            addDeviceCl.setVisibility(View.VISIBLE);
            initDeviceListRv();
        } else if (TYPE_KEY_LIST.equals(type)) {
            addDeviceCl.setVisibility(View.GONE);
            initKeyListRv();
        }
    }

    private void initDeviceListRv() {
        // The adapter holds this same list instance, so setDeviceList refills it in place instead of
        // replacing it.
        deviceListAdapter = new MainDeviceListAdapter(getActivityForNotNull(), deviceDataList);
        deviceListAdapter.setOnItemClickListener(new MainDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceData deviceData) {
                startActivity(LockMainActivity.initIntent(getActivityForNotNull(), deviceData));
            }
        });
        deviceListAdapter.setOnItemLongClickListener(new MainDeviceListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(DeviceData deviceData) {
                unbindDevice(deviceData);
                // Returning true reports the long press as handled.
                return true;
            }
        });
        deviceListAdapter.openLoadAnimation(false);
        listRv.setAdapter(deviceListAdapter);
    }

    private void initKeyListRv() {
        keyListAdapter = new MainKeyListAdapter(getActivityForNotNull(), keyDataList);
        keyListAdapter.setOnItemClickListener(new MainKeyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeyData keyData) {
                startActivity(KeyDetailActivity.initIntent(getActivityForNotNull(), keyData));
            }
        });
        keyListAdapter.openLoadAnimation(false);
        listRv.setAdapter(keyListAdapter);
    }

    public void setDeviceList(ArrayList<DeviceData> deviceDataList) {
        // Calls meant for the other tab are ignored, so both lists can be sent to every tab.
        if (!TYPE_DEVICE_LIST.equals(type)) {
            return;
        }
        this.deviceDataList.clear();
        this.deviceDataList.addAll(deviceDataList);
        // The adapter is still null before initView; the list is filled anyway, so the adapter
        // created later starts with this data.
        if (deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    public void setKeyList(ArrayList<KeyData> keyDataList) {
        if (!TYPE_KEY_LIST.equals(type)) {
            return;
        }
        this.keyDataList.clear();
        this.keyDataList.addAll(keyDataList);
        if (keyListAdapter != null) {
            keyListAdapter.notifyDataSetChanged();
        }
    }

    private void unbindDevice(DeviceData deviceData) {
        // Cancel only closes the dialog; sure closes it, shows a loading dialog and asks the
        // server to unbind the device by its id.
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.please_check),
                getString(R.string.sure_to_unbind),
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
                        DialogUtil.dismissDialog(getActivityForNotNull());
                        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
                        RetrofitFactory.getDeviceApi(getActivityForNotNull()).unbindDevice(deviceData.getId())
                                .compose(RetrofitClient.schedulersTransformer())
                                .subscribe(new SimpleSubscriber<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        ToastUtil.show(getActivityForNotNull(), getString(R.string.unbind_success));
                                        // The item is not removed here; the list changes only when
                                        // new data arrives through setDeviceList.
                                        EventBus.getDefault().post("", "REFRESH_DEVICE_LIST");
                                    }

                                    @Override
                                    public void onFail(int statusCode, String msg) {
                                        // On failure the loading dialog is closed and the device
                                        // stays in the list.
                                        DialogUtil.dismissLoadingDialog();
                                        ToastUtil.show(getActivityForNotNull(), getString(R.string.unbind_fail));
                                    }
                                });
                    }
                });
    }

    @OnClick({R.id.iv_add_device})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_device:
                // Opens the wake-up screen in add-device mode.
                startActivity(WakeUpDeviceActivity.initIntent(getActivityForNotNull(), Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE));
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ON_CHANGE_DEVICE_NAME")
    private void onChangeName(DeviceData deviceData) {
        // The key tab's device list is never filled, so it returns here and never reaches the
        // device adapter, which it does not create.
        if (deviceDataList.isEmpty()) {
            return;
        }
        for (DeviceData listedDeviceData : deviceDataList) {
            // Devices are matched by getDeviceDiyKeyid, ignoring case, and every match takes the
            // new nickname.
            if (listedDeviceData.getDeviceVO().getDeviceDiyKeyid().equalsIgnoreCase(deviceData.getDeviceVO().getDeviceDiyKeyid())) {
                listedDeviceData.getDeviceVO().setNickName(deviceData.getDeviceVO().getNickName());
            }
        }
        deviceListAdapter.notifyDataSetChanged();
    }

}
