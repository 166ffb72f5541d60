/*
 * Opens every activity the app's manifest declares and checks that each one stays open with some
 * content view. First it signs a user in to the simulated cloud, with a bound lock, a shared key
 * and an inner user. It then builds the DeviceData, KeyData and BleDeviceData that the lock
 * screens take through their intents, and starts a BLE session. Comparing the manifest with the
 * map below makes any newly declared activity without an intent here fail the test. Failures are
 * gathered across all screens and reported together at the end.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.page.activity.BaseWebViewActivity;
import com.jalnefen.blelock.page.activity.LoginActivity;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.ResetPasswordActivity;
import com.jalnefen.blelock.page.activity.UserInfoActivity;
import com.jalnefen.blelock.page.activity.lock.InputDevicePasswordActivity;
import com.jalnefen.blelock.page.activity.lock.LockAboutActivity;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.LockMoreActivity;
import com.jalnefen.blelock.page.activity.lock.LockSettingActivity;
import com.jalnefen.blelock.page.activity.lock.LockVersionActivity;
import com.jalnefen.blelock.page.activity.lock.OpenRecordActivity;
import com.jalnefen.blelock.page.activity.lock.SetAdminPasswordActivity;
import com.jalnefen.blelock.page.activity.lock.WakeUpDeviceActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyCreateActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyDetailActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyDetailForLockActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyListActivity;
import com.jalnefen.blelock.page.activity.lock.key.KeyShareHistoryActivity;
import com.jalnefen.blelock.page.activity.lock.manage.CardManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.FingerprintManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.PasswordManageActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.BaseNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.CardAdmissionActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.CardNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.FingerprintAdmissionActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.FingerprintNamedActivity;
import com.jalnefen.blelock.page.activity.lock.manage.add.PasswordAdmissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cloud.CloudServer;

/** Every activity the manifest declares opens from its own intent with its views and resources. */
public class ScreensTest extends AppTest {

    @Test
    public void everyDeclaredScreenOpensFromItsIntent() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Collects one line per failing screen, so one broken screen does not hide the others.
        List<String> failed = new ArrayList<>();
        opens(LoginActivity.class, new Intent(c, LoginActivity.class), failed);   // before sign-in, or it hands over to main

