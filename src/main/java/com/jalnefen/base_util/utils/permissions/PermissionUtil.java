/*
 * Static wrappers around the runtime-permission APIs that act only on API 23 and newer. Below that
 * level requests are skipped and no permission is reported as denied, because getDeniedPermissions
 * returns null there.
 */
package com.jalnefen.base_util.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PermissionUtil {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        // Below API 23 nothing is requested, so no permission-result callback will follow this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Checks each permission in input order and collects those not granted. It returns null rather
     * than an empty array when all are granted, so callers must check for null. For example,
     * {CAMERA, RECORD_AUDIO} with only CAMERA granted yields {RECORD_AUDIO}.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissionList.add(permission);
                    }
                } else {
                    return null;
                }
            }

            if (deniedPermissionList.size() > 0) {
                return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            }
        }

        return null;
    }

}
