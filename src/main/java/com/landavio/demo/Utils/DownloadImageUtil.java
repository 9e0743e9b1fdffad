/*
 * Fetches an image from a URL, or takes a local file, and decodes it on a background thread. It
 * can optionally save the image to the gallery, and it reports the result back on the main thread.
 * A remote image is first written to the app's internal cache directory, and the Uri comes from
 * the utility library's file-to-Uri conversion.
 */
package com.landavio.demo.Utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadImageUtil {
    // 多张图片共用一个客户端 (连接池、线程池)
    private static final OkHttpClient client = new OkHttpClient();

    // 取图片 (http(s) 地址或本地文件) 存成文件, 在主线程回调它的 Uri 和 Bitmap; 失败时 Uri 为 null
    public void donwloadImg(final String path, final boolean saveToAlbum, final boolean showToast, final onListener listener) {
        // Each call starts its own thread, so the network read and the decode stay off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    // Any path that starts with "http" counts as remote, which also covers https;
                    // any other path is used as a local file exactly as given.
                    if (path.startsWith("http")) {
                        Response response = client.newCall(new Request.Builder().url(path).build()).execute();
                        // The cache name comes from the URL's hash, so fetching the same URL again
                        // overwrites the same file; the hash can be negative, which gives names
                        // such as img_-12345.
                        file = new File(PathUtils.getInternalAppCachePath(), "img_" + path.hashCode());
                        // A non-success status or a failed write sets file to null, so the steps
                        // below report failure.
                        if (!response.isSuccessful() || !FileIOUtils.writeFileFromIS(file, response.body().byteStream())) {
                            file = null;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                    file = null;
                }
                // A file that does not decode gives no Bitmap and therefore no Uri, so a missing
                // local file and a non-image download both reach the listener as a null Uri.
                final Bitmap bitmap = file == null ? null : ImageUtils.getBitmap(file);
                final Uri uri = bitmap == null ? null : UriUtils.file2Uri(file);
                if (saveToAlbum && bitmap != null) {
                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
                }
                // The toast and the listener run on the UI thread; listener must not be null.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showToast) {
                            ToastUtils.showShort(uri == null ? "图片下载失败" : "图片下载成功");
                        }
                        listener.OnListener(uri, bitmap);
                    }
                });
            }
        }).start();
    }

    public interface onListener {
        void OnListener(Uri imgUri, Bitmap bitmap);
    }
}
