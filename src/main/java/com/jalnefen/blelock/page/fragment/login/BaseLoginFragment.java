/*
 * Base login screen that checks the account, asks the server to send a verification code and then
 * locks the code button behind a 60-second countdown. Subclasses implement getVerifyCode. They
 * check isSendingCode and the account, set the flag to true, and then call requestToGetVerifyCode.
 * That request starts the countdown when it succeeds and clears the flag when it fails. The
 * countdown clears the flag when it reaches zero, so the flag stays true from the request until
 * the button is usable again. The Timer lives in sendCodeTimer, and stopCountDownTimer cancels it,
 * including when the fragment is destroyed.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.TextUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.page.fragment.BaseSMCFragment;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import io.reactivex.Observable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * 登录碎片父类
 *
 */

public abstract class BaseLoginFragment extends BaseSMCFragment {

    /**
     * Number of seconds in the countdown, because the timer below ticks once every 1000 ms.
     */
    private static final int COUNT_DOWN_MAX = 60;
    @BindView(R.id.edit_text_account)
    protected MultiFunctionEditText accountEditText;
    @BindView(R.id.tv_get_verify_code)
    protected TextView getVerifyCodeTv;
    @BindView(R.id.edit_text_verify_code)
    protected MultiFunctionEditText verifyCodeEditText;
    /**
     * Stops repeated code requests. It stays true through the request and the whole countdown, and
     * is reset on request failure or when the countdown hits zero.
     */
    protected boolean isSendingCode = false;
    private Timer sendCodeTimer;
    /**
     * Seconds left to show on the code button. It is read and changed only inside the runnable
     * posted to the main looper.
     */
    private int countDown = COUNT_DOWN_MAX;

    @Override
    protected void initView(View view) {
        super.initView(view);
        accountEditText.setEditTextDefault(2,
                false, true, R.string.please_input_account);

        verifyCodeEditText.setEditTextDefault(2,
                false, true, R.string.please_input_verify_code);
    }

    /**
     * Cancels the timer so its background thread stops posting label updates after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountDownTimer();
    }

    /**
     * Any earlier timer is cancelled first, so restarting never leaves two timers ticking. The
     * first tick has zero delay. Ticks 1 to 60 show "60s" down to "1s", and tick 61 sees countDown
     * == 0, restores the label and cancels.
     */
    private void startCountDownTimer() {
        stopCountDownTimer();
        countDown = COUNT_DOWN_MAX;
        sendCodeTimer = new Timer();
        sendCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it checks the host activity
                // before posting work to the UI.
                if (getActivityForNotNull().isFinishing()) {
                    return;
                }
                // Views may only be touched on the main thread, so the label update and countDown
                // change are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (countDown == 0) {
                            getVerifyCodeTv.setText(R.string.get_verify_code);
                            isSendingCode = false;
                            // Cancelling from inside the posted tick ends the schedule. The flag
                            // is cleared just before, so the button works again.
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

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and the next start
     * creates a new one. Calling this twice is harmless.
     */
    private void stopCountDownTimer() {
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
    }

    /**
     * The result is inverted: true means the account is empty or not a phone number. A toast
     * saying which problem it is has already been shown.
     */
    protected boolean isAccountIllegal(String account) {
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
     * Sends the phone-existence query through the shared schedulers transformer, and the caller's
     * subscriber receives the result.
     */
    protected void isPhoneExist(String phone, SimpleSubscriber<String> subscriber) {
        RetrofitFactory.getUserApi(getActivityForNotNull())
                .isPhoneExist(phone)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(subscriber);
    }

    /**
     * isRegisterType chooses the register or the login code endpoint. Callers show the loading
     * dialog first, and both outcomes dismiss it.
     */
    protected void requestToGetVerifyCode(String account, boolean isRegisterType) {
        Observable<BaseResponse<String>> request;
        if (isRegisterType) {
            request = RetrofitFactory.getUserApi(getActivityForNotNull()).sendCodeForRegister(account);
        } else {
            request = RetrofitFactory.getUserApi(getActivityForNotNull()).sendCodeForLogin(account);
        }
        request.compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.send_code_success));
                        // The countdown starts only after a successful send, and isSendingCode
                        // stays true until the countdown clears it.
                        startCountDownTimer();
                        DialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();

                        ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                        // Clearing the flag on failure lets the user press the button again right
                        // away.
                        isSendingCode = false;
                    }
                });
    }

    @OnClick(R.id.tv_get_verify_code)
    protected void onGetVerifyCodeClick(View view) {
        // The id check keeps the handler tied to the code button, even though the binding attaches
        // it only there.
        if (view.getId() == R.id.tv_get_verify_code) {
            getVerifyCode();
        }
    }

    /**
     * Subclasses validate the input, set isSendingCode and choose the endpoint type for
     * requestToGetVerifyCode.
     */
    protected abstract void getVerifyCode();
}
