/*
 * Creates Retrofit service proxies for the user, device and base-device API interfaces, all aimed
 * at Urls.HOST. Each factory method builds a fresh header map from the user held by UserController
 * at call time. With no user or an empty token the map stays empty, so the request goes out
 * without login headers. This lets the same factories serve the anonymous login and register calls
 * and the logged-in calls.
 */
package com.jalnefen.blelock.util.net.retrofit;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.interfaces.BaseDeviceApiInterface;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.Urls;
import com.jalnefen.blelock.util.net.service.DeviceApiInterface;
import com.jalnefen.blelock.util.net.service.UserApiInterface;

import java.util.HashMap;

public class RetrofitFactory {
    /**
     * The token check runs on every call rather than once, so a proxy created after login carries
     * the new token. A proxy created earlier keeps whatever header map it was built with.
     */
    public static UserApiInterface getUserApi(Activity activity) {
        HashMap<String, String> header = new HashMap<>();
        UserData userData = UserController.getUserData();
        // corelinkToken and corelinkId are added together and only when the token is non-empty, so
        // the server never gets one without the other.
        if (userData != null && !TextUtils.isEmpty(userData.getCorelinkToken())) {
            header.put("corelinkToken", userData.getCorelinkToken());
            header.put("corelinkId", userData.getId());
        }
        return RetrofitClient.getInstance(activity, Urls.HOST, header).create(UserApiInterface.class);
    }

    public static DeviceApiInterface getDeviceApi(Activity activity) {
        HashMap<String, String> header = new HashMap<>();
        UserData userData = UserController.getUserData();
        if (userData != null && !TextUtils.isEmpty(userData.getCorelinkToken())) {
            header.put("corelinkToken", userData.getCorelinkToken());
            header.put("corelinkId", userData.getId());
        }
        return RetrofitClient.getInstance(activity, Urls.HOST, header).create(DeviceApiInterface.class);
    }

    /**
     * Applies the same header rule to the interface from the shared base library.
     */
    public static BaseDeviceApiInterface getBaseDeviceApi(Activity activity) {
        HashMap<String, String> header = new HashMap<>();
        UserData userData = UserController.getUserData();
        if (userData != null && !TextUtils.isEmpty(userData.getCorelinkToken())) {
            header.put("corelinkToken", userData.getCorelinkToken());
            header.put("corelinkId", userData.getId());
        }
        return RetrofitClient.getInstance(activity, Urls.HOST, header).create(BaseDeviceApiInterface.class);
    }

}
