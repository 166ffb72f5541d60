/*
 * Static helpers for screen width, the app's photo folder, the app settings page and the soft
 * keyboard. Only getWindowWidth uses shared state, the context stored by init, so calling it
 * before init throws a NullPointerException. Every other method takes its Activity or Context per
 * call.
 */
package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;

public class DeviceTools {
    /**
     * The application context is stored rather than an activity, so no screen is kept alive by
     * this field.
     */
    private static Context appContext;

    /**
     * Called once by the application; getWindowWidth reads the screen through this context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 屏幕宽度 px
     */
    public static int getWindowWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The app's own pictures directory plus dirName, created when missing. Other apps (camera,
     * crop) reach files in it through the FileProvider.
     */
    public static String getPhotoDirectory(Context context, String dirName) {
        // getExternalFilesDir is storage private to the app and needs no storage permission to
        // write.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders. The path is returned whether or not
            // creation succeeded.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 跳转到应用详情设置页，返回时以 requestCode 回到 onActivityResult
     */
    public static void goToAppDetailSetting(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme tells Settings which app's details page to open.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 软键盘是否显示：可见区域底部比窗口底部高出窗口高度的五分之一以上时视为显示
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int screenHeight = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Integer division is used. Example: decor height 2000 and visible bottom 1300 give 700 >
        // 400, so true. A 120 px navigation bar gives 120 > 400, so false, which keeps small
        // system insets from counting as a keyboard.
        return screenHeight - rect.bottom > screenHeight / 5;
    }

    /**
     * 切换软键盘：显示时隐藏，隐藏时显示
     */
    public static void hideShowKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS means a keyboard that was forced open is not hidden by the toggle.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏这些输入框弹出的软键盘
     */
    public static void hideSoftKeyboard(Activity activity, List<View> views) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            // Each view's window token tells the input method which window to close the keyboard
            // for.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
