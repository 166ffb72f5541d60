/*
 * Download listener whose start, completion and progress hooks default to doing nothing, so a
 * subclass must supply only the error and success handlers.
 */
package com.jalnefen.base_util.utils.net.retrofit;

public abstract class CallBack {

    //加载完成调用
    public void onCompleted() {
    }

    //开始加载调用
    public void onStart() {
    }

    //下载实时进度
    public void onProgress(long progress) {
    }

    //加载失败调用
    public abstract void onError(Throwable e);

    //下载成功调用
    public abstract void onSucess(String filePath, String fileName, long fileSize);
}
