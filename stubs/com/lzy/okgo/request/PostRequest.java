/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 * 请求体是 upJson 给的 JSON, 写出时报告上传进度。
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected RequestBody body(final AbsCallback<T> callback) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                long total = buffer.size();
                // The whole body is buffered first, and progress is posted after every 8192-byte
                // chunk with no throttling, unlike OkGo, which limits progress callbacks to a
                // refresh interval.
                while (!buffer.exhausted()) {
                    sink.write(buffer, Math.min(8192, buffer.size()));
                    final Progress progress = new Progress(total - buffer.size(), total);
                    OkGo.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadProgress(progress);
                        }
                    });
                }
            }
        };
    }
}
