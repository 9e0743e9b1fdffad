/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    public void downloadProgress(Progress progress) {
    }

    // 后台线程: 从响应取出 onSuccess 的结果
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
