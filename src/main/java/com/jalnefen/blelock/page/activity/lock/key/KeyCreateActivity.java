/*
 * Collects a key name, a receiver account, a start and end time and a disposable flag, then shares
 * a temporary key for the device passed in the launching intent. Submitting checks the form and
 * opens InputDevicePasswordActivity for a result. The returned password is encoded into a framed
 * hex string and sent to encryptTempKey, and the encrypted reply is then saved through
 * saveKeyAfterJudgeAccount with the same form values. startCalendar and deadlineCalendar are
 * shared by the pickers, the check and both requests. A successful save adds the receiver to a
 * per-sender share history in shared preferences, posts a key-list change event and closes the
 * screen.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.bean.net.EncryptTemKeyData;
import com.jalnefen.blelock.bean.net.SaveTempKey;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.activity.lock.InputDevicePasswordActivity;
import com.jalnefen.blelock.page.widget.dialog.CustomDialog;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class KeyCreateActivity extends BaseSMCActivity {

    @BindView(R.id.tv_name)
    protected MultiFunctionEditText nameTv;
    @BindView(R.id.tv_start_time)
    protected TextView startTimeTv;
    @BindView(R.id.tv_end_time)
    protected TextView endTimeTv;
    @BindView(R.id.tv_receiver_user)
    protected MultiFunctionEditText receiverUserTv;
    @BindView(R.id.iv_disposable_check)
    protected ImageView disposableCheckIv;
    /**
     * Formats both time labels to the minute, while the seconds and milliseconds the calendars got
     * from Calendar.getInstance stay in the timestamps sent to the server.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Start of the key's validity window, set to now by initCalendar and changed only by the
     * start-time picker.
     */
    private Calendar startCalendar;
    /**
     * End of the window, set by initCalendar to the same instant one day after the start.
     */
    private Calendar deadlineCalendar;
    /**
     * Request code for KeyShareHistoryActivity, whose result carries the chosen account under
     * KEY_SHARE_ACCOUNT.
     */
    private static final int REQUEST_TO_SHARE_HISTORY = 10009;
    /**
     * Set only in initData, from the extra that initIntent stores, and read by the password screen
     * and by both server requests.
     */
    private DeviceData deviceData;

    /**
     * DeviceData goes in as a Serializable extra under "deviceData", the same key initData reads
     * it back with.
     */
    public static Intent initIntent(Context context, DeviceData deviceData) {
        Intent intent = new Intent(context, KeyCreateActivity.class);
        intent.putExtra("deviceData", deviceData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_key;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.create_key));
        nameTv.setEditTextDefault(1, false, true, R.string.please_input_key_name);
        receiverUserTv.setEditTextDefault(1, false, true, R.string.receiver_user);
        // Selected by default, so a new key is sent as disposable ("0") unless the user toggles it
        // off.
        disposableCheckIv.setSelected(true);
        initCalendar();
        // Needs initCalendar to have run first, so the labels start as now and the same time
        // tomorrow.
        startTimeTv.setText(simpleDateFormat.format(startCalendar.getTime()));
        endTimeTv.setText(simpleDateFormat.format(deadlineCalendar.getTime()));
    }

    @Override
    protected void initData() {
        super.initData();
        deviceData = (DeviceData) getIntent().getSerializableExtra("deviceData");
    }

    private void initCalendar() {
        startCalendar = Calendar.getInstance();
        deadlineCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so adding one to DATE rolls over month and year ends;
        // for example 31 January becomes 1 February.
        deadlineCalendar.set(Calendar.DATE, deadlineCalendar.get(Calendar.DATE) + 1);
    }

    /**
     * Chains a date picker into a 24-hour time picker, both preset from the given calendar. Only
     * when both are confirmed is the calendar chosen by isStartTime updated and its label
     * reformatted, so cancelling either dialog leaves the window unchanged.
     */
    private void showCalendarDialog(Calendar calendar, boolean isStartTime) {
        new DatePickerDialog(getActivityForNotNull(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivityForNotNull(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (isStartTime) {
                            // DatePicker reports a zero-based month, the same as Calendar's month
                            // field, so it is passed through unchanged.
                            startCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
                            startTimeTv.setText(simpleDateFormat.format(startCalendar.getTime()));
                        } else {
                            deadlineCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
                            endTimeTv.setText(simpleDateFormat.format(deadlineCalendar.getTime()));
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: key name, then receiver,
     * then start not after end. When all pass, it opens the device password screen with request
     * code 6, whose result onActivityResult handles.
     */
    private void checkToShare() {
        if (TextUtils.isEmpty(nameTv.getText())) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.key_name_empty_hint));
            return;
        }
        if (TextUtils.isEmpty(receiverUserTv.getText())) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.account_name_empty_hint));
            return;
        }
        // after is strict, so a start equal to the deadline is accepted.
        if(startCalendar.after(deadlineCalendar)){
            ToastUtil.show(getActivityForNotNull(), getString(R.string.start_end_time_error));
            return;
        }
        startActivityForResult(InputDevicePasswordActivity.initIntent(getActivityForNotNull(), Constants.BLE_LOCK_WAKE_UP_TYPE_ADD_SHARE_PASSWORD, deviceData), 6);
    }
    /**
     * Encodes the password, then asks the server to encrypt it together with the device's cid and
     * did, the window as millisecond strings, and the once or many flag. A non-empty reply goes to
     * saveTempKey, which keeps the loading dialog open until the save finishes.
     */
    private void encryptTempPassword(final String passWord) {
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        // "1C" + two-digit hex length, then every character prefixed with "0"
        String devicePassword = "";
        // Pads the hex length to two digits; a 6-character password gives "1C06" and a
        // 20-character one gives "1C14".
        if (passWord.length() < 16) {
            devicePassword = "1C" + "0" + Integer.toString(passWord.length(), 16);
        } else {
            devicePassword = "1C" + Integer.toString(passWord.length(), 16);
        }
        // Each character is kept as it is after a "0", so "123456" ends as "1C06010203040506".
        for (int i = 0; i < passWord.length(); i++) {
            String codetemp = "0" + passWord.substring(i, i + 1);
            devicePassword += codetemp;
        }
        // A null calendar is sent as 0, though initView sets both calendars before any submit.
        long startTime = this.startCalendar == null ? 0 : this.startCalendar.getTimeInMillis();
        long endTime = this.deadlineCalendar == null ? 0 : this.deadlineCalendar.getTimeInMillis();
        // Note the argument order: the end time comes before the start time. A selected disposable
        // check maps to USER_KEY_ONCE_TIME, otherwise to USER_KEY_MANY_TIME.
        EncryptTemKeyData encryptTemKeyData = new EncryptTemKeyData(devicePassword, deviceData.getDeviceVO().getCid(), deviceData.getDeviceVO().getDid(), String.valueOf(endTime), String.valueOf(startTime), disposableCheckIv.isSelected() ? KeyData.USER_KEY_ONCE_TIME : KeyData.USER_KEY_MANY_TIME);
        RetrofitFactory.getDeviceApi(getActivityForNotNull())
                .encryptTempKey(encryptTemKeyData)
                .compose(RetrofitClient.<String>schedulersTransformer())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // An empty encrypted value counts as failure, and the dialog has to be
                        // dismissed here because saveTempKey will not run.
                        if (TextUtils.isEmpty(data)) {
                            DialogUtil.dismissLoadingDialog();
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.share_fail));
                        } else {
                            saveTempKey(data);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.share_fail));
                    }
                });
    }

    /**
     * Saves the encrypted key for the receiver account, with the sender's nickname, the key name,
     * the once or many flag and the same window as plain longs. A null KeyData in a successful
     * reply shows showUserNullDialog and keeps the screen open. The loading dialog is dismissed on
     * every outcome.
     */
    private void saveTempKey(final String newPassWord) {
        long startTime = this.startCalendar == null ? 0 : this.startCalendar.getTimeInMillis();
        long endTime = this.deadlineCalendar == null ? 0 : this.deadlineCalendar.getTimeInMillis();
        // The sender's nickname also names the share-history preference key used below.
        final UserData userData = UserController.getUserData();
        SaveTempKey saveTempKey = new SaveTempKey(deviceData.getDeviceKeyid(), deviceData.getDeviceVO().getCid(), deviceData.getDeviceVO().getDid(), userData.getNickName(), newPassWord, nameTv.getText().toString(), disposableCheckIv.isSelected() ? KeyData.USER_KEY_ONCE_TIME : KeyData.USER_KEY_MANY_TIME,receiverUserTv.getText().toString(),"", startTime,endTime);
        RetrofitFactory.getDeviceApi(getActivityForNotNull())
                .saveKeyAfterJudgeAccount(saveTempKey)
                .compose(RetrofitClient.<KeyData>schedulersTransformer())
                .subscribe(new SimpleSubscriber<KeyData>() {
                    @Override
                    public void onSuccess(KeyData data) {
                        DialogUtil.dismissLoadingDialog();
                        if (data == null) {
                            showUserNullDialog();
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.share_success));
                            String inputText = receiverUserTv.getText().toString();
                            // History is one comma-joined string per sender nickname. The receiver
                            // is skipped if it is already one of its entries.
                            String keyName = "SHARE_USER_LIST_" + userData.getNickName();
                            String shareKeyHistory = SharePreferenceUtil.getString(keyName);
                            if (TextUtils.isEmpty(shareKeyHistory)) {
                                SharePreferenceUtil.putString(keyName, inputText);
                            } else {
                                // Entries match exactly and case-sensitively; with history "a,b",
                                // receiver "b" leaves it unchanged, while "c" makes it "a,b,c".
                                if (!Arrays.asList(shareKeyHistory.split(",")).contains(inputText)) {
                                    shareKeyHistory += "," + inputText;
                                    SharePreferenceUtil.putString(keyName, shareKeyHistory);
                                }
                            }
                            // Tells subscribers of ON_KEY_LIST_CHANGE to refresh before this
                            // screen closes.
                            EventBus.getDefault().post("", "ON_KEY_LIST_CHANGE");
                            finish();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.share_fail));
                    }
                });
    }

    /**
     * Fills the failure message with the receiver text and colours that text blue through a span
     * keyed by the same string. Clicking the span does nothing.
     */
    private void showUserNullDialog() {
        CustomDialog customDialog = new CustomDialog(getActivityForNotNull());
        customDialog.setTitle(getString(R.string.share_fail));
        String mail = receiverUserTv.getText().toString();
        customDialog.setContent(String.format(getString(R.string.share_user_null), mail));
        HashMap<String, CharacterStyle> spans = new HashMap<>();
        spans.put(mail, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }
        });
        customDialog.setClickableSpans(spans);
        // The single button only dismisses the dialog, so the form stays filled for another try.
        customDialog.setBtnClickListener(getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Request 6 is the password screen from checkToShare, and its "password" extra starts the
     * encrypt-then-save chain. REQUEST_TO_SHARE_HISTORY fills the receiver field with the chosen
     * account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == RESULT_OK) {
            if (data != null) {
                encryptTempPassword(data.getStringExtra("password"));
            }
        } else if (requestCode == REQUEST_TO_SHARE_HISTORY && resultCode == RESULT_OK && data != null) {
            String account = data.getStringExtra("KEY_SHARE_ACCOUNT");
            if (account.contains("-")) {
            }
            receiverUserTv.setText(account);
        }
    }

    /**
     * Handles all five bound click targets; each time icon passes its own calendar, which presets
     * the pickers and is the one that gets updated.
     */
    @OnClick({R.id.iv_start_time, R.id.iv_end_time, R.id.iv_receiver_user, R.id.ll_disposable_check, R.id.tv_submit})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start_time:
                showCalendarDialog(startCalendar, true);
                break;
            case R.id.iv_end_time:
                showCalendarDialog(deadlineCalendar, false);
                break;
            case R.id.iv_receiver_user:
                Intent intent = new Intent(getActivityForNotNull(), KeyShareHistoryActivity.class);
                startActivityForResult(intent, REQUEST_TO_SHARE_HISTORY);
                break;
            case R.id.ll_disposable_check:
                // The flag is read when the requests are built, by both encryptTempPassword and
                // saveTempKey.
                disposableCheckIv.setSelected(!disposableCheckIv.isSelected());
                break;
            case R.id.tv_submit:
                checkToShare();
                break;
        }
    }
}
