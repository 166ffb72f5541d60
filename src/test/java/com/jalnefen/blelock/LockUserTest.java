package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.LockSettingActivity;
import com.jalnefen.blelock.page.activity.lock.manage.CardManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.FingerprintManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.PasswordManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.BaseNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.CardAdmissionActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.CardNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.FingerprintAdmissionActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.FingerprintNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.PasswordAdmissionActivity;
import com.jalnefen.blelock.util.net.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import lock.LockStandIn;

/** J25-J31: the passwords, cards and fingerprints stored in the lock, from LockSettingActivity's rows. */
public class LockUserTest extends AppTest {
    private static final String ADMIN = "123456";

    /**
     * Set by lock(did); its slot maps hold what the lock stores and receive what the app writes.
     */
    private LockStandIn lock;
    private LockSettingActivity settings;

    /** A lock in range with the admin password in slot 0. */
    private void lock(String did) {
        lock = startLock(did, "0b30557a9fc4e90e33587da2c7ec1136");
        lock.setAdminPassword(ADMIN);
    }

    /** Binds the lock, names lock users in the cloud (userType, slot, name triples) and opens the lock's settings. */
    private void openSettings(String... names) {
        // The account is 1389 plus the did without its first letter, so D2500001 signs up
        // 13892500001.
        LockMainActivity lockMain = openBoundLock(cloud.addUser("1389" + lock.getDid().substring(1), "pass1234", "Ann"), lock);
        // The cloud lock record exists once openBoundLock has bound the lock; get() fails the test
        // if no record has this did.
        CloudServer.Lock cloudLock = cloud.locks.stream().filter(l -> l.did.equals(lock.getDid())).findFirst().get();
        // names is read in triples. userType 1, 2 and 3 are passwords, cards and fingerprints, as
        // the filters in j28, j30 and j31 show; a length that is not a multiple of three ends in
        // an index error.
        for (int i = 0; i < names.length; i += 3) {
            cloud.addInnerUser(cloudLock, names[i], names[i + 1], names[i + 2]);
        }
        enterAdminPassword(lockMain, R.id.rl_lock_set, ADMIN);
        settings = waitForNext(LockSettingActivity.class);
        // Waits for the volume row to read middle, a sign that the lock's config has reached the
        // settings screen.
        waitUntil(() -> settings.getString(R.string.volume_middle).equals(text(settings, R.id.tv_volume)));
    }

    /** Taps the settings row and waits until the screen lists that many lock users. */
    private <T extends Activity> T open(int rowId, Class<T> cls, int rows) {
        click(settings, rowId);
        T screen = startNext(cls);
        // The list is ready when it has the expected number of rows and the loading dialog field
        // is null again.
        waitUntil(() -> list(screen).getChildCount() == rows && DialogUtil.mLoadingDialog == null);
        return screen;
    }

    @Test
    public void j25ListsShowCloudNamesAndMarkManagers() {
        lock("D2500001");
        lock.getPasswords().put(5, "5555");
        lock.getCards().put(0, "card-0");
        lock.getCards().put(4, "card-4");
        lock.getFingerprints().put(1, "finger-1");
        lock.getFingerprints().put(3, "finger-3");
        // The slot 5 password is named Guest, the slot 0 card Boss card and the slot 1 fingerprint
        // Ann thumb. Slots without a cloud name show their type and slot number, as in Card4 and
        // Fingerprint3.
        openSettings("1", "5", "Guest", "2", "0", "Boss card", "3", "1", "Ann thumb");
        Activity screen = open(R.id.ll_btn_password_manage, PasswordManageActivity.class, 2);
        // Slot 0 holds the admin password, hence Password0 marked as manager. The card in slot 0
        // and the fingerprint in slot 1 are marked; those in slots 4 and 3 are not.
        assertEquals("[Password0 (manager), Guest]", rows(screen));
        screen.finish();
        screen = open(R.id.ll_btn_card_manage, CardManageActivity.class, 2);
        assertEquals("[Boss card (manager), Card4]", rows(screen));
        screen.finish();
        screen = open(R.id.ll_btn_fingerprint_manage, FingerprintManageActivity.class, 2);
        assertEquals("[Ann thumb (manager), Fingerprint3]", rows(screen));
    }

    @Test
    public void j26RenameSavesTheNameInTheCloudAndRefusesOverLongNames() {
        lock("D2600001");
        lock.getPasswords().put(4, "4444");
        openSettings("1", "4", "Guest");
        Activity screen = open(R.id.ll_btn_password_manage, PasswordManageActivity.class, 2);
        // Tapping a row opens the rename dialog held in DialogUtil.mDialog.
        row(screen, "Guest").performClick();
        MultiFunctionEditText name = DialogUtil.mDialog.findViewById(R.id.edit_content);
        // 14 characters, one past the limit, so confirm is disabled and the tip shows.
        name.setText("Fourteen chars");
        assertFalse(DialogUtil.mDialog.findViewById(R.id.btn2).isEnabled());
        assertEquals(View.VISIBLE, DialogUtil.mDialog.findViewById(R.id.tv_tips).getVisibility());

        name.setText("Grandma");
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitUntil(() -> "[Password0 (manager), Grandma]".equals(rows(screen)));
        assertEquals(1, cloud.innerUsers.stream().filter(u -> u.nickName.equals("Grandma") && u.inneruserNo.equals("4")).count());
    }

