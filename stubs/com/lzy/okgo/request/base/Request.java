/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 * 失败时按 retryCount 重试; HTTP 成功时 convertResponse 在后台取响应体, 它没取走的响应体先读进内存。
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;
    private int retryCount;
    private HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        // Replaces any headers set so far, where OkGo merges the given ones into them.
        this.headers = headers;
        return (R) this;
    }

    // GET 没有请求体
    protected RequestBody body(AbsCallback<T> callback) {
        return null;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag)
                .headers(Headers.of(headers.headersMap));
        RequestBody body = body(callback);
        if (body != null) {
            builder.post(body);
        }
        OkGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            private int retries = retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries-- > 0) {
                    call.clone().enqueue(this);
                } else {
                    // A failed call reaches onError with neither a raw response nor its cause,
                    // unlike OkGo, whose error Response carries the exception.
                    deliver(callback, false, new Response<T>(null, null));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                T converted = null;
                boolean success = raw.isSuccessful();
                try {
                    if (success) {
                        converted = callback.convertResponse(raw);
                    }
                    if (converted == null) {
                        ResponseBody rawBody = raw.body();
                        raw = raw.newBuilder().body(ResponseBody.create(rawBody.contentType(), rawBody.bytes())).build();
                    }
                } catch (Throwable t) {
                    success = false;
                }
                deliver(callback, success, new Response<>(converted, raw));
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final boolean success, final Response<T> response) {
        OkGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
