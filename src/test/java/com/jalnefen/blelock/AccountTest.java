/*
 * Drives the login, register, reset-password and agreement screens through Robolectric against the
 * cloud server that AppTest starts. Each test seeds the server with cloud.addUser and starts
 * LoginActivity. It fills MultiFunctionEditText fields with type, taps with click or clickSpan,
 * and uses the base class's polling waits for toasts or dialogs, because network replies arrive on
 * other threads. It then checks what UserController stored or what the server recorded.
 * Verification codes are read back from the server with cloud.lastCode instead of being known in
 * advance.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.page.activity.BaseWebViewActivity;
import com.jalnefen.blelock.page.activity.LoginActivity;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.ResetPasswordActivity;
import com.jalnefen.blelock.page.fragment.login.LoginFragment;
import com.jalnefen.blelock.page.fragment.login.RegisterFragment;
import com.jalnefen.blelock.util.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J1-J6: the account screens against the cloud replacement. */
public class AccountTest extends AppTest {

    @Test
    public void j1StoredUserGoesStraightToMain() {
        // The user is stored before the screen starts, so LoginActivity finishes at once and asks
        // for MainActivity; startNext fails unless the next activity is MainActivity.
        signIn(cloud.addUser("13900000401", "pw1", "One"));
        assertTrue(start(LoginActivity.class).isFinishing());
        assertFalse(startNext(MainActivity.class).isFinishing());
    }

    @Test
    public void j2SmsCodeLoginStoresUserAndOpensMain() {
        String phone = "13900000402";
        cloud.addUser(phone, "pw2", "Two");
        LoginActivity login = start(LoginActivity.class);
        View form = fragment(login, LoginFragment.class).requireView();
        // The first tap ticks the agreement. The empty-account toast is checked with a plain
        // assertEquals because click idles the main looper, so a check made without the network
        // has already shown it.
        click(login, R.id.ll_agree_content);
        click(login, R.id.tv_btn);
        assertEquals(login.getString(R.string.account_empty_hint), ShadowToast.getTextOfLatestToast());

        type(form, R.id.edit_text_account, phone);
        // Sending the code goes over the network, so the toast is polled for; the code the server
        // issued is then typed in.
        form.findViewById(R.id.tv_get_verify_code).performClick();
        waitForToast(login.getString(R.string.send_code_success));
        type(form, R.id.edit_text_verify_code, cloud.lastCode(phone));
        click(login, R.id.tv_btn);
        waitForToast(login.getString(R.string.login_success));
        assertEquals(phone, UserController.getUserData().getPhone());
        assertTrue(login.isFinishing());
        startNext(MainActivity.class);
    }

    @Test
    public void j3PasswordLoginRefusesAWrongPassword() {
        String phone = "13900000403";
        cloud.addUser(phone, "pw3", "Three");
        LoginActivity login = start(LoginActivity.class);
        View form = fragment(login, LoginFragment.class).requireView();
        click(login, R.id.ll_agree_content);
        // The login-type text carries a span over the password word; clicking it switches the form
        // to password login, which shows the password field.
        clickSpan(form.findViewById(R.id.tv_login_type), login.getString(R.string.password));
        assertTrue(form.findViewById(R.id.edit_text_password).isShown());

        type(form, R.id.edit_text_account, phone);
        type(form, R.id.edit_text_password, "wrong");
        click(login, R.id.tv_btn);
        // A refused login stores no user, and the same form is reused for the second try, with the
        // password field simply overwritten.
        waitForToast(login.getString(R.string.login_fail));
        assertNull(UserController.getUserData());

        type(form, R.id.edit_text_password, "pw3");
        click(login, R.id.tv_btn);
        waitForToast(login.getString(R.string.login_success));
        assertEquals(phone, UserController.getUserData().getPhone());
        startNext(MainActivity.class);
    }