    @Test
    public void j27DeleteRemovesTheUserFromLockAndCloudButNotTheAdminPassword() {
        lock("D2700001");
        // Slots from 128 up, which a signed byte cannot hold.
        lock.getPasswords().put(200, "4444");
        lock.getCards().put(201, "card-201");
        lock.getFingerprints().put(202, "finger-202");
        openSettings("1", "200", "Temp");
        Activity screen = open(R.id.ll_btn_password_manage, PasswordManageActivity.class, 2);
        // The admin password's delete icon is refused with the password_cannot_delete toast.
        row(screen, "Password0").findViewById(R.id.iv_delete).performClick();
        assertEquals(screen.getString(R.string.password_cannot_delete), ShadowToast.getTextOfLatestToast());

        delete(screen, "Temp");
        waitUntil(() -> "[Password0 (manager)]".equals(rows(screen)));
        // Only slot 0 is left in the lock, so slot 200 was sent and removed even though it is
        // above 127.
        assertEquals("[0]", lock.getPasswords().keySet().toString());
        // The cloud keeps the deleted record and marks it isDelete 1.
        assertEquals(1, cloud.innerUsers.stream().filter(u -> u.nickName.equals("Temp") && u.isDelete == 1).count());

        screen.finish();
        // No card or fingerprint is in slot 0 here, so each list has one row, named by type and
        // slot.
        delete(open(R.id.ll_btn_card_manage, CardManageActivity.class, 1), "Card201");
        waitUntil(lock.getCards()::isEmpty);
        delete(open(R.id.ll_btn_fingerprint_manage, FingerprintManageActivity.class, 1), "Fingerprint202");
        waitUntil(lock.getFingerprints()::isEmpty);
    }

    @Test
    public void j28AddPasswordUserRefusesDifferentEntriesAndLengthsOutOfRange() {
        lock("D2800001");
        openSettings();
        Activity screen = open(R.id.ll_btn_password_manage, PasswordManageActivity.class, 1);
        // tv_right opens a sheet of user kinds; normal or manager is picked by its string
        // resource.
        click(screen, R.id.tv_right);
        pick(screen.getString(R.string.normal));
        PasswordAdmissionActivity add = startNext(PasswordAdmissionActivity.class);
        fill(add, "Nanny", "2468", "2469");
        // Checked right after the tap with no wait, so the mismatch is refused on the spot.
        assertEquals(add.getString(R.string.two_new_password_different), ShadowToast.getTextOfLatestToast());
        fill(add, "Nanny", "123", "123");
        // 123 has three digits, under the four to sixteen allowed.
        assertEquals(add.getString(R.string.password_range, "4", "16"), ShadowToast.getTextOfLatestToast());

        fill(add, "Nanny", "2468", "2468");
        // Success closes the add screen. The password goes to slot 3 with only slot 0 in use, and
        // the cloud gets a userType 1 record for that slot.
        waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2468", lock.getPasswords().get(3));
        assertEquals(1, cloud.innerUsers.stream()
                .filter(u -> u.userType.equals("1") && u.inneruserNo.equals("3") && u.nickName.equals("Nanny")).count());

        // A name the cloud turns down is reported as such.
        cloud.refused.add(Urls.SAVE_DEVICE_INNER_USER);
        click(screen, R.id.tv_right);
        pick(screen.getString(R.string.normal));
        fill(startNext(PasswordAdmissionActivity.class), "Cook", "1357", "1357");
        waitForToast(add.getString(R.string.change_inner_user_fail));
    }

    @Test
    public void j29ChangeManagerPassword() {
        lock("D2900001");
        openSettings();
        Activity screen = open(R.id.ll_btn_password_manage, PasswordManageActivity.class, 1);
        // The edit icon, the same one rows uses to mark managers, opens the admission screen in
        // change mode, titled password_change.
        row(screen, "Password0").findViewById(R.id.iv_edit).performClick();
        PasswordAdmissionActivity change = startNext(PasswordAdmissionActivity.class);
        assertEquals(change.getString(R.string.password_change), text(change, R.id.tv_title));
        // In change mode the first field takes the current admin password, then the new one twice.
        fill(change, ADMIN, "654321", "654321");
        waitForToast(change.getString(R.string.change_success));
        assertEquals("654321", lock.getAdminPassword());
    }

