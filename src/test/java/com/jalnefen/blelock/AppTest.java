package com.jalnefen.blelock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import lock.LockStandIn;

/**
 * Runs the app under Robolectric against the cloud replacement, which starts once per JVM because
 * Urls.HOST reads blelock.host once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudServer cloud;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startCloud() throws IOException {
        if (cloud == null) {
            cloud = new CloudServer().start();
            System.setProperty("blelock.host", cloud.getBaseUrl());
        }
        cloud.refused.clear();
        UserController.logout();
        // DialogUtil keeps its last dialogs in static fields; an earlier test's must not be closed here.
        DialogUtil.mDialog = null;
        DialogUtil.mLoadingDialog = null;
    }

    @After
    public void destroyActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already finished and destroyed by the screen itself.
            }
        }
    }

    /** Switches Bluetooth on, grants what the scan asks for and puts a lock in range. */
    protected LockStandIn startLock(String did, String rootKeyHex) {
        waitOutConnectGuard();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        allowScans();
        LockStandIn lock = new LockStandIn(did, rootKeyHex);
        lock.start();
        return lock;
    }

    /** Gives the phone BLE and grants what the scan asks for. */
    protected static void allowScans() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Binds the lock in range to the user in the cloud, signs the user in and opens the lock's
     * LockMainActivity from the main screen's list; the screen connects on its first operation.
     */
    protected LockMainActivity openBoundLock(CloudServer.User user, LockStandIn lock) {
        cloud.bind(user, cloud.addLock(lock.getDid(), LockStandIn.CID, lock.getRootKeyHex(), lock.getConfigHex(),
                "V1.0.0", "SN" + lock.getDid()));
        signIn(user);
        RecyclerView list = start(MainActivity.class).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.rv_list);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        return startNext(LockMainActivity.class);
    }

    /**
     * Taps the view (unlock, settings, records) and, once the lock is found, keyed and the app asks
     * for it, enters the admin password.
     */
    protected void enterAdminPassword(Activity screen, int id, String password) {
        Dialog before = DialogUtil.mDialog;
        click(screen, id);
        waitUntil(() -> DialogUtil.mDialog != before && DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing());
        ((MultiFunctionEditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText(password);
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app asks for an activity of the given class (BLE steps take time), then starts it. */
    protected <T extends Activity> T waitForNext(Class<T> cls) {
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return startNext(cls);
    }

    /** BLETool drops a connect-success that comes within 500 ms of real time of the last one. */
    protected static void waitOutConnectGuard() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the cloud user as the signed-in user, as login does. */
    protected void signIn(CloudServer.User user) {
        UserController.save(new Gson().fromJson(new Gson().toJson(user), UserData.class));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity the app asked for last, checking that it is of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return start(cls, intent);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; network
     * replies arrive on other threads. Screens that finished are destroyed, as the system does.
     */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle(20);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (ActivityController<?> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
