/*
 * Drives the owner's and the receiver's temporary-key screens against CloudServer, which holds
 * users, locks, keys and open history, and LockStandIn, which answers over BLE. Each test adds its
 * own users and a lock with ROOT_KEY and admin password 123456, then opens screens through
 * AppTest, waiting on asynchronous replies before starting each next activity. Assertions check
 * both what the screens show and what the cloud recorded. share and returnResult hand the
 * admin-password screen's result back by hand, since the started activity's result is not
 * delivered to its caller here.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.lock.InputDevicePasswordActivity;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyCreateActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyDetailActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyDetailForLockActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyListActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyShareHistoryActivity;
import com.jalnefen.blelock.util.net.Urls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cloud.CloudServer;
import lock.LockCrypto;
import lock.LockStandIn;

/** J32-J35: a lock's temporary keys, from the owner's lock screen and from the receiver's main screen. */
public class TempKeyTest extends AppTest {
    /**
     * Every lock in these tests, and its cloud record, uses this one root key.
     */
    private static final String ROOT_KEY = "5d2e8a41c07f93b6e1540a9d3c6b28f7";
    /**
     * The long literal keeps the arithmetic in long; DAY is 86,400,000 ms.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    /** Signs the owner in with the lock bound and opens its key list from LockMainActivity. */
    private KeyListActivity openKeyList(CloudServer.User owner, LockStandIn lock) {
        // openBoundLock binds the lock, signs the owner in and opens its screen; startNext then
        // fails unless the share-key row asked for KeyListActivity.
        LockMainActivity lockMain = openBoundLock(owner, lock);
        click(lockMain, R.id.rl_share_key);
        return startNext(KeyListActivity.class);
    }

    /**
     * Linear search of the cloud's locks by did; null when the lock has not been added, so callers
     * must run after openBoundLock or addLock.
     */
    private static CloudServer.Lock cloudLock(LockStandIn lock) {
        for (CloudServer.Lock l : cloud.locks) {
            if (l.did.equals(lock.getDid())) return l;
        }
        return null;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in screen order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if the view is not a MultiFunctionEditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((MultiFunctionEditText) activity.findViewById(id)).setText(text);
    }

