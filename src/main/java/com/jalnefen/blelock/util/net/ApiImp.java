/*
 * Builds request beans from loose arguments and sends them through the device API.
 * RetrofitClient.schedulersTransformer() sets the threads the call runs on, and results go to the
 * caller's SimpleSubscriber. Each call gets the API from RetrofitFactory, which reads the
 * logged-in user's token at that moment, so requests carry whatever login headers are current.
 */
package com.jalnefen.blelock.util.net;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

public class ApiImp {
    /**
     * deviceId becomes the bean's id, which tells the SAVE_DEVICE endpoint which device to update.
     * deviceName is stored in the nxpDeviceName field and deviceVersion in softwareVersion.
     */
    public static void saveDeviceInfo(Activity activity, String deviceId, String deviceName,
                                      String deviceInfo, String deviceVersion,
                                      SimpleSubscriber<DeviceDetail> simpleSubscriber) {
        DeviceDetail deviceDetail = new DeviceDetail();
        deviceDetail.setId(deviceId);
        deviceDetail.setNxpDeviceName(deviceName);
        deviceDetail.setDeviceInfo(deviceInfo);
        deviceDetail.setSoftwareVersion(deviceVersion);

        RetrofitFactory.getDeviceApi(activity).saveDevice(deviceDetail)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(simpleSubscriber);

    }

    /**
     * Sends one inner-user record to SAVE_DEVICE_INNER_USER. userType and inneruserNo identify the
     * user slot on the lock.
     */
    public static void changeDeviceInnerUser(Activity activity, String deviceKeyId, String userType, String inneruserNo,
                                             String nickName, String id, int isDelete,
                                             SimpleSubscriber<DeviceInnerUserData> simpleSubscriber) {
        DeviceInnerUserData innerUserData = new DeviceInnerUserData();
        //deviceKeyId
        innerUserData.setDeviceKeyid(deviceKeyId);
        innerUserData.setUserType(userType);

        innerUserData.setInneruserNo(inneruserNo);
        innerUserData.setNickName(nickName);

        // isDelete goes to the server as a plain int flag with no check here, so the caller must
        // pass a value the server accepts.
        innerUserData.setDelete(isDelete);

        // only an existing user carries an id; without it the server creates a new one
        if (!TextUtils.isEmpty(id)) {
            innerUserData.setId(id);
        }

        // The Retrofit Observable is cold: no request goes out until subscribe runs, and every
        // subscribe sends a new request.
        RetrofitFactory.getDeviceApi(activity).saveDeviceInnerUser(innerUserData)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(simpleSubscriber);
    }
}