        CloudServer.User user = cloud.addUser("13900002311", "pw", "Screens");
        // The friend serves only as the other party of the shared key below.
        CloudServer.User friend = cloud.addUser("13900002312", "pw", "Friend");
        CloudServer.Lock lock = cloud.addLock("0000b023", "0201", "0b30557a9fc4e90e33587da2c7ec1136",
                "0001020100000001040c050302010201" + "0a0a0a00000000010000030303", "V1.0.0", "SN0000b023");
        CloudServer.Binding binding = cloud.bind(user, lock);
        // The key is valid from one minute before now (60000 ms) to one hour after (3600000 ms),
        // so it is current while the screens open.
        CloudServer.Key key = cloud.addKey(lock, user, friend, "123456", "Door", "1",
                System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
        cloud.addInnerUser(lock, "1", "1", "Admin");
        // Signing in comes after LoginActivity has opened, so every screen below runs as this
        // user.
        signIn(user);

        Gson gson = new Gson();
        // DeviceData is assembled by hand from the binding, user and lock ids, and it is what most
        // lock screens receive through their intents.
        DeviceData device = new DeviceData();
        device.setId(binding.id);
        device.setUserKeyid(user.id);
        device.setDeviceKeyid(lock.id);
        // A Gson round trip copies the cloud lock's fields into DeviceInfo by matching JSON names,
        // leaving unmatched fields at their defaults; KeyData is made the same way from the cloud
        // key.
        device.setDeviceVO(gson.fromJson(gson.toJson(lock), DeviceData.DeviceInfo.class));
        KeyData keyData = gson.fromJson(gson.toJson(key), KeyData.class);
        // Pairs the lock's name, cid and did with a Bluetooth device at a fixed address, for the
        // screens whose intents take a BleDeviceData.
        BleDeviceData ble = new BleDeviceData(lock.deviceName, lock.cid, lock.did,
                new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:B0:23")));

        // The lock screens are reached through a keyed session, and some send a command as they open.
        new BLEModel(ble).getSessionKey(new int[16], BLEModel.hexToBytes("fe012e2d0a0b0c0d"), true);

        // A LinkedHashMap keeps the listed order, so screens open, and failures are reported, in
        // this order.
        Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
        // Screens that take no extras get a plain intent for their class.
        screens.put(MainActivity.class, new Intent(c, MainActivity.class));
        screens.put(ResetPasswordActivity.class, ResetPasswordActivity.initIntent(c, user.phone));
        screens.put(UserInfoActivity.class, new Intent(c, UserInfoActivity.class));
        screens.put(BaseWebViewActivity.class, BaseWebViewActivity.initIntent(c, "https://cloud.example/files/privacy_policy.html", "Privacy"));
        screens.put(WakeUpDeviceActivity.class, WakeUpDeviceActivity.initIntent(c, 0));
        screens.put(InputDevicePasswordActivity.class, InputDevicePasswordActivity.initIntent(c, 0, device, ble));
        screens.put(SetAdminPasswordActivity.class, SetAdminPasswordActivity.initIntent(c, 0, device, ble));
        screens.put(LockMainActivity.class, LockMainActivity.initIntent(c, device));
        screens.put(LockSettingActivity.class, LockSettingActivity.initIntent(c, device, ble));
        screens.put(LockMoreActivity.class, LockMoreActivity.initIntent(c, device, ble));
        screens.put(LockAboutActivity.class, LockAboutActivity.initIntent(c, device));
        screens.put(LockVersionActivity.class, new Intent(c, LockVersionActivity.class));
        screens.put(OpenRecordActivity.class, OpenRecordActivity.initIntent(c, device));
        screens.put(KeyListActivity.class, KeyListActivity.initIntent(c, device));
        screens.put(KeyCreateActivity.class, KeyCreateActivity.initIntent(c, device));
        screens.put(KeyShareHistoryActivity.class, new Intent(c, KeyShareHistoryActivity.class));
        screens.put(KeyDetailActivity.class, KeyDetailActivity.initIntent(c, keyData));
        screens.put(KeyDetailForLockActivity.class, KeyDetailForLockActivity.initIntent(c, keyData));
        screens.put(PasswordManageActivity.class, PasswordManageActivity.initIntent(c, device));
        screens.put(CardManageActivity.class, CardManageActivity.initIntent(c, device));
        screens.put(FingerprintManageActivity.class, FingerprintManageActivity.initIntent(c, device));
        screens.put(PasswordAdmissionActivity.class, PasswordAdmissionActivity.initIntent(c, device, false, -1));
        screens.put(CardAdmissionActivity.class, CardAdmissionActivity.initIntent(c, device, false, -1));
        screens.put(FingerprintAdmissionActivity.class, FingerprintAdmissionActivity.initIntent(c, device, false, -1));
        // BaseNamedActivity gets its extras set directly under the keys idByDevice and deviceData.
        screens.put(BaseNamedActivity.class, new Intent(c, BaseNamedActivity.class)
                .putExtra("idByDevice", 1).putExtra("deviceData", device));
        screens.put(CardNamedActivity.class, CardNamedActivity.initIntent(c, 1, device));
        screens.put(FingerprintNamedActivity.class, FingerprintNamedActivity.initIntent(c, 1, device));

        // Names of all activities in the package's manifest, in a sorted set so that the
        // comparison below ignores order.
        TreeSet<String> declared = new TreeSet<>();
        for (ActivityInfo info : c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        TreeSet<String> covered = new TreeSet<>();
        covered.add(LoginActivity.class.getName());
        for (Class<? extends Activity> cls : screens.keySet()) covered.add(cls.getName());
        // Equal sets mean each declared activity is opened here and nothing opened here is
        // undeclared; LoginActivity is added by hand because it was opened before the map was
        // built.
        assertEquals(declared, covered);

        for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
            opens(screen.getKey(), screen.getValue(), failed);
        }
        // The joined failure lines become the assertion message, one screen per line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    private <T extends Activity> void opens(Class<T> cls, Intent intent, List<String> failed) {
        try {
            T activity = start(cls, intent);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A screen that finishes itself while starting, or leaves android.R.id.content empty,
            // counts as not staying open.
            if (activity.isFinishing() || content.getChildCount() == 0) failed.add(cls.getSimpleName() + " did not stay open");
        } catch (RuntimeException e) {
            failed.add(cls.getSimpleName() + ": " + e);
        }
    }
}
