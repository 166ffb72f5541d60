/*
 * Declares the account endpoints as Retrofit methods returning RxJava Observables of BaseResponse:
 * sending SMS codes, checking a phone, logging in, registering, saving the profile and changing
 * the password. Code login and password login hit the same path and differ only in which
 * credential parameter they send. Each call goes out only when its Observable is subscribed,
 * through a proxy from RetrofitFactory.getUserApi.
 */
package com.jalnefen.blelock.util.net.service;

import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.bean.net.RegisterData;
import com.jalnefen.blelock.util.net.Urls;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApiInterface {
    @GET(Urls.SEND_CODE_FOR_LOGIN)
    Observable<BaseResponse<String>> sendCodeForLogin(@Query("phone") String phone);

    /**
     * Goes to IS_PHONE_EXIST, whose path uses a different suffix from the other endpoints here.
     */
    @GET(Urls.IS_PHONE_EXIST)
    Observable<BaseResponse<String>> isPhoneExist(@Query("phone") String phone);

    /**
     * The phone number is sent as "account", together with the code from sendCodeForLogin.
     */
    @GET(Urls.LOGIN_BY_VERIFY_CODE)
    Observable<BaseResponse<UserData>> loginByVerifyCode(@Query("account") String phone, @Query("code") String verifyCode, @Query("loginType") String loginType, @Query("systemType") String systemType);

    @GET(Urls.LOGIN_BY_PASSWORD)
    Observable<BaseResponse<UserData>> loginByPassword(@Query("account") String phone,@Query("password") String password, @Query("loginType") String loginType, @Query("systemType") String systemType);

    @GET(Urls.SEND_CODE_FOR_REGISTER)
    Observable<BaseResponse<String>> sendCodeForRegister(@Query("phone") String phone);

    @POST(Urls.REGISTER_BY_PHONE)
    Observable<BaseResponse<UserData>> register(@Body RegisterData registerData);

    @POST(Urls.SAVE_USER_DATA)
    Observable<BaseResponse<UserData>> saveUserData(@Body UserData userData);

    @GET(Urls.SEND_CODE_FOR_CHANGE_PASSWORD)
    Observable<BaseResponse<String>> sendCodeForChangePassword(@Query("phone") String phone);

    /**
     * Expects the code sent by sendCodeForChangePassword. The phone number is sent as "account"
     * together with the new password.
     */
    @GET(Urls.CHANGE_PASSWORD)
    Observable<BaseResponse<UserData>> changePassword(@Query("account") String phone, @Query("code") String verifyCode,
                                        @Query("newPassword") String newPassword, @Query("loginType") String loginType);

}
