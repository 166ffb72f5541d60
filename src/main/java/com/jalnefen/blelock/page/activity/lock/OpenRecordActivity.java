/*
 * Shows a lock's door-opening history, read from the lock over Bluetooth page by page, with user
 * nicknames taken from the server. initData reads the device from the intent and requests its
 * inner user list, sorting the entries into password, card and fingerprint lists. Only after that
 * request ends, with success or failure, is page 1 requested with BLEModel.getOpenNote. Replies
 * arrive as BLE_NOTIFY events and are parsed into OpenRecordData rows, which are appended to the
 * shared data list. refreshFinish then updates the adapter and the pull-to-refresh state, using
 * pageCount to decide which gesture to close.
 */
package com.jalnefen.blelock.page.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.ItemDecorationUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.InstructionSet;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.bean.OpenRecordData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.widget.adapter.OpenRecordAdapter;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.ArrayList;
import java.util.Date;

import org.simple.eventbus.Subscriber;

public class OpenRecordActivity extends BaseSMCActivity {

    /**
     * 启动页
     *
     * @param context    上下文
     * @param deviceData 设备数据
     * @return intent
     */
    public static Intent initIntent(Context context, DeviceData deviceData) {
        // The device travels as a Serializable extra under "deviceData", the key that initData
        // reads back.
        Intent intent = new Intent(context, OpenRecordActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @BindView(R.id.refresh_layout_open_record)
    protected SmartRefreshLayout openRecordRefreshLayout;

    @BindView(R.id.rv_open_record)
    protected RecyclerView openRecordRv;
    private OpenRecordAdapter openRecordAdapter;
    /**
     * Rows shown by the adapter. The same list instance is handed to OpenRecordAdapter, so adding
     * or clearing here changes what it shows once it is notified.
     */
    private ArrayList<OpenRecordData> data = new ArrayList<>();

    private DeviceData deviceData;
    /**
     * Inner users sorted by type in getInnerUserList and searched by getUserName while records are
     * parsed. If the user request fails they stay empty, and labels fall back to the type name
     * plus the number.
     */
    private ArrayList<DeviceInnerUserData> fingerprintList = new ArrayList<>();
    private ArrayList<DeviceInnerUserData> passwordList = new ArrayList<>();
    private ArrayList<DeviceInnerUserData> cardList = new ArrayList<>();
    private ArrayList<DeviceInnerUserData> bleList = new ArrayList<>();

    /**
     * Page requested from the lock, starting at 1. refreshFinish treats 1 as the first load or a
     * pull-to-refresh, and any higher value as a load-more.
     */
    private int pageCount = 1;
    /**
     * Records in a full page: a reply with exactly 13 records leaves load-more open, and any other
     * count marks the end.
     */
    private int pageSize = 13;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_open_record;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleContent(getString(R.string.open_door_record));

        initOpenRecordListRv();
    }

    @Override
    protected void initData() {
        super.initData();

        // Must be set before getInnerUserList runs, because that call reads the device key id from
        // it.
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");

        getInnerUserList();
    }

    /**
     * 获取设备内部用户列表
     */
    protected void getInnerUserList() {
        // The records request is made in both callbacks, so the list still loads when names are
        // unavailable. It waits for this reply because names are looked up at parse time.
        RetrofitFactory
                .getDeviceApi(getActivityForNotNull())
                .getDeviceInnerUserList(deviceData.getDeviceKeyid(), "")
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<DeviceInnerUserData>>() {
                    @Override
                    public void onSuccess(ListData<DeviceInnerUserData> innerListData) {
                        if (innerListData != null && innerListData.getRecords() != null) {
                            for (int i = 0; i < innerListData.getRecords().size(); i++) {
                                DeviceInnerUserData deviceInnerUserData = innerListData.getRecords().get(i);
                                // User types 1, 11, 21 and 31 go to the password list, 2, 12, 22
                                // and 32 to the card list, and 3, 13, 23 and 33 to the fingerprint
                                // list. Any other type is dropped.
                                switch (deviceInnerUserData.getUserType()) {
                                    case "1":
                                    case "11":
                                    case "21":
                                    case "31":
                                        passwordList.add(deviceInnerUserData);
                                        break;
                                    case "2":
                                    case "12":
                                    case "22":
                                    case "32":
                                        cardList.add(deviceInnerUserData);
                                        break;
                                    case "3":
                                    case "13":
                                    case "23":
                                    case "33":
                                        fingerprintList.add(deviceInnerUserData);
                                        break;
                                }
                            }
                        }
                        BLEModel.getOpenNote(pageCount);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        BLEModel.getOpenNote(pageCount);
                    }
                });
    }

