/*
 * Login screen that switches between verification-code login and password login. loginType holds
 * the current mode. changeLoginType shows the matching input and rewrites the mode-switch text,
 * whose clickable word is taken from one of two span maps. The last successful account is restored
 * on start. Any saved password for the account in the field is filled in whenever that text
 * changes. A successful login stores the user and opens the main activity. An ON_REGISTER_SUCCESS
 * event from the register screen fills in the newly registered phone number.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DeviceTools;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.base_util.utils.TextSpanUtils;
import com.jalnefen.base_util.utils.TextUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.ResetPasswordActivity;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.Subscriber;

public class LoginFragment extends BaseLoginFragment {

    /**
     * The two values of loginType, compared directly in changeLoginType, login and requestToLogin.
     */
    private static final int LOGIN_TYPE_VERIFY_CODE = 0;
    private static final int LOGIN_TYPE_PASSWORD = 1;
    @BindView(R.id.rl_get_verify_code)
    protected RelativeLayout getVerifyCodeRl;
    @BindView(R.id.edit_text_password)
    protected MultiFunctionEditText passwordEditText;
    @BindView(R.id.tv_forget_password)
    protected TextView forgetPasswordTv;
    @BindView(R.id.tv_login_type)
    protected TextView loginTypeTv;
    /**
     * The screen starts in verification-code mode, and initView applies this through
     * changeLoginType.
     */
    private int loginType = LOGIN_TYPE_VERIFY_CODE;

    /**
     * Each map goes from the clickable word to its span. The key must match the text inside
     * loginTypeTv so that word can be made clickable.
     */
    private final HashMap<String, CharacterStyle> changeToVerifyCodeClick = new HashMap<>();
    private final HashMap<String, CharacterStyle> changeToPasswordClick = new HashMap<>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        passwordEditText.setEditTextDefault(1,
                true, false, R.string.please_input_password);

        forgetPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The listener is attached before the saved account is written into the field.
        initAccountEditListener();
        String lastLoginAccount = SharePreferenceUtil.getString("LAST_LOGIN_ACCOUNT");
        accountEditText.setText(lastLoginAccount);

        // The span maps must be filled before changeLoginType, because initChangeLoginTypeBtn
        // passes one of them to TextSpanUtils.
        initClickSpan();
        changeLoginType();
    }

    private void initAccountEditListener() {
        accountEditText.setOnEditTextChangeListener(new MultiFunctionEditText.OnEditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String currentAccount = accountEditText.getText();
                // The get-code button is enabled only while the current text is a valid phone
                // number.
                getVerifyCodeTv.setEnabled(TextUtil.isPhone(currentAccount));
                // 回显密码
                String password = SharePreferenceUtil.getString(currentAccount);
                passwordEditText.setText(password);
            }
        });
    }

    private void hideKeyboard() {
        ArrayList<View> views = new ArrayList<>();

        views.add(accountEditText);
        views.add(passwordEditText);
        views.add(verifyCodeEditText);

        DeviceTools.hideSoftKeyboard(getActivityForNotNull(), views);
    }

    /**
     * Each span changes loginType, hides the keyboard and then rebuilds the views and the switch
     * text for the new mode.
     */
    private void initClickSpan() {
        changeToVerifyCodeClick.put(getString(R.string.verify_code), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginType = LOGIN_TYPE_VERIFY_CODE;

                hideKeyboard();
                changeLoginType();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set, so the usual underline of a clickable span is not drawn.
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }
        });

        changeToPasswordClick.put(getString(R.string.password), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginType = LOGIN_TYPE_PASSWORD;

                hideKeyboard();
                changeLoginType();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }
        });
    }

    /**
     * Verification-code mode shows the code row. Password mode shows the password field and the
     * forgot-password link.
     */
    private void changeLoginType() {
        getVerifyCodeRl.setVisibility(loginType == LOGIN_TYPE_VERIFY_CODE ? View.VISIBLE : View.GONE);
        passwordEditText.setVisibility(loginType == LOGIN_TYPE_PASSWORD ? View.VISIBLE : View.GONE);

        forgetPasswordTv.setVisibility(loginType == LOGIN_TYPE_PASSWORD ? View.VISIBLE : View.GONE);

        initChangeLoginTypeBtn();
    }

    /**
     * The text always offers the other mode. In password mode it is formatted with the verify_code
     * string, and changeToVerifyCodeClick is used because its key is that same word.
     */
    private void initChangeLoginTypeBtn() {
        String changeType = getString(loginType == LOGIN_TYPE_PASSWORD ? R.string.verify_code : R.string.password);

        String loginTypeText = String.format(getString(R.string.login_type), changeType);
        TextSpanUtils.putClickableSpan(loginTypeTv, loginTypeText,
                loginType == LOGIN_TYPE_PASSWORD ? changeToVerifyCodeClick : changeToPasswordClick);
    }

    /**
     * 获取验证码
     */
    @Override
    protected void getVerifyCode() {
        // A request or countdown is already in progress, so the user is only told about it.
        if (isSendingCode) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.is_sending_code));
            return;
        }
        String account = accountEditText.getText();
        if (isAccountIllegal(account)) {
            return;
        }

        // The loading dialog and flag are set here, and the base class's request callbacks dismiss
        // the dialog and reset the flag.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        isSendingCode = true;

        // false selects the login code endpoint rather than the registration one.
        requestToGetVerifyCode(account, false);
    }

    /**
     * 登录
     */
    public void login() {
        String account = accountEditText.getText();
        if (isAccountIllegal(account)) {
            return;
        }

        String verifyCode = verifyCodeEditText.getText();
        // Only the field for the current mode has to be filled in. Both values are still read and
        // passed on, and requestToLogin uses only the one for the current mode.
        if (loginType == LOGIN_TYPE_VERIFY_CODE && TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.verify_code_empty_hint));
            return;
        }

        String password = passwordEditText.getText();
        if (loginType == LOGIN_TYPE_PASSWORD && TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_empty_hint));
            return;
        }

        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        requestToLogin(account, password, verifyCode);
    }

    private void requestToLogin(final String account, final String password, String verifyCode) {
        Observable<BaseResponse<UserData>> loginRequest;
        if (loginType == LOGIN_TYPE_PASSWORD) {
            // The password is hashed with Constants.md5 before it is sent. The type arguments "1"
            // and "3" are passed exactly as written.
            String md5Password = Constants.md5(password);
            loginRequest = RetrofitFactory.getUserApi(getActivityForNotNull())
                    .loginByPassword(account, md5Password, "1", "Android");
        } else {
            loginRequest = RetrofitFactory.getUserApi(getActivityForNotNull())
                    .loginByVerifyCode(account, verifyCode, "3", "Android");
        }
        loginRequest.compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<UserData>() {
                    @Override
                    public void onSuccess(UserData userData) {
                        // A successful response with no user data is treated as a failed login.
                        if (userData == null) {
                            DialogUtil.dismissLoadingDialog();
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.login_fail));
                            return;
                        }
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.login_success));

                        // The account is stored for the next launch. The typed password is saved
                        // under the account key only for password logins, and the account listener
                        // reads it back.
                        SharePreferenceUtil.putString("LAST_LOGIN_ACCOUNT", account);
                        if (loginType == LOGIN_TYPE_PASSWORD) {
                            SharePreferenceUtil.putString(account, password);
                        }

                        // The user is saved before MainActivity starts, and the host activity is
                        // then finished.
                        UserController.save(userData);
                        startActivity(MainActivity.class);
                        getActivityForNotNull().finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissLoadingDialog();
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.login_fail));
                    }
                });
    }

    @OnClick(R.id.tv_forget_password)
    protected void onClick(View view) {
        if (view.getId() == R.id.tv_forget_password) {
            // The account currently typed is passed to the reset screen.
            startActivity(ResetPasswordActivity.initIntent(getActivityForNotNull(), accountEditText.getText()));
        }
    }

    /**
     * Receives the phone number that RegisterFragment posts under this tag once the user confirms
     * the success dialog.
     */
    @Subscriber(tag = "ON_REGISTER_SUCCESS")
    private void onRegisterSuccess(String phone) {
        accountEditText.setText(phone);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_login;
    }
}
