package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.base_util.widget.view.WeuiToastLoadingView;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.lock.InputDevicePasswordActivity;
import com.jalnefen.blelock.page.activity.lock.LockAboutActivity;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.LockMoreActivity;
import com.jalnefen.blelock.page.activity.lock.LockSettingActivity;
import com.jalnefen.blelock.page.activity.lock.LockVersionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.CloudServer;
import lock.LockStandIn;

/** J18-J23: the lock's settings screens, reached from LockMainActivity's settings row. */
public class LockSettingsTest extends AppTest {
    private static final String ROOT_KEY = "0b30557a9fc4e90e33587da2c7ec1136";
    private static final String ADMIN = "123456";

    /**
     * Set by lock(did); the tests read its config bytes, stored users, connection and version to
     * see what the app sent.
     */
    private LockStandIn lock;
    private CloudServer.User user;
    /**
     * The lock screen that openSettings came through; tests return to it to reopen settings or to
     * watch it finish.
     */
    private LockMainActivity lockMain;

    /** A lock in range with an admin password, known to the cloud once the settings are opened. */
    private void lock(String did) {
        lock = startLock(did, ROOT_KEY);
        lock.setAdminPassword(ADMIN);
    }

    /** Binds the lock to a new user and opens its settings with the admin password. */
    private LockSettingActivity openSettings() {
        // The phone is 1380 plus the did without its first letter, so B1800001 gives 13801800001
        // and each test's did yields its own eleven-digit account.
        user = cloud.addUser("1380" + lock.getDid().substring(1), "pass1234", "Ann");
        lockMain = openBoundLock(user, lock);
        enterAdminPassword(lockMain, R.id.rl_lock_set, ADMIN);
        LockSettingActivity settings = waitForNext(LockSettingActivity.class);
        // Waiting until the volume row reads middle, the volume of the lock's starting config,
        // ensures the screen has parsed the config before any row is touched.
        waitUntil(() -> text(settings, R.id.tv_volume).equals(settings.getString(R.string.volume_middle)));
        return settings;
    }

