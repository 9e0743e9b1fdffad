/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 * 响应体写进 destFileDir/destFileName, 开始时和每写一段报告下载进度。
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File file = new File(destFileDir, destFileName);
        // Null or empty dir and name are used as given, unlike OkGo, which falls back to a default
        // download folder and a name taken from the response.
        file.getParentFile().mkdirs();
        long total = response.body().contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            report(done, total);
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                report(done, total);
            }
        }
        return file;
    }

    private void report(long done, long total) {
        final Progress progress = new Progress(done, total);
        OkGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
