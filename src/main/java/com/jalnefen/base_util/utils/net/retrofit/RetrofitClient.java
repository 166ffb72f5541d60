package com.jalnefen.base_util.utils.net.retrofit;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a new Retrofit on every call, so the headers (which change at login and logout) are
 * never stale.
 */
public class RetrofitClient {
    /**
     * Shared by every per-call client, so they all use one connection pool and dispatcher.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * baseUrl is a bare host such as "http://127.0.0.1:34567"; Retrofit needs it to end with "/",
     * and the paths in Urls start with "/", so they resolve against the host root.
     */
    public static Retrofit getInstance(Activity activity, String baseUrl, final HashMap<String, String> headers) {
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 网络请求在 io 线程，结果回到主线程
     */
    public static <T> ObservableTransformer<BaseResponse<T>, BaseResponse<T>> schedulersTransformer() {
        return new ObservableTransformer<BaseResponse<T>, BaseResponse<T>>() {
            @Override
            public ObservableSource<BaseResponse<T>> apply(Observable<BaseResponse<T>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