    /** Hands the finished screen's result to the screen that asked for it. */
    private static void returnResult(Activity caller, Activity callee) {
        // The callee must already be finishing; its own intent, result code and result intent are
        // then passed into the caller's result callback.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Submits the key form and answers the admin-password screen it asks through. */
    private void share(KeyCreateActivity create, String adminPassword) {
        // Submitting the form opens InputDevicePasswordActivity; its result goes back to the
        // create screen so that screen can go on with the submit.
        click(create, R.id.tv_submit);
        InputDevicePasswordActivity input = startNext(InputDevicePasswordActivity.class);
        type(input, R.id.edit_text_password, adminPassword);
        click(input, R.id.tv_submit);
        returnResult(create, input);
    }

    @Test
    public void j32ALocksSharedKeysAreListedByName() {
        CloudServer.User owner = cloud.addUser("13800032001", "pass1234", "Ann");
        CloudServer.User friend = cloud.addUser("13800032002", "pass1234", "Bob");
        LockStandIn lock = startLock("A3200001", ROOT_KEY);
        lock.setAdminPassword("123456");
        // A second lock, never bound, carries a key for the same pair of users; it must stay off
        // this lock's list.
        CloudServer.Lock other = cloud.addLock("A3200002", LockStandIn.CID, ROOT_KEY, "", "V1.0.0", "SN32");
        long now = System.currentTimeMillis();
        cloud.addKey(other, owner, friend, "123456", "Other door", "1", now, now + DAY);
        LockMainActivity lockMain = openBoundLock(owner, lock);
        // These keys are added after openBoundLock because cloudLock only finds the record that
        // call created.
        cloud.addKey(cloudLock(lock), owner, friend, "123456", "Cleaner", "0", now, now + DAY);
        cloud.addKey(cloudLock(lock), owner, friend, "123456", "Nanny", "1", now, now + DAY);

        click(lockMain, R.id.rl_share_key);
        KeyListActivity keyList = startNext(KeyListActivity.class);
        RecyclerView list = keyList.findViewById(R.id.rv_list);
        // Waiting for two rows lets the list load; they appear in the order the keys were added.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Cleaner", "Nanny"), names(list));
    }

    @Test
    public void j33CreateAndShareAKeyThenPickTheReceiverFromHistoryAndRefuseAnUnknownOne() {
        CloudServer.User owner = cloud.addUser("13800033001", "pass1234", "Ann");
        CloudServer.User friend = cloud.addUser("13800033002", "pass1234", "Bob");
        LockStandIn lock = startLock("A3300001", ROOT_KEY);
        lock.setAdminPassword("123456");
        KeyListActivity keyList = openKeyList(owner, lock);
        // The title bar's right action opens the create form.
        click(keyList, R.id.tv_right);
        KeyCreateActivity create = startNext(KeyCreateActivity.class);
        type(create, R.id.tv_name, "Cleaner");
        type(create, R.id.tv_receiver_user, friend.phone);
        // The end is two days ahead; picking a date opens the time picker, so the looper is idled
        // after each confirm to run its callback.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 2);
        click(create, R.id.iv_end_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // end keeps today's seconds and milliseconds, which is why the check below compares whole
        // minutes: both values divided by 60000 must match.
        end.set(Calendar.HOUR_OF_DAY, 18);
        end.set(Calendar.MINUTE, 30);
        // Taken just before the share, so the key's start time must lie within one minute of it.
        long start = System.currentTimeMillis();
        share(create, "123456");

        waitForToast(create.getString(R.string.share_success));
        // The newest key is the last in the list.
        CloudServer.Key key = cloud.keys.get(cloud.keys.size() - 1);
        assertEquals(friend.id, key.userKeyid);
        assertEquals("Cleaner", key.passwordNickname);
        assertEquals("Ann", key.fromUsername);
        assertEquals(KeyData.USER_KEY_ONCE_TIME, key.passwordType);
        assertEquals(end.getTimeInMillis() / 60000, key.endTime / 60000);
        assertTrue(Math.abs(key.startTime - start) < 60000);
        CloudServer.TempPassword token = cloud.tempPasswords.get(cloud.tempPasswords.size() - 1);
        assertEquals(key.password, token.token);
        // The stored token command must equal this exact hex string.
        assertEquals("1c06010203040506", LockCrypto.hex(token.command));
        assertEquals(KeyData.USER_KEY_ONCE_TIME, token.openType);
        assertEquals(key.endTime, token.effectiveTimeEnd);
        RecyclerView list = keyList.findViewById(R.id.rv_list);
        // The list refreshes after the share and must hold just the new key.
        waitUntil(() -> names(list).equals(Collections.singletonList("Cleaner")));

        click(keyList, R.id.tv_right);
        KeyCreateActivity again = startNext(KeyCreateActivity.class);
        // The receiver history lists the one account shared with so far; tapping it finishes the
        // history screen and its result fills the receiver field.
        click(again, R.id.iv_receiver_user);
        KeyShareHistoryActivity history = startNext(KeyShareHistoryActivity.class);
        RecyclerView accounts = history.findViewById(R.id.rv_share_user_list);
        waitUntil(() -> accounts.getChildCount() == 1);
        accounts.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        waitUntil(history::isFinishing);
        returnResult(again, history);
        assertEquals(friend.phone, ((MultiFunctionEditText) again.findViewById(R.id.tv_receiver_user)).getText().toString());

        type(again, R.id.tv_name, "Guest");
        // This phone number belongs to no cloud user.
        type(again, R.id.tv_receiver_user, "13800033999");
        int keys = cloud.keys.size();
        share(again, "123456");
        String refused = String.format(again.getString(R.string.share_user_null), "13800033999");
        // The refusal is a dialog, not a toast, whose text names the unknown number; no key may be
        // added.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && refused.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));
        assertEquals(keys, cloud.keys.size());
    }

    @Test
    public void j34AKeysValidityIsShownAndRevokingItDropsIt() {
        CloudServer.User owner = cloud.addUser("13800034001", "pass1234", "Ann");
        CloudServer.User friend = cloud.addUser("13800034002", "pass1234", "Bob");
        LockStandIn lock = startLock("A3400001", ROOT_KEY);
        lock.setAdminPassword("123456");
        // The key began an hour ago and runs a day, so it is valid now.
        long start = System.currentTimeMillis() - HOUR;
        LockMainActivity lockMain = openBoundLock(owner, lock);
        CloudServer.Key key = cloud.addKey(cloudLock(lock), owner, friend, "123456", "Nanny", KeyData.USER_KEY_ONCE_TIME, start, start + DAY);
        click(lockMain, R.id.rl_share_key);
        KeyListActivity keyList = startNext(KeyListActivity.class);
        RecyclerView list = keyList.findViewById(R.id.rv_list);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        KeyDetailForLockActivity detail = startNext(KeyDetailForLockActivity.class);

        assertEquals("Nanny", text(detail, R.id.tv_title));
        // The detail screen shows start and end in this pattern joined by " ~ ".
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        assertEquals(format.format(new Date(start)) + " ~ " + format.format(new Date(start + DAY)), text(detail, R.id.tv_effective_date));
        // The use count text arrives later than the title and dates, so it is waited for.
        waitUntil(() -> detail.getString(R.string.disposable).equals(text(detail, R.id.tv_effective_times)));

        // Delete asks for confirmation in DialogUtil's dialog; btn2 confirms it.
        click(detail, R.id.tv_right);
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitForToast(detail.getString(R.string.delete_success));
        assertEquals(1, key.isDeleted);
        // The deleted key must also vanish from the list still open behind the detail screen.
        waitUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void j35AReceivedKeyOpensTheLockOnceAndItsOpeningIsSaved() {
        CloudServer.User owner = cloud.addUser("13800035001", "pass1234", "Ann");
        CloudServer.User friend = cloud.addUser("13800035002", "pass1234", "Bob");
        LockStandIn lock = startLock("A3500001", ROOT_KEY);
        lock.setAdminPassword("123456");
        // The lock is in the cloud but bound to no one; the friend reaches it only through
        // received keys.
        CloudServer.Lock door = cloud.addLock(lock.getDid(), LockStandIn.CID, ROOT_KEY, lock.getConfigHex(), "V1.0.0", "SN35");
        long now = System.currentTimeMillis();
        // A one-time key valid now, and a many-time key that ended a day ago and is marked used.
        CloudServer.Key once = cloud.addKey(door, owner, friend, "123456", "Front door", KeyData.USER_KEY_ONCE_TIME, now - HOUR, now + DAY);
        cloud.addKey(door, owner, friend, "123456", "Last week", KeyData.USER_KEY_MANY_TIME, now - 2 * DAY, now - DAY).isUse = "1";
        signIn(friend);
        MainActivity main = start(MainActivity.class);
        // The second fragment of the main screen holds the received keys.
        RecyclerView keys = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_list);
        waitUntil(() -> keys.getChildCount() == 2);
        // Signing in brings up a notice naming the owner and the valid key; it must be dismissed
        // before tapping rows.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.get_new_device_hint), "Ann", "Front door"),
                ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        notice.findViewById(R.id.tv_btn).performClick();

        keys.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        KeyDetailActivity detail = startNext(KeyDetailActivity.class);
        waitUntil(() -> detail.getString(R.string.unlock_disposable).equals(text(detail, R.id.tv_status)));
        click(detail, R.id.iv_unlock);
        waitUntil(() -> detail.getString(R.string.open_lock_success).equals(text(detail, R.id.tv_hint)));
        assertEquals(1, lock.getOpenCount());
        // The opening is saved to the cloud under this key with the receiver's nickname.
        waitUntil(() -> cloud.openHistory.stream().anyMatch(h -> once.id.equals(h.passwordKeyid) && "Bob".equals(h.nickName)));

        // After one opening, the same one-time key reads as overdue and tapping unlock only shows
        // a toast.
        keys.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        KeyDetailActivity again = startNext(KeyDetailActivity.class);
        waitUntil(() -> again.getString(R.string.key_overdue).equals(text(again, R.id.tv_status)));
        click(again, R.id.iv_unlock);
        assertEquals(again.getString(R.string.key_overdue), ShadowToast.getTextOfLatestToast());

        keys.getChildAt(1).findViewById(R.id.cl_parent).performClick();
        KeyDetailActivity old = startNext(KeyDetailActivity.class);
        click(old, R.id.iv_unlock);
        assertEquals(old.getString(R.string.key_overdue), ShadowToast.getTextOfLatestToast());
        // Still one opening: neither refused tap reached the lock.
        assertEquals(1, lock.getOpenCount());
    }

    @Test
    public void j35AOneTimeKeyStaysUsedWhenTheCloudCannotSaveItsOpening() {
        CloudServer.User owner = cloud.addUser("13800035003", "pass1234", "Ann");
        CloudServer.User friend = cloud.addUser("13800035004", "pass1234", "Bob");
        LockStandIn lock = startLock("A3500002", ROOT_KEY);
        lock.setAdminPassword("123456");
        CloudServer.Lock door = cloud.addLock(lock.getDid(), LockStandIn.CID, ROOT_KEY, lock.getConfigHex(), "V1.0.0", "SN35");
        long now = System.currentTimeMillis();
        // A JSON round trip turns the cloud key into the app's KeyData, so the detail screen can
        // be started directly.
        KeyData once = new Gson().fromJson(new Gson().toJson(cloud.addKey(door, owner, friend, "123456", "Front door",
                KeyData.USER_KEY_ONCE_TIME, now - HOUR, now + DAY)), KeyData.class);
        signIn(friend);
        // The cloud refuses the save-open-history call, so the opening is never recorded there.
        cloud.refused.add(Urls.SAVE_KEY_OPEN_HISTORY);
        KeyDetailActivity detail = start(KeyDetailActivity.class, KeyDetailActivity.initIntent(RuntimeEnvironment.getApplication(), once));
        waitUntil(() -> detail.getString(R.string.unlock_disposable).equals(text(detail, R.id.tv_status)));
        click(detail, R.id.iv_unlock);
        waitUntil(() -> detail.getString(R.string.open_lock_success).equals(text(detail, R.id.tv_hint)));
        detail.finish();

        // Started again from the same KeyData, the screen must still report the key overdue and
        // must not open the lock a second time.
        KeyDetailActivity again = start(KeyDetailActivity.class, KeyDetailActivity.initIntent(RuntimeEnvironment.getApplication(), once));
        waitUntil(() -> again.getString(R.string.key_overdue).equals(text(again, R.id.tv_status)));
        click(again, R.id.iv_unlock);
        assertEquals(1, lock.getOpenCount());
    }
}