    @Test
    public void j4RegisterThenLoginTabHasThePhone() {
        String phone = "13900000404";
        LoginActivity login = start(LoginActivity.class);
        // tv_register switches to the register form. Both fragments stay in the fragment manager,
        // one hidden, which is why the fragment helper can find either by class.
        click(login, R.id.tv_register);
        View form = fragment(login, RegisterFragment.class).requireView();
        click(login, R.id.ll_agree_content);
        type(form, R.id.edit_text_account, phone);
        form.findViewById(R.id.tv_get_verify_code).performClick();
        waitForToast(login.getString(R.string.send_code_success));
        type(form, R.id.edit_text_verify_code, cloud.lastCode(phone));
        type(form, R.id.edit_text_password, "pw4");
        click(login, R.id.tv_btn);

        String success = login.getString(R.string.register_success);
        // Registration success appears in DialogUtil's dialog rather than a toast, so the wait
        // reads the dialog's content text.
        waitUntil(() -> DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing()
                && success.equals(((TextView) DialogUtil.mDialog.findViewById(R.id.tv_content)).getText().toString()));
        // The server holds the password as the app sent it, which is Constants.md5 of the typed
        // text.
        assertEquals(Constants.md5("pw4"), cloud.users.stream().filter(u -> phone.equals(u.phone))
                .findFirst().get().password);
        // btn1 confirms the dialog; idling lets the switch back to the login form run, which also
        // fills in the registered phone.
        DialogUtil.mDialog.findViewById(R.id.btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(fragment(login, LoginFragment.class).isHidden());
        assertTrue(fragment(login, RegisterFragment.class).isHidden());
        assertEquals(phone, text(fragment(login, LoginFragment.class).requireView(), R.id.edit_text_account));
    }

    @Test
    public void j5ResetPasswordFromLoginThenLogInWithIt() throws Exception {
        String phone = "13900000405";
        cloud.addUser(phone, "old5", "Five");
        LoginActivity login = start(LoginActivity.class);
        View form = fragment(login, LoginFragment.class).requireView();
        clickSpan(form.findViewById(R.id.tv_login_type), login.getString(R.string.password));
        type(form, R.id.edit_text_account, phone);
        // The account typed on the login form is handed to ResetPasswordActivity, which shows it
        // in its own account field.
        form.findViewById(R.id.tv_forget_password).performClick();

        ResetPasswordActivity reset = startNext(ResetPasswordActivity.class);
        View resetForm = reset.getWindow().getDecorView();
        assertEquals(phone, text(resetForm, R.id.edit_text_account));
        click(reset, R.id.tv_get_verify_code);
        waitForToast(reset.getString(R.string.send_code_success));
        type(resetForm, R.id.edit_text_verify_code, cloud.lastCode(phone));
        type(resetForm, R.id.edit_text_password, "new5");
        type(resetForm, R.id.edit_text_confirm_password, "new5");
        click(reset, R.id.tv_btn);
        waitForToast(reset.getString(R.string.change_password_success));
        assertTrue(reset.isFinishing());
        // The code's countdown ends with the screen.
        waitUntil(reset::isDestroyed);
        // waitUntil destroys finishing screens as the system would, so by now onDestroy has run;
        // the field is private, hence reflection.
        Field countdown = ResetPasswordActivity.class.getDeclaredField("sendCodeTimer");
        countdown.setAccessible(true);
        assertNull(countdown.get(reset));

        // The login screen is still open, in password mode from the earlier span click and with
        // the account filled, so only the agreement and the new password are entered.
        click(login, R.id.ll_agree_content);
        type(form, R.id.edit_text_password, "new5");
        click(login, R.id.tv_btn);
        waitForToast(login.getString(R.string.login_success));
        assertEquals(phone, UserController.getUserData().getPhone());
    }

    @Test
    public void j6AgreementAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = start(LoginActivity.class);
        // Each link opens BaseWebViewActivity; each pass checks that the title equals the clicked
        // word and which page the web view loaded.
        for (int title : new int[]{R.string.service_agreement, R.string.privacy_policy}) {
            clickSpan(login.findViewById(R.id.tv_agree_content), login.getString(title));
            BaseWebViewActivity web = startNext(BaseWebViewActivity.class);
            assertEquals(login.getString(title), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("https://cloud.example/files/privacy_policy.html",
                    shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    /**
     * Searches the activity's support fragments, hidden or shown, and returns the first one of the
     * class. If there is none, it throws AssertionError so the test fails with the class name.
     */
    private static <T extends Fragment> T fragment(LoginActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Writes into the inner EditText of the custom view, where the screens read their input.
     */
    private static void type(View root, int id, String text) {
        ((MultiFunctionEditText) root.findViewById(id)).getInputBoxEd().setText(text);
    }

    private static String text(View root, int id) {
        return ((MultiFunctionEditText) root.findViewById(id)).getText();
    }

    /** Clicks the ClickableSpan laid over the given word of a TextView's text. */
    private static void clickSpan(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // The span is looked up at the first occurrence of the word, and the first ClickableSpan
        // found there is clicked. Idling then runs whatever the click posted, such as starting an
        // activity.
        int at = text.toString().indexOf(word);
        text.getSpans(at, at + word.length(), ClickableSpan.class)[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