    private LockSettingActivity openSettings(String did) {
        lock(did);
        return openSettings();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row and picks the item with that label from the action sheet it opens. */
    private static void pick(Activity activity, int rowId, String label) {
        click(activity, rowId);
        // Searches the newest dialog depth-first for the first ListView. Items are compared with
        // equals against the label, so the adapter must hold the label strings themselves; the
        // position is passed as the id too.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no item matched; it names the label, so a changed string resource
        // shows up in the failure.
        throw new AssertionError("no item " + label);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Pre-order search: the view itself first, then each child subtree in order, returning
        // null when nothing matches.
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView deviceList(MainActivity main) {
        // Fragment 0 of MainActivity is the tab with the user's own locks.
        return main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
    }

    /** The MainActivity openBoundLock started, still alive under the lock screens. */
    private static MainActivity mainScreen() {
        // Only activities that the lifecycle monitor lists as resumed are searched, and the first
        // MainActivity among them is returned.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) return (MainActivity) activity;
        }
        throw new AssertionError("no main screen");
    }

    @Test
    public void j18VolumeLockModeAndLanguageReachTheLockAndShowOnTheNextConfigRead() {
        lock("B1800001");
        // A card and a fingerprint besides the password offer the mixed lock modes.
        lock.getCards().put(3, "card-1");
        lock.getFingerprints().put(3, "finger-1");
        LockSettingActivity settings = openSettings();
        pick(settings, R.id.rl_volume, settings.getString(R.string.volume_low));
        pick(settings, R.id.rl_lock_mode, settings.getString(R.string.lock_mode_fingerprint_card));
        pick(settings, R.id.rl_language, settings.getString(R.string.language_english));
        // Config byte 1 holds the lock mode, byte 2 the volume and byte 3 the language, as in the
        // frame DeviceDataTest parses. Waiting on all three checks that each pick reached the lock
        // before the screen is left.
        waitUntil(() -> lock.getConfig()[2] == 1 && lock.getConfig()[1] == 3 && lock.getConfig()[3] == 1);

        // Back to the lock screen and in again (the link stays up): the rows follow the lock's next 0x23.
        settings.finish();
        click(lockMain, R.id.rl_lock_set);
        LockSettingActivity again = waitForNext(LockSettingActivity.class);
        // Waiting for volume_low, rather than just for the screen, proves the rows are refilled
        // from the lock's new reply and not left at the old middle value.
        waitUntil(() -> text(again, R.id.tv_volume).equals(again.getString(R.string.volume_low)));
        assertEquals(again.getString(R.string.lock_mode_fingerprint_card), text(again, R.id.tv_lock_mode));
        assertEquals(again.getString(R.string.language_english), text(again, R.id.tv_language));
    }

    @Test
    public void j19RenameShowsOnTheScreensAndInTheCloudListAndRefusesOverLongNames() {
        LockSettingActivity settings = openSettings("B1900001");
        click(settings, R.id.iv_device_name_logo);
        // The rename dialog is the one DialogUtil keeps in mDialog; btn2 confirms it.
        MultiFunctionEditText name = DialogUtil.mDialog.findViewById(R.id.edit_content);
        name.setText("Front door");
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitForToast(settings.getString(R.string.set_success));
        assertEquals("Front door", text(settings, R.id.tv_device_name));
        assertEquals("Front door", text(lockMain, R.id.tv_name));
        // A newly started MainActivity loads its list again, so the new name there shows the cloud
        // record changed, not just the open screens.
        MainActivity fresh = start(MainActivity.class);
        waitUntil(() -> deviceList(fresh).getChildCount() == 1);
        assertEquals("Front door", ((TextView) deviceList(fresh).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        click(settings, R.id.iv_device_name_logo);
        ((MultiFunctionEditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText("Fourteen chars");
        // Fourteen chars is 14 characters, one over the 13 allowed, so confirm is disabled and the
        // tip names the limit.
        assertFalse(DialogUtil.mDialog.findViewById(R.id.btn2).isEnabled());
        TextView tips = DialogUtil.mDialog.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(settings.getString(R.string.name_over_length, "13"), tips.getText().toString());
        DialogUtil.mDialog.findViewById(R.id.btn1).performClick();
    }

    @Test
    public void j20EachMoreSettingReachesTheLock() {
        LockSettingActivity settings = openSettings("B2000001");
        click(settings, R.id.rl_more);
        LockMoreActivity more = startNext(LockMoreActivity.class);
        // {control, label to pick (null: a toggle), cfg byte, value the lock should hold}
        Object[][] controls = {
                {R.id.iv_btn_imaginary_number, null, 4, 2},
                {R.id.iv_btn_explosion_proof_warning, null, 25, 1},
                {R.id.tv_btn_close_time, "7s", 11, 7},
                {R.id.tv_btn_auto_close, more.getString(R.string.auto_close_type_delay_10s), 12, 3},
                {R.id.tv_btn_open_direction, more.getString(R.string.open_direction_right), 13, 2},
                {R.id.tv_btn_motor_torque, more.getString(R.string.motor_torque_high), 14, 3},
                {R.id.tv_btn_tongue_flip_oblique_time, "950ms", 15, 18}};
        // Each control is worked and then awaited on its config byte before the next one, so a
        // write that is lost or sent to the wrong byte fails at that control.
        for (Object[] control : controls) {
            if (control[1] == null) {
                click(more, (Integer) control[0]);
            } else {
                pick(more, (Integer) control[0], (String) control[1]);
            }
            waitUntil(() -> lock.getConfig()[(Integer) control[2]] == (Integer) control[3]);
        }
        // A second click on the virtual password toggle turns it back off: byte 4 goes from 2 to
        // 1, the value the DeviceDataTest frames use for off.
        click(more, R.id.iv_btn_imaginary_number);
        waitUntil(() -> lock.getConfig()[4] == 1);
    }

    @Test
    public void j21FactoryResetWithTheAdminPasswordResetsLockAndCloud() {
        LockSettingActivity settings = openSettings("B2100001");
        // Taken before the reset, so the list can be checked on the same MainActivity once the
        // binding is gone.
        MainActivity main = mainScreen();
        assertEquals(1, deviceList(main).getChildCount());
        click(settings, R.id.rl_more);
        LockMoreActivity more = startNext(LockMoreActivity.class);
        click(more, R.id.tv_factory_reset);
        // Confirming the reset prompt leads to a screen that asks for the admin password again.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        InputDevicePasswordActivity input = startNext(InputDevicePasswordActivity.class);

        ((MultiFunctionEditText) input.findViewById(R.id.edit_text_password)).setText("654321");
        // A wrong password must end in the reset_data_fail toast and leave the lock's admin
        // password unchanged.
        click(input, R.id.tv_submit);
        waitForToast(input.getString(R.string.reset_data_fail));
        assertEquals(ADMIN, lock.getAdminPassword());

        ((MultiFunctionEditText) input.findViewById(R.id.edit_text_password)).setText(ADMIN);
        click(input, R.id.tv_submit);
        // With the right password, the lock screen finishes and the main screen's list empties;
        // the lock's passwords, the user's cloud binding and the lock's connection must all be
        // gone too.
        waitUntil(() -> lockMain.isFinishing() && deviceList(main).getChildCount() == 0);
        assertTrue(lock.getPasswords().isEmpty());
        assertTrue(cloud.bindings.stream().noneMatch(b -> b.userKeyid.equals(user.id)));
        assertFalse(lock.isConnected());
    }

    @Test
    public void j22AboutShowsTheCloudsVersionAndSerialNumber() {
        LockSettingActivity settings = openSettings("B2200001");
        click(settings, R.id.rl_about);
        LockAboutActivity about = startNext(LockAboutActivity.class);
        assertEquals("V1.0.0", text(about, R.id.tv_soft_ware_version));
        // The expected serial is SN followed by the lock's did.
        assertEquals("SNB2200001", text(about, R.id.tv_factory_serial_number));
    }

    @Test
    public void j23FirmwareUpdateToTheNewestVersion() throws InterruptedException {
        LockSettingActivity settings = openSettings("B2300001");
        click(settings, R.id.rl_version);
        LockVersionActivity version = startNext(LockVersionActivity.class);
        TextView update = version.findViewById(R.id.tv_update);
        // Waiting for the update button to be enabled lets the version rows below be read with
        // their fetched values.
        waitUntil(update::isEnabled);
        assertEquals(version.getString(R.string.current_version, "V1.0.0"), text(version, R.id.tv_current_version));
        assertEquals(version.getString(R.string.newest_version, "V1.0.1"), text(version, R.id.tv_newest_version));

        update.performClick();
        // One main-looper task at a time, so that the percentage after each packet can be seen.
        List<String> shown = new ArrayList<>(Collections.singletonList(text(version, R.id.tv_progress)));
        // The whole transfer has twenty seconds. The loop ends only when the lock reports V1.0.1
        // and no main-looper work is left, so the last percentage is recorded.
        long end = System.currentTimeMillis() + 20000;
        while (!"V1.0.1".equals(lock.getSoftwareVersion()) || !shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // Nothing is queued yet, so sleeping lets other threads post the next packet's
                // result instead of spinning.
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Only changes are recorded. With 1000 bytes sent in 232-byte packets, the steps are
            // 232, 464, 696, 928 and 1000 bytes, shown as 23, 46, 69, 92 and 100 percent: 69.6 and
            // 92.8 are cut, not rounded.
            if (!shown.get(shown.size() - 1).equals(text(version, R.id.tv_progress))) {
                shown.add(text(version, R.id.tv_progress));
            }
        }
        // 1000 bytes in packets of 232.
        assertEquals(Arrays.asList("0%", "23%", "46%", "69%", "92%", "100%"), shown);
        assertEquals(100, ((ProgressBar) version.findViewById(R.id.progress_bar)).getProgress());
        // The result text is the third child of the loading view in DialogUtil.mLoadingDialog.
        WeuiToastLoadingView result = DialogUtil.mLoadingDialog.findViewById(R.id.loadingview);
        assertEquals(version.getString(R.string.update_success), ((TextView) result.getChildAt(2)).getText().toString());
        assertEquals("V1.0.1", lock.getSoftwareVersion());
        assertEquals(version.getString(R.string.current_version, "V1.0.1"), text(version, R.id.tv_current_version));
    }

    @Test
    public void j23NewestVersionIsFoundNumberByNumber() {
        // V1.0.10 must win over V1.0.9. Compared as strings, V1.0.9 would be larger, so the newest
        // version is right only when each number is compared as a number.
        List<CloudServer.Firmware> added = Arrays.asList(cloud.addFirmware("M1", "H1", "V1.0.9", 1, new byte[10]),
                cloud.addFirmware("M1", "H1", "V1.0.10", 1, new byte[10]));
        try {
            LockSettingActivity settings = openSettings("B2300002");
            click(settings, R.id.rl_version);
            LockVersionActivity version = startNext(LockVersionActivity.class);
            waitUntil(version.findViewById(R.id.tv_update)::isEnabled);
            assertEquals(version.getString(R.string.newest_version, "V1.0.10"), text(version, R.id.tv_newest_version));
        } finally {
            // Runs even when the test fails, removing the two added firmwares so the cloud's list
            // is as it was before.
            cloud.firmwares.removeAll(added);
        }
    }
}
