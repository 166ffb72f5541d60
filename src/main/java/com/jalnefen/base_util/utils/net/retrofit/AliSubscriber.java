/*
 * Adapts an RxJava Observer so subclasses only implement onSuccess. Each emitted item is passed
 * straight to onSuccess. An error is logged and its stack trace printed. onFail posts a status
 * code on the event bus under the error tag.
 */
package com.jalnefen.base_util.utils.net.retrofit;

import com.jalnefen.base_util.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class AliSubscriber<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        LogUtil.w("++++++++++++onError");
        e.printStackTrace();
    }

    public void onFail(int code, String msg) {
        EventBus.getDefault().post(code, "TAG_ERROR_CODE");
    }
}
