/*
 * Login/register screen. It holds one LoginFragment and one RegisterFragment in the same container
 * and switches which one is visible. The tab labels and the button text follow the visible
 * fragment, and an indicator bar slides under the active tab. The main button only works after the
 * agreement checkbox is selected, and it then delegates to the visible fragment's login or
 * register method. Event-bus messages move the screen back to the login tab after a registration
 * succeeds, and close the screen after a login succeeds.
 */
package com.jalnefen.blelock.page.activity;

import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalnefen.base_util.utils.DeviceTools;
import com.jalnefen.base_util.utils.TextSpanUtils;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.page.fragment.login.LoginFragment;
import com.jalnefen.blelock.page.fragment.login.RegisterFragment;
import com.jalnefen.blelock.util.UserController;

import java.util.HashMap;

import org.simple.eventbus.Subscriber;

/*
 * 登录 页面
 */
public class LoginActivity extends BaseSMCActivity {
    @BindView(R.id.tv_login)
    protected TextView loginTv;
    @BindView(R.id.tv_register)
    protected TextView registerTv;
    @BindView(R.id.view_indicator)
    protected View indicatorView;
    @BindView(R.id.tv_btn)
    protected TextView btnTv;
    @BindView(R.id.iv_agree_state)
    protected ImageView agreeStateIv;
    @BindView(R.id.tv_agree_content)
    protected TextView agreeContentTv;

    /**
     * The fragment currently shown; changeView, the click handler and the register-success handler
     * all branch on its type.
     */
    private Fragment currentFragment;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Kept as a field so that a tab switch can end an animation still in progress before starting
     * a new one.
     */
    private ValueAnimator indicatorViewAnimator;

