/*
 * Retrofit service with two GET calls that fetch session-key and mapping-list data. Both take the
 * full request URL at call time instead of a path relative to the base URL, and both send did, cid
 * and deviceRandom as query parameters. The second call also sends a password parameter. Each
 * returns an Observable emitting a BaseResponse envelope.
 */
package com.jalnefen.base_util.utils.net.retrofit.interfaces;

import com.jalnefen.base_util.bean.SessionKeyMappingListData;
import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface BaseDeviceApiInterface {
    /**
     * 获取sessionKey
     */
    @GET
    Observable<BaseResponse<SessionKeyMappingListData>> getSessionKeyAndMappingList(
            @Url String url,
            @Query("did") String did,
            @Query("cid") String cid,
            @Query("deviceRandom") String deviceRandom
    );

    /**
     * 获取sessionKey
     */
    @GET
    Observable<BaseResponse<SessionKeyMappingListData>> getSessionKeyAndMappingListAndFollowRandom(
            @Url String url,
            @Query("did") String did,
            @Query("cid") String cid,
            @Query("deviceRandom") String deviceRandom,
            @Query("password") String password
    );
}
