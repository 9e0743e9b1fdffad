/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
