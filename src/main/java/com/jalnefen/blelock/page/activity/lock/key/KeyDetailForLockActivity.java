/*
 * Shows a key's validity period and usage status, and lets the user delete the key. initView reads
 * the key from the intent and sets the title and the delete button, and initData fills in the date
 * range and loads the key's open history, which then feeds judgeKeyValid. Deleting asks for
 * confirmation, then saves the key with isDeleted set to 1, and on success posts
 * "ON_KEY_LIST_CHANGE" to EventBus and finishes. Every method that needs the key returns early
 * when it is missing.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.bean.net.TempKeyOpenHistory;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simple.eventbus.EventBus;

public class KeyDetailForLockActivity extends BaseSMCActivity {
    @BindView(R.id.tv_effective_date)
    protected TextView effectiveDateTv;
    @BindView(R.id.tv_effective_times)
    protected TextView effectiveTimesTv;
    /**
     * Null when the intent lacks the "keyData" extra, which the null checks below guard against.
     */
    private KeyData keyData;
    private ArrayList<TempKeyOpenHistory> tempKeyOpenHistoryList = new ArrayList<>();
    /**
     * Used to show the range as "start ~ end".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public static Intent initIntent(Context context, KeyData keyData) {
        Intent intent = new Intent(context, KeyDetailForLockActivity.class);
        intent.putExtra("keyData", keyData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        keyData = (KeyData) getIntent().getSerializableExtra("keyData");
        if (null != keyData) {
            // The title is the key's nickname and is left unset when there is no key.
            setTitleContent(keyData.getPasswordNickname());
        }
        setRightContent("", R.mipmap.icon_delete_white_bg_blue);
        // Both margins are given in dp, 26 and 12, and converted to pixels for the current screen.
        setRightBtnMargin(DensityUtil.dip2px(getActivityForNotNull(), 26), DensityUtil.dip2px(getActivityForNotNull(), 12));
    }

    @Override
    protected void initData() {
        super.initData();
        putEffectiveDate();
        getTempKeyOpenRecord();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_key_detail_for_lock;
    }

    private void getTempKeyOpenRecord() {
        if (null == keyData) {
            return;
        }
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).getTempKeyOpenHistoryList(keyData.getId())
                .compose(RetrofitClient.<ListData<TempKeyOpenHistory>>schedulersTransformer()).
                subscribe(new SimpleSubscriber<ListData<TempKeyOpenHistory>>() {
                    @Override
                    public void onSuccess(ListData<TempKeyOpenHistory> listData) {
                        DialogUtil.dismissLoadingDialog();
                        // Unlike KeyDetailActivity, this keeps no loaded flag and no local used
                        // flag. A failed load therefore leaves the list empty, and an in-window
                        // one-time key shows as disposable and valid.
                        tempKeyOpenHistoryList.clear();
                        if (listData != null && listData.getRecords() != null && !listData.getRecords().isEmpty()) {
                            tempKeyOpenHistoryList.addAll(listData.getRecords());
                        }
                        judgeKeyValid();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        tempKeyOpenHistoryList.clear();
                        judgeKeyValid();
                    }
                });
    }

    private void putEffectiveDate() {
        if (null == keyData) {
            return;
        }

        String start = simpleDateFormat.format(new Date(keyData.getStartTime()));
        String end = simpleDateFormat.format(new Date(keyData.getEndTime()));

        effectiveDateTv.setText(start + " ~ " + end);
    }

    private void judgeKeyValid() {
        if (null == keyData) {
            return;
        }
        if (keyData.getEndTime() < System.currentTimeMillis()) {
            effectiveTimesTv.setText(R.string.key_overdue);
            keyData.setValid(false);
        } else if (keyData.getStartTime() > System.currentTimeMillis()) {
            effectiveTimesTv.setText(R.string.key_not_in_force);
            keyData.setValid(false);
        } else {
            // Uses the same order of checks as KeyDetailActivity, with the reusable and disposable
            // texts.
            if ("1".equals(keyData.getPasswordType())) {
                effectiveTimesTv.setText(R.string.reusable);
                keyData.setValid(true);
            } else {
                // For example, a one-time key with one record shows key_overdue and is marked
                // invalid.
                effectiveTimesTv.setText(tempKeyOpenHistoryList.isEmpty() ? R.string.disposable : R.string.key_overdue);
                keyData.setValid(tempKeyOpenHistoryList.isEmpty());
            }
        }
    }

    @Override
    protected void onRightBtnClick() {
        // The cancel button only dismisses the dialog, and the confirm button dismisses it and
        // then deletes.
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(), getString(R.string.please_check), getString(R.string.del_tips),
                getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                        deleteKey();
                    }
                });
    }

    private void deleteKey() {
        if (null == keyData) {
            return;
        }

        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        // Deletion is a save of the whole key with isDeleted set to 1. The flag is set on the
        // local copy before the request and stays set even if the request fails.
        keyData.setIsDeleted(1);
        RetrofitFactory.getDeviceApi(getActivityForNotNull()).saveKey(keyData).
                compose(RetrofitClient.<KeyData>schedulersTransformer()).subscribe(new SimpleSubscriber<KeyData>() {
            // The parameter hides the keyData field, and the returned key is not used.
            @Override public void onSuccess(KeyData keyData) {
                ToastUtil.show(getActivityForNotNull(), getString(R.string.delete_success));
                DialogUtil.dismissLoadingDialog();
                // Posts an empty payload under this tag, so subscribers registered for it are told
                // the key list changed.
                EventBus.getDefault().post("", "ON_KEY_LIST_CHANGE");
                finish();
            }

            @Override public void onFail(int code, String msg) {
                ToastUtil.show(getActivityForNotNull(), getString(R.string.delete_fail));
                DialogUtil.dismissLoadingDialog();
            }
        });
    }
}
