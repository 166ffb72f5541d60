/*
 * Registration screen built on the shared code-and-countdown base, with a password field added.
 * getVerifyCode sends the code through the register endpoint. register checks that the account,
 * code and password are all filled in. It then builds a RegisterData holding a UserData with the
 * hashed password. On success the fields are cleared and a dialog is shown. Confirming the dialog
 * posts the account under ON_REGISTER_SUCCESS, which LoginFragment receives.
 */
package com.jalnefen.blelock.page.fragment.login;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.TextUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.bean.net.RegisterData;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import org.simple.eventbus.EventBus;

public class RegisterFragment extends BaseLoginFragment {
    @BindView(R.id.edit_text_password)
    protected MultiFunctionEditText passwordEditText;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The same setup as the login password field, but with the hint for setting a new
        // password.
        passwordEditText.setEditTextDefault(1,
                true, false, R.string.please_set_password);
    }

    private void initAccountEditListener() {
        accountEditText.setOnEditTextChangeListener(new MultiFunctionEditText.OnEditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String currentAccount = accountEditText.getText();
                getVerifyCodeTv.setEnabled(TextUtil.isPhone(currentAccount));
            }
        });
    }
    /**
     * 获取验证码
     */
    @Override
    protected void getVerifyCode() {
        // A request or countdown is already running, so the user only gets a toast.
        if (isSendingCode) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.is_sending_code));
            return;
        }
        String account = accountEditText.getText();
        if (isAccountIllegal(account)) {
            return;
        }
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        isSendingCode = true;
        // true selects the registration code endpoint, and the base class's callbacks reset
        // isSendingCode and the dialog.
        requestToGetVerifyCode(account, true);
    }

    /**
     * 注册
     */
    public void register() {
        // final so the success dialog's click listener can post the account later.
        final String account = accountEditText.getText();
        if (isAccountIllegal(account)) {
            return;
        }

        String verifyCode = verifyCodeEditText.getText();
        // Unlike login, the code and password are both required here.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.verify_code_empty_hint));
            return;
        }

        String password = passwordEditText.getText();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.password_empty_hint));
            return;
        }

        requestToRegister(account, password, verifyCode);
    }

    private void requestToRegister(final String account, String password, String verifyCode) {
        // The loading dialog is shown here instead of in register, so it appears only once
        // validation has passed.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RegisterData registerData = new RegisterData();
        registerData.setCode(verifyCode);
        // The password is hashed with Constants.md5, the same as password login, so the stored
        // hash matches what login sends.
        String md5Password = Constants.md5(password);
        UserData userData = new UserData();
        userData.setPhone(account);
        userData.setPassword(md5Password);
        // The nickname is set to the phone number.
        userData.setNickName(account);

        registerData.setUser(userData);

        RetrofitFactory.getUserApi(getActivityForNotNull())
                .register(registerData)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<UserData>() {
                    @Override
                    public void onSuccess(UserData data) {
                        // The fields are cleared before the dialog so the entries are gone whether
                        // or not the user confirms.
                        accountEditText.setText("");
                        verifyCodeEditText.setText("");
                        passwordEditText.setText("");

                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.showWeuiSingleBtnDialog(getActivityForNotNull(),
                                getString(R.string.register_success),
                                getString(R.string.sure), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.dismissDialog(getActivityForNotNull());
                                        // The account is posted only when the user presses the
                                        // dialog button, and LoginFragment's matching subscriber
                                        // puts it into its account field.
                                        EventBus.getDefault().post(account, "ON_REGISTER_SUCCESS");
                                    }
                                });
                    }
                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(getActivityForNotNull(), getString(R.string.register_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_register;
    }
}
