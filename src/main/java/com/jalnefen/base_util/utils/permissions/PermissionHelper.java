/*
 * Runs a runtime-permission round trip for an Activity or a Fragment. Only permissions not yet
 * granted are requested, using the request code the callback interface supplies, and when none are
 * missing the success callback fires at once. The host must forward its permission result to
 * requestPermissionsResult. That method matches the code and reports success only if no result is
 * denied.
 */
package com.jalnefen.base_util.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

public class PermissionHelper {
    /**
     * Supplies the request code and receives the outcome; it is set once in the constructor and
     * used by both the request and the result paths.
     */
    private PermissionInterface mPermissionInterface;
    public PermissionHelper(PermissionInterface permissionInterface){
        this.mPermissionInterface=permissionInterface;
    }

    public void requestPermissions(Activity activity, String[] permissions) {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(activity, permissions);
        // getDeniedPermissions returns null when nothing is missing or below API 23, so a null
        // array and an empty one both count as already granted.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(activity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    public void requestPermissions(Fragment fragment, String[] permissions) {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(fragment.getActivity(), permissions);
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(fragment, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // A different code belongs to some other request; returning false tells the caller this
        // helper did not handle it and fired no callback.
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()){
            boolean isAllPermissionsGranted = true;
            // One denied entry is enough to report failure, e.g. results {GRANTED, DENIED} gives
            // requestPermissionsFail. An empty results array leaves the flag true, so it is
            // reported as success.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isAllPermissionsGranted = false;
                    break;
                }
            }
            if (isAllPermissionsGranted){
                mPermissionInterface.requestPermissionsSuccess();
            }else {
                mPermissionInterface.requestPermissionsFail();
            }
            return true;
        }else {
            return false;
        }
    }

    public interface PermissionInterface{
        /**
         * 返回request permission 的请求码
         */
        int getPermissionsRequestCode();

        /**
         * 请求权限失败时调用
         */
        void requestPermissionsFail();

        /**
         * 请求权限成功时调用
         */
        void requestPermissionsSuccess();
    }
}