    /**
     * 初始化开门记录列表
     */
    protected void initOpenRecordListRv() {
        openRecordRv.setLayoutManager(new LinearLayoutManager(this));
        openRecordRv.addItemDecoration(ItemDecorationUtil.getHorDivider(this, Color.TRANSPARENT, DensityUtil.dip2px(this, 2)));
        openRecordAdapter = new OpenRecordAdapter(this, data);
        openRecordRv.setAdapter(openRecordAdapter);

        openRecordRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        openRecordRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        openRecordRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, so refreshFinish sees a value above 1
                // and closes the load-more footer.
                pageCount++;
                BLEModel.getOpenNote(pageCount);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Shown rows are cleared before page 1 is requested, so the refreshed page is not
                // appended to stale records.
                data.clear();
                openRecordAdapter.notifyDataSetChanged();
                pageCount = 1;
                BLEModel.getOpenNote(pageCount);
            }
        });
    }

    /**
     * 解析开门记录
     *
     * @param bytes     数据byte数组
     * @param curLength 当前数据长度
     *                  每条记录8字节：
     *                  字节0-1：第一类型、第一编号
     *                  字节2-3：第二类型、第二编号
     *                  字节4-7：时间(低位在前)
     */
    private void parseRecords(byte[] bytes, int curLength) {
        // Records start at offset 3, after the command, status and count bytes. The loop stops at
        // the reported count or when the next 8 bytes would pass the array end. For example, a
        // count of 13 with a 50-byte array yields 5 records: the fifth ends at byte 43, and a
        // sixth would need 51.
        for (int j = 0; j < curLength && j * 8 + 3 + 8 <= bytes.length; j++) {
            byte[] curRecordBytes = new byte[8];
            System.arraycopy(bytes, j * 8 + 3, curRecordBytes, 0, 8);
            // Bytes 4-7 are low byte first, so they are reversed into high-first order before hex
            // parsing. For example, 10 20 30 40 becomes "40302010" and parses to 0x40302010.
            byte[] dateTimeBytes = {curRecordBytes[7], curRecordBytes[6], curRecordBytes[5], curRecordBytes[4]};
            String dateTimeStr = BLEModel.bytesToHex(dateTimeBytes);
            // 时间戳
            long dateTimeLong = Long.parseLong(dateTimeStr, 16);
            // The value is taken as seconds and scaled to milliseconds for Date.
            Date date = new Date(dateTimeLong * 1000);

            // Java bytes are signed, so a type byte such as 0x81 reads as -127 and falls to the
            // unknown mode and unknown user labels.
            int firstType = curRecordBytes[0];
            int firstNo = curRecordBytes[1];
            int secondType = curRecordBytes[2];
            int secondNo = curRecordBytes[3];
            String mode = getMode(firstType);
            String tag = getUserNameByType(firstType, firstNo);
            // A nonzero second pair adds a second party. For door openings its label becomes a
            // second line of the tag, unless it repeats the first label. For other events the
            // label is appended to the mode; for example, type 11 with second type 1 and number 3
            // shows the add mode followed by password 3's name.
            if (secondType != 0) {
                String secondTag = getUserNameByType(secondType, secondNo);
                if (getString(R.string.mode_open_door).equals(mode)) {
                    if (!tag.equals(secondTag)) {
                        tag = tag + "\n" + secondTag;
                    }
                } else {
                    mode = mode + secondTag;
                }
            }

            data.add(new OpenRecordData(date, tag, mode));
        }
    }

    /**
     * 获取开门方式
     *
     * @param firstType first type
     * @return mode
     */
    private String getMode(int firstType) {
        String mode;
        // Types 1, 2, 3 and 5 share the door-opening label that parseRecords compares against.
        // Types 11-14 map to add, 21-23 to delete and 31-33 to change, and an unlisted type such
        // as 6 gives the unknown label.
        switch (String.valueOf(firstType)) {
            case "1":
                mode = getString(R.string.mode_open_door);
                break;
            case "2":
                mode = getString(R.string.mode_open_door);
                break;
            case "3":
                mode = getString(R.string.mode_open_door);
                break;
            case "4":
                mode = getString(R.string.mode_first_init);
                break;
            case "5":
                mode = getString(R.string.mode_open_door);
                break;
            case "8":
                mode = getString(R.string.mode_anti_praying);
                break;
            case "9":
                mode = getString(R.string.mode_low_power);
                break;
            case "10":
                mode = getString(R.string.mode_lock);
                break;
            case "11":
                mode = getString(R.string.mode_add);
                break;
            case "12":
                mode = getString(R.string.mode_add);
                break;
            case "13":
                mode = getString(R.string.mode_add);
                break;
            case "14":
                mode = getString(R.string.mode_add);
                break;
            case "15":
                mode = getString(R.string.mode_system_init);
                break;
            case "21":
                mode = getString(R.string.mode_delete);
                break;
            case "22":
                mode = getString(R.string.mode_delete);
                break;
            case "23":
                mode = getString(R.string.mode_delete);
                break;
            case "31":
                mode = getString(R.string.mode_change);
                break;
            case "32":
                mode = getString(R.string.mode_change);
                break;
            case "33":
                mode = getString(R.string.mode_change);
                break;
            default:
                mode = getString(R.string.unknown_mode);
                break;
        }
        return mode;
    }

    /**
     * 获取用户名
     *
     * @param type 授权类型
     * @param no   编号
     * @return 用户名
     */
    private String getUserNameByType(int type, int no) {
        // Types not listed below, including negative ones, keep this unknown-user label.
        String tag = getString(R.string.unknown_user);
        // Password, card and fingerprint types (1-3, 11-13, 21-23, 31-33) search the matching list
        // by number, with a fallback such as the card label followed by the number. Types 5 and 14
        // give fixed labels.
        switch (String.valueOf(type)) {
            case "1":
                // 密码
                tag = getUserName(no, passwordList,  getString(R.string.password) + no);
                break;
            case "2":
                // 卡片
                tag = getUserName(no, cardList,  getString(R.string.card) + no);
                break;
            case "3":
                // 指纹
                tag = getUserName(no, fingerprintList,  getString(R.string.fingerprint) + no);
                break;
            case "31":
                // 密码
                tag = getUserName(no, passwordList, getString(R.string.password) + no);
                break;
            case "32":
                // 卡片
                tag = getUserName(no, cardList,  getString(R.string.card) + no);
                break;
            case "33":
                // 指纹
                tag = getUserName(no, fingerprintList, getString(R.string.fingerprint) + no);
                break;
            case "5":
                // 蓝牙
                tag = getString(R.string.bluetooth);
                break;
            case "14":
                tag = getString(R.string.mode_first_init);
                break;
            case "11":
                // 密码
                tag = getUserName(no, passwordList,  getString(R.string.password) + no);
                break;
            case "12":
                // 卡片
                tag = getUserName(no, cardList,  getString(R.string.card) + no);
                break;
            case "13":
                // 指纹
                tag = getUserName(no, fingerprintList,  getString(R.string.fingerprint) + no);
                break;
            case "21":
                // 密码
                tag = getUserName(no, passwordList, getString(R.string.password) + no);
                break;
            case "22":
                // 卡片
                tag = getUserName(no, cardList,  getString(R.string.card) + no);
                break;
            case "23":
                // 指纹
                tag = getUserName(no, fingerprintList, getString(R.string.fingerprint) + no);
                break;
            case "4":
            case "8":
            case "9":
            case "10":
            case "15":
                // Events with no user involved give an empty tag, so the row shows only the mode.
                tag = "";
                break;
        }
        return tag;
    }

    /**
     * 获取用户户名
     *
     * @param no       授权编号
     * @param list     用户列表
     * @param tempName 临时用户名
     * @return 用户名
     */
    private String getUserName(int no, ArrayList<DeviceInnerUserData> list, String tempName) {
        // The result starts as the fallback name. The first user whose number string equals no
        // decides the result, and an empty nickname on that user keeps the fallback; for example,
        // no 3 matching inneruserNo "3" with no nickname still returns the fallback.
        String tag = tempName;
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(no).equals(list.get(i).getInneruserNo())) {
                if (!TextUtils.isEmpty(list.get(i).getNickName())) {
                    tag = list.get(i).getNickName();
                }
                break;
            }
        }
        return tag;
    }

    /**
     * 数据指令处理
     *
     * @param bytes 数据byte数组
     */
    @Subscriber(tag = "BLE_NOTIFY")
    private void getBleNotify(byte[] bytes) {
        // Packets are processed by BLEModel first. A null or one-byte result is ignored, since
        // both the command byte and the status byte are needed.
        bytes = BLEModel.bleDataProcess(bytes);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        // Replies to other commands are ignored here.
        if (bytes[0] == InstructionSet.RETURN_OPEN_RECORD) {
            if (bytes[1] == 0x01 && bytes.length > 2) { // 开门记录
                // The count byte is signed, so a value above 127 reads as negative and
                // parseRecords adds no rows.
                int curLength = bytes[2];
                parseRecords(bytes, curLength);
                // A count other than 13 marks the last page of records.
                refreshFinish(true, curLength != pageSize);
            } else {
               // A status other than 0x01, or a reply without a count byte, closes the pending
               // gesture as failed and stops further loading.
               refreshFinish(false, true);
            }
        }
    }

    /**
     * 刷新完成
     * @param isSuccess 是否成功
     * @param noMoreData 是否没有更多数据
     */
    private void refreshFinish(boolean isSuccess, boolean noMoreData) {
        // Posts the work to the main thread, so adapter and layout calls run there whatever thread
        // delivered the notification.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    openRecordAdapter.notifyDataSetChanged();
                }

                // A pageCount of 1 means the request came from the first load or a
                // pull-to-refresh, so the header is finished. Higher pages finish the footer
                // instead.
                if (pageCount == 1) {
                    openRecordRefreshLayout.finishRefresh(0, isSuccess, noMoreData);
                } else {
                    openRecordRefreshLayout.finishLoadMore(0, isSuccess, noMoreData);
                }
            }
        });
    }

    /**
     * 接收设备连接状态广播
     */
    @Subscriber(tag = "BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        // Leaves the screen when the lock disconnects, since further pages are requested from the
        // lock.
        if (!isConnect) {
            finish();
        }
    }
}
