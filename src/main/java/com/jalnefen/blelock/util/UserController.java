/*
 * Caches the logged-in UserData in a static field backed by a JSON string in shared preferences.
 * getUserData loads it lazily, save writes both, and logout clears both by storing an empty
 * string, so later reads return null.
 */
package com.jalnefen.blelock.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.blelock.bean.UserData;

public class UserController {
    private static UserData userData;

    public static UserData getUserData() {
        if (userData == null) {
            String json = SharePreferenceUtil.getString(SMCSpKeys.USER_DATA);
            // Empty stored JSON, before any save or after logout, returns null without caching, so
            // each call reads the preference again.
            if (TextUtils.isEmpty(json)) return null;

            try {
                userData = new Gson().fromJson(json, UserData.class);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                userData = null;
            }
        }
        return userData;
    }

    public static void save(UserData userData) {
        String json =  new Gson().toJson(userData);

        SharePreferenceUtil.putString(SMCSpKeys.USER_DATA, json);
        UserController.userData = userData;
    }

    public static void logout(){
        userData = null;
        SharePreferenceUtil.putString(SMCSpKeys.USER_DATA, "");
    }
}
