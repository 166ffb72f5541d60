/*
 * Holds the server base address and the endpoint paths the app calls. The paths are relative:
 * Retrofit joins them to HOST, which RetrofitFactory passes to RetrofitClient. They are
 * compile-time constants, which lets them appear in the @GET/@POST annotations of UserApiInterface
 * and DeviceApiInterface.
 */
package com.jalnefen.blelock.util.net;

public class Urls {
    public static final String HOST_TEST = "http://203.0.113.10:9080";
    public static final String HOST_FORMAL = "https://cloud.vendor.example";
    /**
     * Uses the "blelock.host" system property if it is set, and HOST_FORMAL otherwise; for
     * example, setting the property to HOST_TEST's value sends every call to that address. The
     * value is read once, when the class initializes, so changing the property later has no
     * effect. Because it is not a compile-time constant, it is passed at runtime rather than used
     * in annotations.
     */
    public static final String HOST = System.getProperty("blelock.host", HOST_FORMAL);
    public static final String URL_PRIVACY_POLICY = "https://cloud.vendor.example/files/privacy_policy.html";

    public static final String SEND_CODE_FOR_LOGIN = "/anon/sms/send_code_login.smcc";
    public static final String LOGIN_BY_VERIFY_CODE = "/anon/smc/user/checkUserLogin.smcc";
    /**
     * Shares its path with verify-code login. UserApiInterface tells the two apart only by sending
     * either "code" or "password" as a query parameter.
     */
    public static final String LOGIN_BY_PASSWORD = LOGIN_BY_VERIFY_CODE;
    public static final String SEND_CODE_FOR_REGISTER = "/anon/sms/send_code_register.smcc";
    public static final String REGISTER_BY_PHONE = "/anon/smc/user/registerUserByPhone.smcc";
    public static final String SAVE_USER_DATA = "/anon/smc/user/forapp/saveOrUpdateUser.smcc";

    public static final String USER_BIND_DEVICE = "/anon/blueuserdevice/add_userdevice_foradmin_third.smcc";
    public static final String ADD_DEVICE = "/anon/nxpdevice/add_device.smcc";
    public static final String GET_DEVICE_DETAIL_BY_DEVICE_ID = "/anon/nxpdevice/select_detail.smcc";
    public static final String GET_DEVICE_DETAIL_BY_DID_CID = "/anon/nxpdevice/forapp/select_detail_by_did_cid.smcc";
    /**
     * Returns the user's devices, found by userKeyid; it is the list endpoint for user-device
     * bindings.
     */
    public static final String GET_DEVICE_LIST = "/anon/blueuserdevice/forapp/get_UserDevice_list_includenxp.smcc";
    public static final String SAVE_DEVICE = "/anon/nxpdevice/forapp/save.smcc";//修改设备信息
    public static final String GET_DEVICE_INNER_USER_LIST = "/anon/nxpdeviceinneruser/get_device_inneruser_list.smcc";
    public static final String SAVE_DEVICE_INNER_USER = "/anon/nxpdeviceinneruser/save.smcc";//修改设备锁用户信息

    public static final String GET_KEY_LIST = "/anon/password/get_password_list.smcc";
    public static final String SAVE_KEY = "/anon/password/save.smcc";//修改临时密码信息

    public static final String GET_KEY_OPEN_HISTORY_LIST = "/anon/opehistory/get_opehistory_list.smcc";
    public static final String SAVE_KEY_OPEN_HISTORY = "/anon/opehistory/save.smcc";

    public static final String SEND_CODE_FOR_CHANGE_PASSWORD = "/anon/sms/send_code_update_password.smcc";
    public static final String CHANGE_PASSWORD = "/anon/smc/user/updatePassword.smcc";

    public static final String GET_OTA_LIST = "/anon/ota/get_Ota_list.smcc";

    public static final String ENCRYPT_PASSWORD = "/anon/temporaryPassword/temporary_password_encrypt.smcc";

    public static final String TIME_STAMP_VERIFY_AND_GET_SESSION_KEY = "/anon/nxpdevice/forapp/do_timestampverify_and_getsessionkey_mappinglist.smcc";
    public static final String TIME_STAMP_VERIFY_AND_GET_SESSION_KEY_AND_FOLLOW_RANDOM = "/anon/nxpdevice/forapp/do_timestampverify_and_getsessionkey_mappinglist_and_followrandom.smcc";
    public static final String INIT_DEVICE = "/anon/nxpdevice/forapp/do_init_device_operation.smcc";
    /**
     * Takes the id of the user-device binding, not the device id.
     */
    public static final String USER_UNBIND_DEVICE = "/anon/blueuserdevice/forapp/unbind_device.smcc";

    public static final String CREATE_KEY_AFTER_JUDGE_ACCOUNT = "/anon/password/saveJudgeAccount.smcc";

    /**
     * Uses the ".bls" suffix, unlike the ".smcc" paths above.
     */
    public static final String IS_PHONE_EXIST="/anon/wxuser/isPhoneExist.bls";


    /**
     * OkHttp media types for building a RequestBody by hand: JSON text, raw file bytes, or plain
     * text.
     */
    public static class MediaType {
        public final static okhttp3.MediaType JSON_TYPE = okhttp3.MediaType.parse("application/json; charset=utf-8");
        public final static okhttp3.MediaType FILE_TYPE = okhttp3.MediaType.parse("application/octet-stream");
        public final static okhttp3.MediaType TEXT_TYPE = okhttp3.MediaType.parse("text/plain");
    }
}
