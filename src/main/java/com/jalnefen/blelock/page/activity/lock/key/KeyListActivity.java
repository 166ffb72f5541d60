/*
 * Shows the keys stored on the server for one lock and lets the user open, delete or create them.
 * The lock's DeviceData arrives as the "deviceData" extra built by initIntent and is read in
 * initData before the first fetch. getSharePasswordList does all loading: it runs from initData,
 * after a successful delete, and on every ON_KEY_LIST_CHANGE event, each time refilling
 * keyDataList and refreshing keyListAdapter. A loading dialog opened in initData or deleteKey is
 * closed in that fetch's callbacks.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.widget.adapter.KeyListAdapter;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * 钥匙列表页面
 */
public class KeyListActivity extends BaseSMCActivity {
    @BindView(R.id.rv_list)
    protected RecyclerView managerListRv;

    private KeyListAdapter keyListAdapter;
    /**
     * Rows for keyListAdapter. getSharePasswordList clears and refills this same instance rather
     * than reassigning it, so the object handed to the adapter is never replaced.
     */
    private ArrayList<KeyData> keyDataList = new ArrayList<>();

    /**
     * Lock whose keys are listed. It is null until initData reads the intent extra, and both the
     * fetch and the create-key button need it.
     */
    private DeviceData deviceData;

    /**
     * The extra key "deviceData" must match the one read in initData, where it is read back with
     * getSerializableExtra.
     */
    public static Intent initIntent(Context context, DeviceData deviceData) {
        Intent intent = new Intent(context, KeyListActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.key_manage));
        setRightContent("", R.mipmap.icon_add_device_user);
        setRightBtnMargin(DensityUtil.dip2px(getActivityForNotNull(), 26), DensityUtil.dip2px(getActivityForNotNull(), 12));
        initManagerListRv();
    }

    @Override
    protected void initData() {
        super.initData();

        // Must run before getSharePasswordList, which reads the lock's key id from deviceData.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        getSharePasswordList();
    }

    protected void initManagerListRv() {
        managerListRv.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));

        keyListAdapter = new KeyListAdapter(getActivityForNotNull(), keyDataList);
        // Delete goes through a confirm dialog: cancel only closes it, and confirm closes it and
        // then calls deleteKey. A row tap opens the key's detail page.
        keyListAdapter.setOnItemClickListener(new KeyListAdapter.OnItemClickListener() {

            @Override
            public void onDeleteClick(KeyData item) {
                // 点击删除按钮 弹出确认框 点击确认删除钥匙
                DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                        getString(R.string.please_check), getString(R.string.del_tips),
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
                                deleteKey(item);
                            }
                        });
            }

            @Override
            public void onItemClick(KeyData keyData) {
                // 点击进入钥匙详情
                startActivity(KeyDetailForLockActivity.initIntent(getActivityForNotNull(), keyData));
            }
        });
        managerListRv.setAdapter(keyListAdapter);
    }

    /**
     * 通过锁ID获取所有钥匙列表
     */
    private void getSharePasswordList() {
        // Asks the server for every key of this lock by the lock's key id.
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getKeyListByDeviceId(deviceData.getDeviceKeyid())
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<KeyData>>() {
                    @Override
                    public void onSuccess(ListData<KeyData> listData) {
                        // A null response or a null record list leaves the current rows as they
                        // were and shows the list-empty toast. An empty but non-null list clears
                        // the rows with no toast.
                        if (null != listData && null != listData.getRecords()) {
                            // Clear then addAll replaces the contents of the shared list before
                            // the adapter is told to redraw.
                            keyDataList.clear();
                            keyDataList.addAll(listData.getRecords());
                            keyListAdapter.notifyDataSetChanged();
                            DialogUtil.dismissLoadingDialog();
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.key_list_null));
                            DialogUtil.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Failure also keeps the old rows, so a failed reload after a delete still
                        // shows the deleted key.
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.key_list_null));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Soft delete: the key is flagged with isDeleted 1 and saved back through saveKey. On success
     * the loading dialog stays open, because the reload that follows closes it.
     */
    private void deleteKey(KeyData keyData) {
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        // 标记为删除后保存
        keyData.setIsDeleted(1);
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).saveKey(keyData)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<KeyData>() {
                    @Override
                    public void onSuccess(KeyData data) {
                        // Reloads from the server instead of removing the row locally, so the list
                        // matches what the server now returns.
                        getSharePasswordList();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.delete_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onRightBtnClick() {
        // 点击右上角添加 进入创建钥匙页面
        startActivity(KeyCreateActivity.initIntent(getActivityForNotNull(), deviceData));
    }

    /**
     * 接收ON_KEY_LIST_CHANGE事件 重新刷新数据
     */
    @Subscriber(tag = "ON_KEY_LIST_CHANGE")
    private void onKeyListChange(String keyStr) {
        // The keyStr payload is ignored. Any event with this tag triggers a full reload, and no
        // loading dialog is shown first.
        getSharePasswordList();
    }

    @Override
    protected int getContentViewId() {
        // This layout must contain R.id.rv_list, which the binding looks up as a required view.
        return R.layout.activity_multiple_manage;
    }
}
