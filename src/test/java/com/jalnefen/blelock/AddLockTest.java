/*
 * Drives adding a BLE lock and opening it, using the cloud server and a LockStandIn that
 * AppTest.startLock puts in range with Bluetooth on. addFromMainScreen signs in, taps the device
 * tab's add button and starts WakeUpDeviceActivity, which scans and connects. Each later screen is
 * taken with waitForNext, because every BLE step completes later. Results are checked on both
 * sides: the lock's admin password and open records, and the cloud's locks and bindings via
 * bindingOf. The last two tests drive Bluetooth's enable request and BLEUtil's scan time limit
 * directly through Robolectric's shadows.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.base_util.widget.view.WeuiToastLoadingView;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.lock.InputDevicePasswordActivity;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.SetAdminPasswordActivity;
import com.jalnefen.blelock.page.activity.lock.WakeUpDeviceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import lock.LockStandIn;

/** J15-J17: adding a lock from the main screen, setting its first admin password, opening it. */
public class AddLockTest extends AppTest {
    private static final String ROOT_KEY = "0b30557a9fc4e90e33587da2c7ec1136";

    /**
     * Unlike AccountTest's helper, this one calls MultiFunctionEditText.setText on a view found in
     * the activity.
     */
    private static void type(Activity activity, int id, String text) {
        ((MultiFunctionEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The device list lives in the first fragment MainActivity holds.
     */
    private static RecyclerView deviceList(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
    }

    /** Signs the user in and taps the device tab's add button; the wake-up screen scans and connects. */
    private MainActivity addFromMainScreen(CloudServer.User user) {
        signIn(user);
        MainActivity main = start(MainActivity.class);
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_add_device).performClick();
        startNext(WakeUpDeviceActivity.class);
        return main;
    }

    /**
     * Returns the first binding whose userKeyid is the user's id, or null when the user has none;
     * the null case is how a refused password is shown to bind nothing.
     */
    private static CloudServer.Binding bindingOf(CloudServer.User user) {
        for (CloudServer.Binding binding : cloud.bindings) {
            if (binding.userKeyid.equals(user.id)) return binding;
        }
        return null;
    }

    @Test
    public void j15AddAKnownLockChecksTheAdminPasswordAndBindsIt() {
        CloudServer.User me = cloud.addUser("13800015001", "pass1234", "Ann");
        LockStandIn lock = startLock("A1500001", ROOT_KEY);
        lock.setAdminPassword("135790");
        // The lock is in the cloud before adding, so the app asks for its existing admin password
        // instead of having one set.
        CloudServer.Lock known = cloud.addLock(lock.getDid(), LockStandIn.CID, ROOT_KEY, "", "V1.0.0", "SN15");
        MainActivity main = addFromMainScreen(me);

        InputDevicePasswordActivity input = waitForNext(InputDevicePasswordActivity.class);
        // A wrong password gives the password_error toast and leaves the user unbound.
        type(input, R.id.edit_text_password, "975310");
        click(input, R.id.tv_submit);
        waitForToast(input.getString(R.string.password_error));
        assertNull(bindingOf(me));

        type(input, R.id.edit_text_password, "135790");
        click(input, R.id.tv_submit);
        // Checking the password over BLE and binding in the cloud take time, so the lock page is
        // waited for.
        LockMainActivity lockMain = waitForNext(LockMainActivity.class);
        assertEquals(known.id, bindingOf(me).deviceKeyid);
        // The name shown is the did with a prefix: A1500001 appears as NXPA1500001, both here and
        // in the main list row.
        assertEquals("NXPA1500001", ((TextView) lockMain.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = deviceList(main);
        // The main list fills once the new binding is fetched, so the test polls until exactly one
        // row shows.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("NXPA1500001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void j16NewLockGetsItsFirstAdminPasswordIsAddedToTheCloudAndBound() {
        CloudServer.User me = cloud.addUser("13800016001", "pass1234", "Ann");
        // This lock is neither in the cloud nor given an admin password, so the app first asks to
        // set one.
        LockStandIn lock = startLock("A1600001", "8899aabbccddeeff0011223344556677");
        addFromMainScreen(me);

        SetAdminPasswordActivity set = waitForNext(SetAdminPasswordActivity.class);
        // Mismatched entries are refused at once with a toast, and nothing reaches the lock.
        type(set, R.id.edit_text_input_text_1, "2468");
        type(set, R.id.edit_text_input_text_2, "2469");
        click(set, R.id.tv_submit);
        assertEquals(set.getString(R.string.two_new_password_different), ShadowToast.getTextOfLatestToast());
        assertNull(lock.getAdminPassword());
        type(set, R.id.edit_text_input_text_2, "2468");
        click(set, R.id.tv_submit);

        InputDevicePasswordActivity input = waitForNext(InputDevicePasswordActivity.class);
        // The lock already holds the new password when the input screen appears. Entering it then
        // adds the lock to the cloud with the lock's root key and binds it to the user.
        assertEquals("2468", lock.getAdminPassword());
        type(input, R.id.edit_text_password, "2468");
        click(input, R.id.tv_submit);
        waitForNext(LockMainActivity.class);
        CloudServer.Lock added = cloud.locks.stream().filter(l -> l.did.equals("A1600001")).findFirst().get();
        assertEquals(lock.getRootKeyHex(), added.rootKey);
        assertEquals(added.id, bindingOf(me).deviceKeyid);
    }

    @Test
    public void j17OpenTheBoundLockWithItsAdminPassword() {
        LockStandIn lock = startLock("A1700001", ROOT_KEY);
        lock.setAdminPassword("8642");
        // openBoundLock binds the lock and opens its page; the connection is made on the first
        // tap.
        LockMainActivity screen = openBoundLock(cloud.addUser("13800017001", "pass1234", "Ann"), lock);
        TextView hint = screen.findViewById(R.id.tv_hint);
        ImageView icon = screen.findViewById(R.id.iv_unlock);

        enterAdminPassword(screen, R.id.iv_unlock, "8642");
        waitUntil(() -> screen.getString(R.string.unlock_success).equals(hint.getText().toString()));
        // getCreatedFromResId tells which mipmap the icon was last set from.
        assertEquals(R.mipmap.icon_unlock_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, lock.getOpenCount());
        byte[] record = lock.getOpenRecords().get(lock.getOpenRecords().size() - 1);
        assertEquals(5, record[0]);

        idle(5000);
        enterAdminPassword(screen, R.id.iv_unlock, "1111");
        // The wrong password is refused, and the icon switches to the failure image.
        waitUntil(() -> screen.getString(R.string.unlock_fail).equals(hint.getText().toString()));
        assertEquals(R.mipmap.icon_unlock_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The open count stays at 1 and the lock stays connected after the refusal.
        assertEquals(1, lock.getOpenCount());
        assertTrue(lock.isConnected());
    }

    @Test
    public void j16FirstAdminPasswordFromTheLocksPageKeepsTheSetMessage() {
        // No admin password is set on this lock, so tapping unlock on its page leads to
        // SetAdminPasswordActivity.
        LockStandIn lock = startLock("A1600002", ROOT_KEY);
        LockMainActivity screen = openBoundLock(cloud.addUser("13800016002", "pass1234", "Ann"), lock);
        click(screen, R.id.iv_unlock);
        SetAdminPasswordActivity set = waitForNext(SetAdminPasswordActivity.class);
        type(set, R.id.edit_text_input_text_1, "2468");
        type(set, R.id.edit_text_input_text_2, "2468");
        click(set, R.id.tv_submit);
        waitUntil(set::isDestroyed);
        assertEquals("2468", lock.getAdminPassword());
        // After the set screen closes, the lock page shows DialogUtil's loading dialog.
        assertTrue(DialogUtil.mLoadingDialog != null && DialogUtil.mLoadingDialog.isShowing());
        // The message text is the third child of WeuiToastLoadingView.
        WeuiToastLoadingView message = DialogUtil.mLoadingDialog.findViewById(R.id.loadingview);
        assertEquals(screen.getString(R.string.after_set_device_admin_password), ((TextView) message.getChildAt(2)).getText().toString());
    }

    @Test
    public void bluetoothRequestAcceptedScansWithTheTimeLimitAndDeclinedEndsTheOpen() {
        // Adding with Bluetooth off and no lock in range: accepted, the scan ends after its limit.
        allowScans();
        signIn(cloud.addUser("13800015002", "pass1234", "Ann"));
        // No lock was started, so nothing is in range; the add button still leads to the wake-up
        // screen.
        start(MainActivity.class).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_add_device).performClick();
        WakeUpDeviceActivity wake = startNext(WakeUpDeviceActivity.class);
        // With Bluetooth off the screen asks to enable it through a for-result start. The test
        // switches the adapter on and returns RESULT_OK, as the system would.
        Intent request = shadowOf(wake).getNextStartedActivityForResult().intent;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(wake).receiveResult(request, Activity.RESULT_OK, null);
        // Sixteen seconds of looper time outlast the scan's limit, which ends with the
        // scan_over_time toast.
        idle(16000);
        assertEquals(wake.getString(R.string.scan_over_time), ShadowToast.getTextOfLatestToast());

        // A lock's page: declined, the unlock ends and the next tap asks again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LockMainActivity screen = openBoundLock(cloud.addUser("13800017002", "pass1234", "Ann"), new LockStandIn("A1700002", ROOT_KEY));
        click(screen, R.id.iv_unlock);
        // Declining puts the hint back to click_to_unlock. A second tap starts another enable
        // request, checked by the next for-result start.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.click_to_unlock), ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString());
        click(screen, R.id.iv_unlock);
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void scanningAgainWhileAScanRunsLeavesTheNextScanItsOwnLimit() {
        allowScans();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        BLEUtil.OnScanResultListener none = device -> { };
        // Asked again 5 s into a 15 s scan, then cancelled and started anew: the new scan runs on past 15 s.
        BLEUtil.scanLeDevice(none, 15);
        idle(5000);
        // This second request comes while the first scan runs; the cancel and restart that follow
        // give the scan a fresh start.
        BLEUtil.scanLeDevice(none, 15);
        BLEUtil.cancelScan(false);
        BLEUtil.scanLeDevice(none, 15);
        // This brings the looper to 17 s after the first start, past the first scan's 15 s but
        // within the new scan's own 15 s. A registered callback shows the new scan is still
        // running.
        idle(12000);
        assertFalse(scanner.getScanCallbacks().isEmpty());
        // Stops the scan so it does not run on into later tests through BLEUtil's static calls.
        BLEUtil.cancelScan(false);
    }
}
