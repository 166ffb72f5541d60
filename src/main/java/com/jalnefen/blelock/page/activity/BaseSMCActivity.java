/*
 * Shared base for the app's screens. It binds annotated views, looks up the common back, title and
 * right-hand header views, and reacts to a token-expiration event. LoginActivity ignores the
 * event; MainActivity shows a hint, logs the user out and opens the login screen; every subclass
 * other than LoginActivity then finishes itself.
 */
package com.jalnefen.blelock.page.activity;

import butterknife.ButterKnife;

import com.jalnefen.base_util.page.activity.BaseActivity;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.util.UserController;

import org.simple.eventbus.Subscriber;

public abstract class BaseSMCActivity extends BaseActivity {

    @Override
    protected void beforeInitView() {
        // Binding happens here, before views are initialised, so that subclasses calling super
        // first can use their @BindView fields in later setup steps.
        ButterKnife.bind(this);
    }

    @Override
    protected void findViews() {
        backIv = findViewById(R.id.iv_back);
        titleTv = findViewById(R.id.tv_title);
        rightTv = findViewById(R.id.tv_right);
    }

    /**
     * Private event handler matched by tag; the token string it receives is not read.
     */
    @Subscriber(tag = "TAG_TOKEN_EXPIRATION")
    private void tokenExpiration(String token) {
        if (this instanceof LoginActivity) {
            return;
        }

        if (this instanceof MainActivity) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.token_expiration_hint));
            UserController.logout();
            startActivity(LoginActivity.class);
        }
        // Reached by every subclass except LoginActivity, so each open screen closes itself and
        // only the login screen started by MainActivity stays.
        finish();
    }
}
