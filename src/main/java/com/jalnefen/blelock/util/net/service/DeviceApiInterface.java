/*
 * Declares the device-side endpoints as Retrofit methods that return RxJava Observables, with
 * every path taken from Urls. Most responses wrap their payload in BaseResponse; download is the
 * exception and returns the raw body. GET methods send ids and filters as query parameters, while
 * POST methods send a bean as the request body. A method only builds the request: it is sent when
 * the Observable is subscribed, as ApiImp and other callers do through
 * RetrofitFactory.getDeviceApi.
 */
package com.jalnefen.blelock.util.net.service;

import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;
import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.DeviceInnerUserData;
import com.jalnefen.blelock.bean.KeyData;
import com.jalnefen.blelock.bean.OTAData;
import com.jalnefen.blelock.bean.net.AddDeviceData;
import com.jalnefen.blelock.bean.net.BindDeviceData;
import com.jalnefen.blelock.bean.net.DeviceDetail;
import com.jalnefen.blelock.bean.net.DeviceDetailByCidDid;
import com.jalnefen.blelock.bean.net.EncryptTemKeyData;
import com.jalnefen.blelock.bean.net.ListData;
import com.jalnefen.blelock.bean.net.SaveTempKey;
import com.jalnefen.blelock.bean.net.TempKeyOpenHistory;
import com.jalnefen.blelock.util.net.Urls;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DeviceApiInterface {
    @GET(Urls.GET_DEVICE_DETAIL_BY_DEVICE_ID)
    Observable<BaseResponse<DeviceDetail>> getDeviceDetailByDeviceId(@Query("id") String deviceId);

    /**
     * Looks up a device by the did/cid pair instead of by its record id.
     */
    @GET(Urls.GET_DEVICE_DETAIL_BY_DID_CID)
    Observable<BaseResponse<DeviceDetailByCidDid>> getDeviceDetailByDidCid(@Query("did") String did, @Query("cid") String cid);

    @POST(Urls.USER_BIND_DEVICE)
    Observable<BaseResponse<DeviceData>> userBindDevice(@Body BindDeviceData bindDeviceData);

    @GET(Urls.GET_DEVICE_LIST)
    Observable<BaseResponse<ListData<DeviceData>>> getDeviceListByUserId(@Query("userKeyid") String userId);

    @GET(Urls.GET_KEY_LIST)
    Observable<BaseResponse<ListData<KeyData>>> getKeyListByUserId(@Query("userKeyid") String userId);

    @GET(Urls.GET_KEY_LIST)
    Observable<BaseResponse<ListData<KeyData>>> getKeyListByDeviceId(@Query("deviceKeyid") String deviceId);

    /**
     * Both filters go in one request, so the list is narrowed to the given device and the given
     * userType.
     */
    @GET(Urls.GET_DEVICE_INNER_USER_LIST)
    Observable<BaseResponse<ListData<DeviceInnerUserData>>> getDeviceInnerUserList(@Query("deviceKeyid") String deviceId, @Query("userType") String userType);

    @POST(Urls.ADD_DEVICE)
    Observable<BaseResponse<DeviceDetail>> addDevice(@Body AddDeviceData addDeviceData);

    /**
     * Called by ApiImp.saveDeviceInfo. Only the fields set on the bean (id, name, info, software
     * version) carry new values.
     */
    @POST(Urls.SAVE_DEVICE)
    Observable<BaseResponse<DeviceDetail>> saveDevice(@Body DeviceDetail saveDevice);

    /**
     * Called by ApiImp.changeDeviceInnerUser, which decides whether the bean includes an id.
     */
    @POST(Urls.SAVE_DEVICE_INNER_USER)
    Observable<BaseResponse<DeviceInnerUserData>> saveDeviceInnerUser(@Body DeviceInnerUserData deviceInnerUserData);

    @POST(Urls.SAVE_KEY)
    Observable<BaseResponse<KeyData>> saveKey(@Body KeyData keyData);

    /**
     * Creates a temporary key from a SaveTempKey request, unlike saveKey, which takes a whole
     * KeyData.
     */
    @POST(Urls.CREATE_KEY_AFTER_JUDGE_ACCOUNT)
    Observable<BaseResponse<KeyData>> saveKeyAfterJudgeAccount(@Body SaveTempKey saveTempKey);

    @POST(Urls.SAVE_KEY_OPEN_HISTORY)
    Observable<BaseResponse<String>> saveTempKeyOpenHistory(@Body TempKeyOpenHistory tempKeyOpenHistory);

    @GET(Urls.GET_KEY_OPEN_HISTORY_LIST)
    Observable<BaseResponse<ListData<TempKeyOpenHistory>>> getTempKeyOpenHistoryList(@Query("passwordKeyid") String keyId);

    @POST(Urls.ENCRYPT_PASSWORD)
    Observable<BaseResponse<String>> encryptTempKey(@Body EncryptTemKeyData encryptTemKeyData);

    /**
     * Filters the firmware list by lock model, hardware version and customer code together.
     */
    @GET(Urls.GET_OTA_LIST)
    Observable<BaseResponse<ListData<OTAData>>> getOtaList(@Query("lockModel") String lockModel, @Query("hardwareVersion") String hardwareVersion,
                                                           @Query("customerCode") String customerCode);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * Resets the device's data through INIT_DEVICE, sent as a GET with the device key id.
     */
    @GET(Urls.INIT_DEVICE)
    Observable<BaseResponse<String>> resetDeviceData(@Query("deviceKeyid") String deviceId);

    /**
     * Expects the user-device binding id, not the device key id.
     */
    @GET(Urls.USER_UNBIND_DEVICE)
    Observable<BaseResponse<String>> unbindDevice(@Query("id") String userDeviceRelId);
}
