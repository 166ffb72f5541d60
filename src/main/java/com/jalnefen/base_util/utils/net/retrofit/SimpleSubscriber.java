/*
 * Observer that unwraps a BaseResponse envelope. An ok response hands its data to onSuccess; any
 * other response sends its status and message to onFail. A stream error sends the NET_ERROR code
 * to onFail. By default onFail posts the code on the event bus under the error tag, so overriding
 * it replaces that broadcast.
 */
package com.jalnefen.base_util.utils.net.retrofit;

import com.jalnefen.base_util.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class SimpleSubscriber<T> implements Observer<BaseResponse<T>> {
    /**
     * Latest envelope seen by onNext, readable through getBaseResponse; it stays null after a
     * stream error or before any item arrives.
     */
    private BaseResponse response;

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> response) {
        this.response = response;
        if (response.isOk()) {
            onSuccess(response.getData());
        } else {
            LogUtil.w("msg:" + response.getMsg());
            onFail(response.getStatus(), response.getMsg());
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        LogUtil.w("++++++++++++onError");
        e.printStackTrace();
        onFail(BaseResponse.ResponseCode.NET_ERROR.getCode(), "");
    }


    public BaseResponse getBaseResponse() {
        return response;
    }

    public void onFail(int code, String msg) {
        EventBus.getDefault().post(code, "TAG_ERROR_CODE");
    }
}