    @Test
    public void j30EnrolANormalCardAndNameIt() {
        lock("D3000001");
        lock.getCards().put(0, "card-0");
        // Every fingerprint slot a manager one: normal cards still have room (the card count is 10).
        lock.setConfig(18, 3);
        openSettings();
        Activity screen = open(R.id.ll_btn_card_manage, CardManageActivity.class, 1);
        click(screen, R.id.tv_right);
        pick(screen.getString(R.string.normal));
        CardAdmissionActivity enrol = startNext(CardAdmissionActivity.class);
        assertEquals(enrol.getString(R.string.please_put_card), text(enrol, R.id.tv_hint));
        // Waiting until the lock is enrolling keeps presentCard from running before the app has
        // started enrolment.
        waitUntil(lock::isEnrolling);
        lock.presentCard("card-77");
        CardNamedActivity named = waitForNext(CardNamedActivity.class);
        name(named, "Blue tag");
        assertEquals(enrol.getString(R.string.add_card_success), text(enrol, R.id.tv_hint));
        // The normal card lands in slot 3 beside the slot 0 card; its cloud record is written
        // later, hence the wait.
        assertEquals("card-77", lock.getCards().get(3));
        waitUntil(() -> cloud.innerUsers.stream()
                .anyMatch(u -> u.userType.equals("2") && u.inneruserNo.equals("3") && u.nickName.equals("Blue tag")));

        // A name the cloud turns down is reported as such.
        cloud.refused.add(Urls.SAVE_DEVICE_INNER_USER);
        // Reopening CardNamedActivity with the first one's intent names the same card again, this
        // time with the save refused.
        name(start(CardNamedActivity.class, named.getIntent()), "Red tag");
        waitForToast(enrol.getString(R.string.change_inner_user_fail));
    }

    @Test
    public void j31EnrolAManagerFingerprintStepByStepAndNameIt() {
        lock("D3100001");
        lock.getFingerprints().put(0, "finger-0");
        openSettings();
        Activity screen = open(R.id.ll_btn_fingerprint_manage, FingerprintManageActivity.class, 1);
        click(screen, R.id.tv_right);
        pick(screen.getString(R.string.manager));
        FingerprintAdmissionActivity enrol = startNext(FingerprintAdmissionActivity.class);
        ImageView status = enrol.findViewById(R.id.iv_status);
        waitUntil(lock::isEnrolling);
        // Each of the first two touches moves the status image one step and asks for the finger
        // again; the third ends enrolment and opens the naming screen.
        for (int step : new int[]{R.mipmap.icon_add_fingerprint_step_2, R.mipmap.icon_add_fingerprint_step_3}) {
            lock.presentFinger("finger-9");
            waitUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == step);
            assertEquals(enrol.getString(R.string.please_put_fingerprint_again), text(enrol, R.id.tv_hint));
        }
        lock.presentFinger("finger-9");
        name(waitForNext(FingerprintNamedActivity.class), "Ann index");
        assertEquals(R.mipmap.icon_add_fingerprint_step_4, shadowOf(status.getDrawable()).getCreatedFromResId());
        // The manager fingerprint takes slot 1, next to slot 0, and the cloud gets a userType 3
        // record for it.
        assertEquals("finger-9", lock.getFingerprints().get(1));
        waitUntil(() -> cloud.innerUsers.stream()
                .anyMatch(u -> u.userType.equals("3") && u.inneruserNo.equals("1") && u.nickName.equals("Ann index")));
    }

    /** Taps the row's delete icon and confirms. */
    private static void delete(Activity screen, String name) {
        row(screen, name).findViewById(R.id.iv_delete).performClick();
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
    }

    /** Names the new card or fingerprint and confirms. */
    private static void name(BaseNamedActivity named, String name) {
        ((MultiFunctionEditText) named.findViewById(R.id.tv_name)).setText(name);
        // Saving asks for confirmation in DialogUtil.mDialog, which btn2 gives.
        click(named, R.id.tv_save);
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
    }

    /** Fills the password screen's three fields and submits. */
    private static void fill(Activity screen, String first, String password, String confirm) {
        ((MultiFunctionEditText) screen.findViewById(R.id.tv_edit_text_1)).setText(first);
        ((MultiFunctionEditText) screen.findViewById(R.id.tv_edit_text_2)).setText(password);
        ((MultiFunctionEditText) screen.findViewById(R.id.tv_edit_text_3)).setText(confirm);
        // The first field is the user's name when adding and the current password when changing,
        // as j28 and j29 use it.
        click(screen, R.id.tv_submit);
    }

    /** Picks the item with that label from the action sheet just opened. */
    private static void pick(String label) {
        // Unlike LockSettingsTest's pick, no row is tapped here; the sheet must already be open,
        // and it is found depth-first in the newest dialog.
        ListView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (label.equals(sheet.getAdapter().getItem(i))) {
                sheet.performItemClick(sheet.getAdapter().getView(i, null, sheet), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static ListView find(View view) {
        // Returns the first ListView in pre-order, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rv_list);
    }

    /** The rows' names, managers (edit icon shown) marked. */
    private static String rows(Activity screen) {
        // Only laid-out children are read, and List.toString gives the form [a, b (manager)] that
        // the tests compare.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            View row = list(screen).getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText()
                    + (row.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE ? " (manager)" : ""));
        }
        return rows.toString();
    }

    private static View row(Activity screen, String name) {
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            View row = list(screen).getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        // The failure lists the current rows to show what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(screen));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