    @Override
    protected void beforeInitView() {
        super.beforeInitView();
        // When user data is already stored, the login screen is skipped and MainActivity is opened
        // instead.
        if (UserController.getUserData() != null) {
            startActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();

        initFragment();
        initAgreement();
    }

    private void initFragment() {
        loginFragment = new LoginFragment();
        registerFragment = new RegisterFragment();
        // Both fragments are created before showFragment runs, because showFragment reads both
        // fields; login is the tab shown first.
        showFragment(loginFragment);
    }

    /**
     * Adds each fragment to the container only the first time, so repeated switches never attach a
     * duplicate. It then hides both and shows the requested one in a single commit. The fragment
     * field is updated before changeView, because changeView and the indicator animation read it.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!loginFragment.isAdded()) {
            transaction.add(R.id.fl_content, loginFragment);
        }
        if (!registerFragment.isAdded()) {
            transaction.add(R.id.fl_content, registerFragment);
        }

        transaction.hide(loginFragment);
        transaction.hide(registerFragment);
        transaction.show(fragment).commit();
        currentFragment = fragment;
        changeView();
    }

    private void changeView() {
        // The active tab is drawn at size 29 and faux-bold, and the other one at size 21 without
        // bold.
        loginTv.setTextSize(currentFragment instanceof LoginFragment ? 29 : 21);
        loginTv.getPaint().setFakeBoldText(currentFragment instanceof LoginFragment);

        registerTv.setTextSize(currentFragment instanceof RegisterFragment ? 29 : 21);
        registerTv.getPaint().setFakeBoldText(currentFragment instanceof RegisterFragment);

        btnTv.setText(currentFragment instanceof LoginFragment ? R.string.login : R.string.register);

        indicatorMove();
    }

    /**
     * Ending a running animator pushes it to value 100, and its listener then reads the
     * already-updated currentFragment. The indicator therefore jumps to the new tab before fromX
     * is captured.
     */
    private void indicatorMove() {
        if (indicatorViewAnimator != null && indicatorViewAnimator.isRunning()) {
            indicatorViewAnimator.end();
        }

        float fromX = indicatorView.getX();
        indicatorViewAnimator = ValueAnimator.ofFloat(0, 100).setDuration(300);
        indicatorViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target position is read on every frame rather than once, so the bar follows
                // the current tab even if the label moves during the animation.
                float endX = (currentFragment instanceof LoginFragment ? loginTv : registerTv).getX();
                float value = (float) animation.getAnimatedValue();
                // Linear interpolation over 0 to 100. For example, with fromX 40, endX 240 and
                // value 25, the position is 40 + 200 × 25 / 100 = 90.
                indicatorView.setX(fromX + (endX - fromX) * value / 100.0f);
            }
        });
        indicatorViewAnimator.start();
    }

    /**
     * Builds the agreement sentence by inserting the two document names into the agree_content
     * template. Each name is mapped to its own clickable span, keyed by its exact text in a
     * HashMap. If the two names were identical strings, the second put would replace the first and
     * only one span would remain.
     */
    private void initAgreement() {
        String serviceAgreementStr = getString(R.string.service_agreement);
        String privacyPolicyStr = getString(R.string.privacy_policy);
        String agreeContentStr = String.format(getString(R.string.agree_content), serviceAgreementStr, privacyPolicyStr);

        HashMap<String, CharacterStyle> characterStyleMap = new HashMap<>();
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(BaseWebViewActivity.initIntent(getActivityForNotNull(), "https://cloud.example/files/privacy_policy.html", getString(R.string.service_agreement)));
            }

            // Sets only the colour and does not call the superclass version, so the link text is
            // blue but has none of the default link styling such as the underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }
        };
        characterStyleMap.put(serviceAgreementStr, serviceAgreementSpan);

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(BaseWebViewActivity.initIntent(getActivityForNotNull(), "https://cloud.example/files/privacy_policy.html", getString(R.string.privacy_policy)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_4ABEEF));
            }
        };
        characterStyleMap.put(privacyPolicyStr, privacyPolicySpan);

        TextSpanUtils.putClickableSpan(agreeContentTv, agreeContentStr, characterStyleMap);
    }

    @OnClick({R.id.tv_login, R.id.tv_register, R.id.ll_agree_content, R.id.tv_btn})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_agree_content:
                // The checkbox state lives only in the image view's selected flag, which the main
                // button checks before doing anything.
                agreeStateIv.setSelected(!agreeStateIv.isSelected());
                break;

            case R.id.tv_login:
                // Clicking the tab that is already active returns early, so the fragments and the
                // indicator are not touched again.
                if (currentFragment instanceof LoginFragment) {
                    return;
                }
                showFragment(loginFragment);
                // Hides the soft keyboard after a switch, since the field that had focus may
                // belong to the fragment that was just hidden.
                if (DeviceTools.isSoftShowing(getActivityForNotNull())) {
                    DeviceTools.hideShowKeyboard(getActivityForNotNull());
                }
                break;

            case R.id.tv_register:
                if (currentFragment instanceof RegisterFragment) {
                    return;
                }
                showFragment(registerFragment);
                if (DeviceTools.isSoftShowing(getActivityForNotNull())) {
                    DeviceTools.hideShowKeyboard(getActivityForNotNull());
                }
                break;

            case R.id.tv_btn:
                // Without agreement, a toast naming both documents is shown and neither login nor
                // register is called.
                if (!agreeStateIv.isSelected()) {
                    ToastUtil.show(getActivityForNotNull(), String.format(getString(R.string.please_agree_first),getString(R.string.service_agreement),getString(R.string.privacy_policy)));
                    return;
                }
                // Only the visible fragment acts; the button text set in changeView matches this
                // branch.
                if (currentFragment instanceof LoginFragment) {
                    loginFragment.login();
                } else if (currentFragment instanceof RegisterFragment) {
                    registerFragment.register();
                }
                break;
        }
    }

    /**
     * When registration succeeds, the screen switches back to the login tab and hides the
     * keyboard, unless the login tab is already showing.
     */
    @Subscriber(tag = "ON_REGISTER_SUCCESS")
    private void onRegisterSuccess(String email) {
        if (currentFragment instanceof LoginFragment) {
            return;
        }
        showFragment(loginFragment);
        if (DeviceTools.isSoftShowing(getActivityForNotNull())) {
            DeviceTools.hideShowKeyboard(getActivityForNotNull());
        }
    }

    /**
     * A successful login only closes this screen.
     */
    @Subscriber(tag = "ON_LOGIN_SUCCESS")
    private void onLoginSuccess(String email) {
        finish();
    }
}
