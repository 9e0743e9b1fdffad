/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    /**
     * This stub uses a plain OkHttpClient with OkHttp's default 10-second timeouts, not the
     * 60-second timeouts that OkGo sets on its default client.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
