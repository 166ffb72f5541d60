/*
 * Password reset screen: the user enters a phone-number account, requests a verification code, and
 * submits the code with a new password typed twice. getVerifyCode sets isSendingCode before the
 * request, and the flag stays set until the request fails or the countdown started on success runs
 * out, so a second code cannot be requested in the meantime. The countdown runs on a
 * java.util.Timer thread and posts each update to the main thread; stopCountDownTimer is called
 * before a new timer starts and in onDestroy. The submit button checks the fields in a fixed order
 * and only then sends the MD5 of the password.
 */
package com.jalnefen.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.base_util.utils.TextUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseSMCActivity {

    /**
     * 获取验证码时间
     */
    private static final int COUNT_DOWN_MAX = 60;

    @BindView(R.id.edit_text_account)
    protected MultiFunctionEditText accountEditText;
    @BindView(R.id.tv_get_verify_code)
    protected TextView getVerifyCodeTv;
    @BindView(R.id.edit_text_verify_code)
    protected MultiFunctionEditText verifyCodeEditText;
    @BindView(R.id.edit_text_password)
    protected MultiFunctionEditText passwordEditText;
    @BindView(R.id.edit_text_confirm_password)
    protected MultiFunctionEditText confirmPasswordEditText;
    @BindView(R.id.tv_btn)
    protected TextView btnTv;

    /**
     * Seconds left before another code may be requested; it is reset to COUNT_DOWN_MAX on each
     * start and decremented once per tick on the main thread.
     */
    private int countDown = COUNT_DOWN_MAX;
    /**
     * 是否已发送验证码，防止重复点击获取验证码
     */
    protected boolean isSendingCode = false;
    /**
     * The account passed in through initIntent, used only to prefill the account field.
     */
    private String account;
    /**
     * Null while no countdown is running.
     */
    private Timer sendCodeTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.reset_password));

        accountEditText.setEditTextDefault(2, false, true, R.string.please_input_account);
        verifyCodeEditText.setEditTextDefault(2, false, true, R.string.please_input_verify_code);
        passwordEditText.setEditTextDefault(1, true, false, R.string.please_input_new_password);
        confirmPasswordEditText.setEditTextDefault(1, true, false, R.string.please_input_new_password_again);
    }

    @Override
    protected void initData() {
        super.initData();

        account = getIntent().getStringExtra("account");
        // A missing or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(account)) {
            accountEditText.setText(account);
        }
    }

    /**
     * Builds the launch intent; the account may be null or empty, in which case the field starts
     * blank.
     */
    public static Intent initIntent(Context context, String account) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("account", account);
        return intent;
    }

    private void initAccountEditListener() {
        accountEditText.setOnEditTextChangeListener(new MultiFunctionEditText.OnEditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String account = accountEditText.getText();
                // The get-code button is enabled only while the field holds a valid phone number.
                getVerifyCodeTv.setEnabled(TextUtil.isPhone(account));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further ticks post to this screen after it is destroyed.
        stopCountDownTimer();
    }

    private void startCountDownTimer() {
        // Cancelling any previous timer first keeps a single countdown running.
        stopCountDownTimer();
        countDown = COUNT_DOWN_MAX;
        sendCodeTimer = new Timer();
        sendCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the tick once the activity is finishing.
                if (getActivityForNotNull().isFinishing()) {
                    return;
                }
                // Timer ticks run on a background thread, so the view updates are posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 60, the first tick at delay 0 shows "60s" and the tick one
                        // second later shows "59s". The tick at 59 seconds shows "1s" and leaves
                        // countDown at 0, and the tick at 60 seconds restores the button text,
                        // clears isSendingCode and stops the timer.
                        if (countDown == 0) {
                            getVerifyCodeTv.setText(R.string.get_verify_code);
                            isSendingCode = false;
                            stopCountDownTimer();
                        } else {
                            getVerifyCodeTv.setText(countDown + "s");
                            countDown--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopCountDownTimer() {
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
    }

    @OnClick({R.id.tv_get_verify_code, R.id.tv_btn})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_btn:
                // Checks run in order, and the first failure shows its toast and stops. For
                // example, a password "abc" with the confirmation "abd" passes every emptiness
                // check and is rejected by the equality test.
                String account = accountEditText.getText();
                if (isAccountIllegal(account)) {
                    break;
                }

                String verifyCode = verifyCodeEditText.getText();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.verify_code_empty_hint));
                    break;
                }

                String password = passwordEditText.getText();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.password_empty_hint));
                    break;
                }

                String confirmPassword = confirmPasswordEditText.getText();
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.confirm_password_empty_hint));
                    break;
                }

                if (!password.equals(confirmPassword)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.confirm_password_different));
                    break;
                }

                changePassword(account, verifyCode, password);
                break;
        }
    }

    protected void getVerifyCode() {
        // Still set while a request is in flight or the countdown is running, so repeated taps
        // only show a toast.
        if (isSendingCode) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.is_sending_code));
            return;
        }

        final String account = accountEditText.getText();
        if (isAccountIllegal(account)) {
            return;
        }

        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        // Set before the request so that a second tap during the network call is also rejected.
        isSendingCode = true;
        requestToGetVerifyCode(account);
    }

    /**
     * 检查账号是否合法
     */
    protected boolean isAccountIllegal(String account) {
        // Returns true when the account is unusable, after telling the user why; empty input is
        // reported separately from a string that is not a phone number.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.account_empty_hint));
            return true;
        }

        if (!TextUtil.isPhone(account)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.account_error_hint));
            return true;
        }

        return false;
    }

    /**
     * 检查是否手机号已注册
     */
    protected void isPhoneExist(String account, SimpleSubscriber<String> subscriber) {
        // Passes the caller's subscriber straight to the request, so the caller handles both
        // outcomes.
        RetrofitFactory.getUserApi(getActivityForNotNull()).isPhoneExist(account)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(subscriber);
    }

    /**
     * 请求发送修改密码的验证码
     */
    protected void requestToGetVerifyCode(String account) {
        RetrofitFactory.getUserApi(getActivityForNotNull()).sendCodeForChangePassword(account)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSuccess(String data) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.send_code_success));
                        // The countdown starts only after the server accepts the request, and
                        // isSendingCode stays set until the countdown ends.
                        startCountDownTimer();
                        DialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                        // Clearing the flag on failure lets the user try again at once.
                        isSendingCode = false;
                    }
                });
    }

    private void changePassword(String account, String verifyCode, String password) {
        // The request carries the MD5 of the new password rather than the typed text.
        final String changedPassword = Constants.md5(password);
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getUserApi(getActivityForNotNull())
                .changePassword(account, verifyCode, changedPassword, "1")
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<UserData>() {
                    @Override
                    public void onSuccess(UserData data) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.change_password_success));
                        DialogUtil.dismissLoadingDialog();
                        SharePreferenceUtil.putString(account, password);
                        // The screen closes only on success; on failure the user stays on it with
                        // the entered values.
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                    }
                });
    }
}
