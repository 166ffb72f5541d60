/*
 * Covers the main screen's two lists and the profile screen against the cloud replacement. Each
 * test adds users, locks, bindings or keys to the cloud, signs a user in, starts MainActivity, and
 * checks rows, dialogs, toasts and the cloud records the app changes. openProfile sets the main
 * field, which later checks read to see that changes reach the main screen's header. Native
 * graphics mode gives real pixels, which the avatar tests need to encode JPEGs and read back their
 * colours.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.page.activity.LoginActivity;
import com.jalnefen.blelock.page.activity.MainActivity;
import com.jalnefen.blelock.page.activity.ResetPasswordActivity;
import com.jalnefen.blelock.page.activity.UserInfoActivity;
import com.jalnefen.blelock.util.UserController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;

/** J7-J14 and J5 from the profile: MainActivity's two tabs and UserInfoActivity against the cloud replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000, used as the validity of shared keys.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Set by openProfile; j11, j12 and j13 check it after working the profile screen.
     */
    private MainActivity main;

    private CloudServer.Lock lock(String did, String nickName) {
        // Each test lock gets the same fixed fields, version V1.0.0 and serial SN plus its did;
        // the nickname is what the lists show.
        CloudServer.Lock lock = cloud.addLock(did, "0201", "00112233445566778899aabbccddeeff", "", "V1.0.0", "SN" + did);
        lock.nickName = nickName;
        return lock;
    }

    /** The names in the rows of tab 0 (my locks) or 1 (keys shared with me). */
    private static List<String> rows(MainActivity main, int tab) {
        // Fragments are taken by position, so tab 0 must be the first fragment in the manager and
        // tab 1 the second.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private UserInfoActivity openProfile(CloudServer.User user) {
        signIn(user);
        main = start(MainActivity.class);
        click(main, R.id.iv_avatar);
        return startNext(UserInfoActivity.class);
    }

    private static String jpegBase64(int width, int height, int color) {
        // Makes a solid-colour picture and returns it as a quality-100 JPEG in Base64, the form
        // the cloud keeps avatars in (headBasesf).
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** True once the view shows a loaded picture (not the placeholder) whose middle is mostly of that colour. */
    private static boolean shows(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        // Anything but a BitmapDrawable, such as a placeholder, counts as not loaded yet.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG is lossy, so each channel of the centre pixel may be off by up to 29: a centre of
        // (240, 15, 10) still counts as red.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 30 && Math.abs(Color.green(pixel) - Color.green(color)) < 30
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 30;
    }

    @Test
    public void j7MyLocksAreListedByNicknameOrEmptyHint() {
        CloudServer.User me = cloud.addUser("13800007001", "pass1234", "Ann");
        cloud.bind(me, lock("A7000001", "Front door"));
        cloud.bind(me, lock("A7000002", "Back door"));
        signIn(me);
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> rows(main, 0).size() == 2);
        // Rows follow the order the locks were bound in and show nicknames, not dids.
        assertEquals(Arrays.asList("Front door", "Back door"), rows(main, 0));

        signIn(cloud.addUser("13800007002", "pass1234", "Bea"));
        MainActivity empty = start(MainActivity.class);
        // A user with no locks gets the device_list_empty toast and an empty list.
        waitForToast(main.getString(R.string.device_list_empty));
        assertTrue(rows(empty, 0).isEmpty());
    }

    @Test
    public void j8SharedKeysHideUnusableAndAnnounceEachNewKeyOnce() {
        CloudServer.User friend = cloud.addUser("13800008001", "pass1234", "Bob");
        CloudServer.User me = cloud.addUser("13800008002", "pass1234", "Ann");
        CloudServer.Lock lock = lock("A8000001", "Bob's door");
        long now = System.currentTimeMillis();
        CloudServer.Key hidden = cloud.addKey(lock, friend, me, "123456", "Blocked", "1", now, now + DAY);
        // canUse 0 hides a key from the list. Garage is already marked used, so it is listed but
        // not announced.
        hidden.canUse = "0";
        cloud.addKey(lock, friend, me, "223344", "Garage", "1", now, now + DAY).isUse = "1";
        CloudServer.Key first = cloud.addKey(lock, friend, me, "334455", "Front", "1", now, now + DAY);
        CloudServer.Key second = cloud.addKey(lock, friend, me, "445566", "Cellar", "0", now, now + DAY);
        signIn(me);
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> rows(main, 1).size() == 3);
        // Three of the four keys are listed, in the order they were added, without Blocked.
        assertEquals(Arrays.asList("Garage", "Front", "Cellar"), rows(main, 1));

        // Front and Cellar are not yet used, so each gets one notice, in order; tapping the button
        // on one brings up the next.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.get_new_device_hint), "Bob", "Front"),
                ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        click(notice.findViewById(R.id.tv_btn));
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(notice, next);
        assertEquals(String.format(main.getString(R.string.get_new_device_hint), "Bob", "Cellar"),
                ((TextView) next.findViewById(R.id.tv_content)).getText().toString());
        click(next.findViewById(R.id.tv_btn));
        // After the last notice is closed, no further dialog is opened: the latest dialog is still
        // Cellar's, now hidden.
        assertFalse(next.isShowing());
        assertEquals(next, ShadowDialog.getLatestDialog());

        // Announced keys are marked used in the cloud; the hidden key is never touched, and its
        // isUse is still null.
        waitUntil(() -> "1".equals(first.isUse) && "1".equals(second.isUse));
        assertNull(hidden.isUse);
    }

    @Test
    public void j9UnbindALockByLongPress() {
        CloudServer.User me = cloud.addUser("13800009001", "pass1234", "Ann");
        cloud.bind(me, lock("A9000001", "Side door"));
        signIn(me);
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> rows(main, 0).size() == 1);

        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
        // A long press on the row asks to unbind, and btn2 confirms.
        list.getChildAt(0).performLongClick();
        click(DialogUtil.mDialog.findViewById(R.id.btn2));
        waitForToast(main.getString(R.string.device_list_empty));
        // Both toasts appear: the unbind result and the empty-list hint that follows.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.unbind_success)));
        assertTrue(rows(main, 0).isEmpty());
        for (CloudServer.Binding binding : cloud.bindings) {
            assertFalse(binding.userKeyid.equals(me.id));
        }
        assertFalse("loading spinner left up", DialogUtil.mLoadingDialog != null && DialogUtil.mLoadingDialog.isShowing());
    }

    @Test
    public void j10ProfileShowsNicknamePhoneAndAvatar() {
        CloudServer.User me = cloud.addUser("13800010001", "pass1234", "Ann");
        // A 60 by 60 red JPEG is set as the cloud avatar; the profile must decode it and show red.
        me.headBasesf = jpegBase64(60, 60, Color.RED);
        UserInfoActivity info = openProfile(me);
        assertEquals("Ann", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("13800010001", ((TextView) info.findViewById(R.id.tv_account)).getText().toString());
        waitUntil(() -> shows(info.findViewById(R.id.iv_avatar), Color.RED));
    }

    @Test
    public void j11ChangeNicknameRefusingEmptyOrUnchanged() {
        CloudServer.User me = cloud.addUser("13800011001", "pass1234", "Ann");
        UserInfoActivity info = openProfile(me);
        click(info, R.id.ll_nickname);
        Dialog dialog = DialogUtil.mDialog;
        MultiFunctionEditText edit = dialog.findViewById(R.id.edit_content);
        assertEquals("Ann", edit.getText());
        edit.setText("");
        click(dialog.findViewById(R.id.btn2));
        // Empty and unchanged names are each refused with their own toast, leaving the dialog open
        // for the next try.
        assertEquals(info.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("Ann");
        click(dialog.findViewById(R.id.btn2));
        assertEquals(info.getString(R.string.nickname_not_change), ShadowToast.getTextOfLatestToast());

        edit.setText("Annie");
        click(dialog.findViewById(R.id.btn2));
        TextView nickname = info.findViewById(R.id.tv_nickname);
        waitUntil(() -> "Annie".equals(nickname.getText().toString()));
        // A successful change reaches the cloud, the stored user data and the main screen's name,
        // while the stored token stays the one the cloud issued.
        assertEquals("Annie", me.nickName);
        assertEquals("Annie", UserController.getUserData().getNickName());
        assertEquals(me.corelinkToken, UserController.getUserData().getCorelinkToken());
        assertEquals("Annie", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Needs the JVM flag --add-opens=java.base/java.io=ALL-UNNAMED: the app's BitmapFactory.decodeFile (native graphics) closes a FileDescriptor. */
    @Test
    public void j12ChangeAvatarFromTheCameraThroughTheCrop() throws Exception {
        CloudServer.User me = cloud.addUser("13800012001", "pass1234", "Ann");
        UserInfoActivity info = openProfile(me);
        // Camera and storage permissions are granted up front, so the sheet's first item starts
        // the camera intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.ll_avatar);
        ListView sheet = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Item 0 of the sheet is taken, the camera.
        sheet.performItemClick(null, 0, 0);

        // The camera app writes its photo where the app asked.
        ShadowActivity screen = shadowOf(info);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ContentResolver resolver = info.getContentResolver();
        try (OutputStream out = resolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // An 800 by 600 green photo is written to the URI the app gave in EXTRA_OUTPUT, as a
            // camera app would.
            out.write(Base64.decode(jpegBase64(800, 600, Color.GREEN), Base64.DEFAULT));
        }
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The crop app reads that photo and writes a square of the size asked.
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must point at that photo, checked by its 800-pixel width.
        Bitmap photo = BitmapFactory.decodeStream(resolver.openInputStream(crop.intent.getData()));
        assertEquals(800, photo.getWidth());
        int size = crop.intent.getIntExtra("outputX", 0);
        // The centre square is cut at x = (800 - 600) / 2 = 100 and scaled to the outputX size the
        // app asked for.
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(photo, 100, 0, 600, 600), size, size, true);
        try (OutputStream out = resolver.openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A non-null result intent is passed, with the cropped image already at the crop request's
        // EXTRA_OUTPUT.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        waitUntil(() -> !me.headBasesf.isEmpty());
        byte[] sent = Base64.decode(me.headBasesf, Base64.DEFAULT);
        // The uploaded avatar must be the cropped square, with its width equal to the requested
        // outputX.
        assertEquals(size, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        waitUntil(() -> me.headBasesf.equals(UserController.getUserData().getHeadBasesf()));
        waitUntil(() -> shows(info.findViewById(R.id.iv_avatar), Color.GREEN) && shows(main.findViewById(R.id.iv_avatar), Color.GREEN));
    }

    @Test
    public void j13LogOutReturnsToLogin() {
        UserInfoActivity info = openProfile(cloud.addUser("13800013001", "pass1234", "Ann"));
        click(info, R.id.btn_logout);
        // Confirming logout clears the stored user, finishes both screens and opens LoginActivity.
        click(DialogUtil.mDialog.findViewById(R.id.btn2));
        assertNull(UserController.getUserData());
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertFalse(startNext(LoginActivity.class).isFinishing());
    }

    @Test
    public void j14ExpiredTokenSendsMainToLoginAndClosesOtherScreens() {
        CloudServer.User me = cloud.addUser("13800014001", "pass1234", "Ann");
        signIn(me);
        // Built with its own controller so the test can pause and resume MainActivity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            click(main, R.id.iv_avatar);
            UserInfoActivity info = startNext(UserInfoActivity.class);
            // Only the cloud's token is expired; the app still holds the old one until its next
            // request.
            cloud.expireToken(me.phone);
            // Main asks for its keys again when it comes back to the front.
            controller.pause().resume();
            waitUntil(main::isFinishing);
            // The expired-token reply closes every screen, not just main: the profile started
            // above finishes too, and login opens.
            assertEquals(main.getString(R.string.token_expiration_hint), ShadowToast.getTextOfLatestToast());
            assertNull(UserController.getUserData());
            assertTrue(info.isFinishing());
            assertFalse(startNext(LoginActivity.class).isFinishing());
        } finally {
            // Destroys the activity even on failure, so it does not stay alive into later tests.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void j5PasswordRowOpensResetPasswordWithTheAccount() {
        UserInfoActivity info = openProfile(cloud.addUser("13800005501", "pass1234", "Ann"));
        click(info, R.id.ll_password);
        ResetPasswordActivity reset = startNext(ResetPasswordActivity.class);
        // The reset screen opens with the profile's phone already in the account field.
        assertEquals("13800005501", ((MultiFunctionEditText) reset.findViewById(R.id.edit_text_account)).getText());
    }

    private static void click(View view) {
        // Idling the main looper after the click runs the work the click posted, so dialogs and
        // toasts are in place for the next assert.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView, or null when the view tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
