/*
 * Main screen after login: it shows the signed-in user's avatar and nickname and hosts two
 * MainTabFragment pages, one for devices and one for keys, in a ViewPager tied to a TabLayout.
 * initView builds both fragments before any network call, so the response callbacks can hand their
 * lists straight to deviceFragment or keyFragment. The device list is fetched once at start and
 * again on refresh or reset events, while the key list is fetched on every onResume. Newly
 * received keys are queued in notPromptedTempKeyList and shown one dialog at a time, and each is
 * sent back through saveKey with isUse set to "1" as it is displayed.
 */
package com.jalnefen.blelock.page.activity;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.fragment.MainTabFragment;
import com.jalnefen.blelock.page.widget.adapter.CustomFragmentPagerAdapter;
import com.jalnefen.blelock.page.widget.dialog.CustomDialog;
import com.jalnefen.blelock.util.GlideUtil;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseSMCActivity {

    @BindView(R.id.iv_avatar)
    protected ImageView avatarIv;
    @BindView(R.id.tv_name)
    protected TextView nameTv;
    @BindView(R.id.tab_layout_type)
    protected TabLayout typeTabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager viewPager;

    /**
     * Set by putUserInfo; both list requests return early while it is null, so nothing is fetched
     * without a stored user.
     */
    private UserData userData;
    private ArrayList<String> fragmentTitleList = new ArrayList<>();
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private CustomFragmentPagerAdapter pagerAdapter;
    private MainTabFragment deviceFragment;
    private MainTabFragment keyFragment;
    /**
     * Usable keys whose isUse is null; showNewKeyDialog takes entries from the front, one per
     * dialog.
     */
    private ArrayList<KeyData> notPromptedTempKeyList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();

        initFragment();
        initViewPager();
    }

    @Override
    protected void initData() {
        super.initData();

        // putUserInfo must come first because getDeviceList reads userData and skips the request
        // when it is null.
        putUserInfo();
        getDeviceList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return to this screen, so keys received while away show up and can trigger
        // the new-key dialogs.
        getKeyList();
    }

    private void putUserInfo() {
        userData = UserController.getUserData();
        if (userData != null) {
            // The avatar is decoded from a Base64 string in the user record;
            // R.mipmap.icon_avatar_default is the fallback image passed to the loader.
            GlideUtil.loadCircleBitmap(getActivityForNotNull(), avatarIv, Constants.base64ToBitmap(userData.getHeadBasesf()), R.mipmap.icon_avatar_default);
            nameTv.setText(userData.getNickName());
        }
    }

    private void getDeviceList() {
        if (userData == null) {
            return;
        }

        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getDeviceListByUserId(userData.getId())
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<DeviceData>>() {
                    @Override
                    public void onSuccess(ListData<DeviceData> data) {
                        // Null data, null records and an empty list all fall into the same branch,
                        // which still passes an empty list to the fragment so stale devices are
                        // cleared.
                        ArrayList<DeviceData> deviceList = new ArrayList<>();
                        if (data == null || data.getRecords() == null || data.getRecords().isEmpty()) {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.device_list_empty));
                            deviceFragment.setDeviceList(deviceList);
                            // The loading dialog is dismissed on every path: success, empty or
                            // failure.
                            DialogUtil.dismissLoadingDialog();
                            return;
                        }

                        deviceList.addAll(data.getRecords());
                        deviceFragment.setDeviceList(deviceList);
                        DialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.device_list_empty));
                        // A failed request is shown to the user the same way as an empty list.
                        deviceFragment.setDeviceList(new ArrayList<DeviceData>());
                        DialogUtil.dismissLoadingDialog();

                    }
                });
    }

    private void getKeyList() {
        if (userData == null) {
            return;
        }

        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getKeyListByUserId(userData.getId())
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<KeyData>>() {
                    @Override
                    public void onSuccess(ListData<KeyData> data) {
                        ArrayList<KeyData> keyList = new ArrayList<>();
                        // A missing or empty key list clears the tab's contents and leaves the
                        // pending queue untouched.
                        if (data == null || data.getRecords() == null || data.getRecords().isEmpty()) {
                            keyFragment.setKeyList(keyList);
                            return;
                        }

                        // The queue is rebuilt from scratch on each fetch, so a key that is still
                        // unmarked is queued only once per fetch.
                        notPromptedTempKeyList.clear();
                        ArrayList<KeyData> canUseDataList = new ArrayList<>();
                        for (int i = 0; i < data.getRecords().size(); i++) {
                            // Only keys whose canUse is exactly "0" are dropped; a null canUse
                            // counts as usable because "0".equals(null) is false.
                            if (!"0".equals(data.getRecords().get(i).getCanUse())) {
                                canUseDataList.add(data.getRecords().get(i));
                            }
                        }

                        for (KeyData keyData : canUseDataList) {
                            // A null isUse marks a key the user has not yet been shown. For
                            // example, with three usable keys where two have a null isUse, two
                            // dialogs are queued.
                            if (keyData.getIsUse() == null) {
                                notPromptedTempKeyList.add(keyData);
                            }
                        }

                        keyList.addAll(canUseDataList);

                        keyFragment.setKeyList(keyList);

                        if (!notPromptedTempKeyList.isEmpty()) {
                            // Only the first dialog is opened here; the rest follow through the
                            // dismiss listener.
                            showNewKeyDialog();
                        }
                    }
                });
    }

    private void showNewKeyDialog() {
        // Called only with a non-empty queue, either from getKeyList or from the dismiss listener
        // after its isEmpty check.
        final KeyData keyData = notPromptedTempKeyList.get(0);

        final CustomDialog customDialog = new CustomDialog(getActivityForNotNull());
        customDialog.setTitle(getString(R.string.get_new_device));
        String account = keyData.getFromUsername();
        String keyName = keyData.getPasswordNickname();
        customDialog.setContent(String.format(getString(R.string.get_new_device_hint), account, keyName));
        HashMap<String, CharacterStyle> spanMap = new HashMap<>();
        // The span only tints the text blue; its onClick does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }

            @Override
            public void onClick(View widget) {
            }
        };
        // The map is keyed by the displayed text, so if the sender name and the key name are
        // equal, the map holds a single entry.
        spanMap.put(account, clickableSpan);
        spanMap.put(keyName, clickableSpan);
        customDialog.setClickableSpans(spanMap);
        customDialog.setBtnClickListener(getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        // Chains the dialogs: dismissing one opens the next queued key until the queue is empty.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!notPromptedTempKeyList.isEmpty()) {
                    showNewKeyDialog();
                }
            }
        });
        customDialog.show();

        // Marking and removing happen right after show and before the user can dismiss, so this
        // key is already gone when the dismiss listener checks the queue. With two pending keys,
        // the first dialog leaves one entry, its dismissal shows the second, and that dismissal
        // finds the queue empty.
        tempKeyPrompted(keyData);
        notPromptedTempKeyList.remove(0);
    }

    private void tempKeyPrompted(KeyData keyData) {
        // The flag is changed on the same object that sits in the list, then the whole record is
        // saved; the response is ignored.
        keyData.setIsUse("1");
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).saveKey(keyData)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<KeyData>() {
                    @Override
                    public void onSuccess(KeyData data) {
                    }
                });
    }

    private void initFragment() {
        String title_device_list = getString(R.string.device_list);
        fragmentTitleList.add(title_device_list);
        // The type strings select which list each MainTabFragment displays, and the order they are
        // added here sets the tab order, devices first.
        deviceFragment = MainTabFragment.getInstance("TYPE_DEVICE_LIST");
        fragmentList.add(deviceFragment);

        String title_key_list = getString(R.string.key_list);
        fragmentTitleList.add(title_key_list);
        keyFragment = MainTabFragment.getInstance("TYPE_KEY_LIST");
        fragmentList.add(keyFragment);
    }

    private void initViewPager() {
        pagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, fragmentTitleList);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, the limit of 3 keeps both fragments in memory while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must follow
        // setAdapter.
        typeTabLayout.setupWithViewPager(viewPager);
    }

    @OnClick({R.id.iv_avatar})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                startActivity(UserInfoActivity.class);
                break;
        }
    }

    /**
     * The EventBus tag decides which event calls each handler; the string argument is not read.
     */
    @Subscriber(tag = "REFRESH_DEVICE_LIST")
    private void refreshDeviceList(String eventBusTag) {
        getDeviceList();
    }

    @Subscriber(tag = "ON_USER_DATA_CHANGE")
    private void onUserDataChange(String eventBusTag) {
        putUserInfo();
    }

    @Subscriber(tag = "ON_LOGOUT")
    private void onLogout(String eventBusTag) {
        // Finishing on logout removes this screen so the user cannot navigate back to it.
        finish();
    }

    @Subscriber(tag = "RESET_DATA")
    private void afterResetData(String eventBusTag) {
        getDeviceList();
    }
}
