/*
 * Sends files to servers and fetches update files. There are three upload routes: an OkHttp
 * multipart POST, an OkGo JSON POST with the file as base64, and a Qiniu upload with a token. Each
 * method reports through the listener passed to it. OnListener receives either the server's body
 * text or a JSON error map, and OnProgress receives maps of progress counts. downloadUpdate saves
 * a file into the app's external download folder; APK files go on to the install-permission flow,
 * and other files report their path.
 */
package com.landavio.demo.Utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * Posts the file as a multipart form with a "file" part, a "formData" part holding the JSON of
     * formData (or an empty string), and a text part named "Content-Type". The listener receives
     * either the response body text or the IOException message.
     */
    public static void uploadMediaFileWithFormData(String serverUrl, String mediaFilePath, HttpHeaders httpHeaders, Object formData, final onListener listener) {
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
            httpHeaders.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        Map info = new HashMap();
        // These null checks return early only when a listener is present.
        if (serverUrl == null && listener != null) {
            info.put("error", "url is empty");
            listener.OnListener(GsonUtils.toJson(info));
            return;
        }
        if (mediaFilePath == null && listener != null) {
            info.put("error", "filePath is empty");
            listener.OnListener(GsonUtils.toJson(info));
            return;
        }
        File file = new File(mediaFilePath);
        // The file name is the text after the last "/" and the extension is the text after the
        // last "."; for example, "/sdcard/a/clip.mp4" gives "clip.mp4" and "mp4", and a name with
        // no dot yields the whole name, because lastIndexOf returns -1 and -1 + 1 = 0.
        String[] array = mediaFilePath.split("/");
        String fileName = array[array.length - 1];
        String end = fileName.substring(fileName.lastIndexOf(".") + 1);
        String formDataJson = "";
        if (formData != null) {
            formDataJson = GsonUtils.toJson(formData);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(getMimeTypeWithFileType(end)), file);
        //构建一个请求体
        RequestBody requestBodyMulti = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, requestBody)
                .addFormDataPart("formData", formDataJson)
                .addFormDataPart("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .build();
        //创建一个Request
        Request request = new Request.Builder()
                .url(serverUrl)
                .headers(Headers.of(httpHeaders.headersMap))
                .post(requestBodyMulti)
                .build();

        // A new client is built for every call; enqueue runs the request asynchronously, so the
        // callbacks arrive on an OkHttp background thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.OnListener(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (listener != null) {
                    // The body text is forwarded whatever the HTTP status, so error pages reach
                    // OnListener like normal replies.
                    listener.OnListener(response.body().string());
                }
            }
        });
    }

    /**
     * Matches by substring with image/ as the fallback: "mp4" gives video/mp4, "mp3" gives
     * audio/mp3, "pdf" gives application/pdf, and "docx" gives image/docx.
     */
    private static String getMimeTypeWithFileType(String fileType) {
        String mime = "image/" + fileType;
        if (fileType.contains("mp4") || fileType.contains("3gp")) {
            mime = "video/" + fileType;
        } else if (fileType.contains("mp3")) {
            mime = "audio/" + fileType;
        } else if (fileType.contains("pdf")) {
            mime = "application/" + fileType;
        }
        return mime;
    }

    //图片转成 JPEG 字节上传,其它文件按原始字节上传
    public static void uploadFile(String serverUrl, String mediaFilePath, HttpHeaders httpHeaders, Object formData, onListener listener) {
        // When no headers are given, a JSON content type is set, because uploadMediaFile sends a
        // JSON body.
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
            httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        }

        // Any file that decodes as a bitmap is re-encoded as JPEG at quality 100, so a PNG is sent
        // as JPEG bytes while its "type" field still comes from the path's extension.
        Bitmap imgBitmap = CommonUtil.getDiskBitmap(mediaFilePath);
        byte[] imgData = ConvertUtils.bitmap2Bytes(imgBitmap, Bitmap.CompressFormat.JPEG, 100);

        if (imgBitmap == null) {
            //不是图片文件
            File file = new File(mediaFilePath);
            byte[] mediaData = readFile(file);
            // readFile returns null on any read error, which is reported as "file read failed".
            if (mediaData == null) {
                if (listener != null) {
                    Map info = new HashMap();
                    info.put("error", "file read failed");
                    listener.OnListener(GsonUtils.toJson(info));
                }
                return;
            }
            uploadMediaFile(mediaData, serverUrl, mediaFilePath, httpHeaders, formData, listener);
        } else {
            uploadMediaFile(imgData, serverUrl, mediaFilePath, httpHeaders, formData, listener);
        }
    }

    private static void uploadMediaFile(byte[] mediaData, String serverUrl, String mediaFilePath, HttpHeaders httpHeaders, Object formData, onListener listener) {
        // The JSON body has base64Data, an optional formData that is itself a JSON string nested
        // as a string value, and type, the lower-cased extension; for example, "IMG.PNG" gives
        // "png".
        String encodedImage = EncodeUtils.base64Encode2String(mediaData);
        Map map = new HashMap();
        map.put("base64Data", encodedImage);
        String formDataJson = null;
        if (formData != null) {
            formDataJson = GsonUtils.toJson(formData);
            map.put("formData", formDataJson);
        }
        int dotPos = mediaFilePath.lastIndexOf(".");
        map.put("type", mediaFilePath.substring(dotPos + 1).toLowerCase());
        // The request is tagged with the file path and retried up to 3 times; results and upload
        // progress go through requestFinsishedHandler.
        PostRequest request = OkGo.<String>post(serverUrl).tag(mediaFilePath);

        request.retryCount(3);

        request.headers(httpHeaders);
        request.upJson(GsonUtils.toJson(map));
        request.execute(new requestFinsishedHandler(listener));
    }

    /**
     * Reads the whole file into memory in one array sized from its length; any exception is
     * printed and turns the result into null.
     */
    public static byte[] readFile(File file) {
        byte[] bytes = null;
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            bytes = new byte[(int) accessFile.length()];
            accessFile.readFully(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(accessFile);
        }
        return bytes;
    }

    /**
     * A null argument is ignored, and close errors are printed but not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty-token check runs only when a listener is present; the upload goes to the given key
     * through a manager using HTTPS, a 20 connect timeout and a 60 response timeout.
     */
    public static void uploadQiNiu(String Token, String filePath, String key, final onListener listener) {
        final Map info = new HashMap();
        if (listener != null && (Token == null || Token.isEmpty())) {
            info.put("error", "token 不能为空");
            listener.OnListener(GsonUtils.toJson(info));
            return;
        }
        Configuration configuration = new Configuration.Builder()
                .connectTimeout(20)  // 连接超时
                .useHttps(true)  // 使用Https
                .responseTimeout(60)  //服务器响应超时
                .build();
        UploadManager uploadManager = new UploadManager(configuration);
        // The percent value from Qiniu is passed on unchanged under the name completedUnitCount.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (listener != null) {
                    Map info = new HashMap();
                    info.put("completedUnitCount", percent);
                    listener.OnProgress(info);
                }
            }
        }, null);

        // The completion handler fills the map captured above: a null response gives "error",
        // otherwise the reply's key and hash. If a JSONException is thrown, only the fields read
        // before it are sent.
        uploadManager.put(filePath, key, Token, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject res) {
                if (listener != null) {
                    if (res == null) {
                        info.put("error", "上传失败");
                    } else {
                        try {
                            info.put("key", res.get("key"));
                            info.put("hash", res.get("hash"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.OnListener(GsonUtils.toJson(info));
                }
            }
        }, uploadOptions);
    }

    /**
     * The saved name is the last URL segment, so ".../app-release.apk" is stored as
     * "app-release.apk" in the external app download path; the null-URL check runs only when a
     * listener is set.
     */
    public static void downloadUpdate(final String url, final onListener listener) {
        final Map info = new HashMap();
        if (listener != null && (url == null || url.isEmpty())) {
            info.put("error", "url 不能为空");
            listener.OnListener(GsonUtils.toJson(info));
            return;
        }
        String[] array = url.split("/");
        String fileName = array[array.length - 1];
        OkGo.<File>get(url).tag(url)
                .execute(new FileCallback(PathUtils.getExternalAppDownloadPath(), fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        final String downloadedFilePath = response.body().getAbsolutePath();
                        // An APK is installed rather than reported: if the install permission is
                        // denied, the settings screen is opened and installation runs once it is
                        // granted. The listener is not called on this path.
                        if (downloadedFilePath.endsWith("apk")) {
                            //安装
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    installApk(downloadedFilePath);
                                }

                                @Override
                                public void onDenied() {
                                    InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            installApk(downloadedFilePath);
                                        }

                                        @Override
                                        public void onDenied() {
                                            LogUtils.e("用户取消权限");
                                        }
                                    });
                                }
                            });
                        } else {
                            if (listener != null) {
                                info.put("success", "下载成功");
                                info.put("path", downloadedFilePath);
                                listener.OnListener(GsonUtils.toJson(info));
                            }
                        }

                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        if (listener != null) {
                            info.put("error", "下载失败");
                            listener.OnListener(GsonUtils.toJson(info));
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // The percent uses integer division, so 512 of 2048 bytes gives 25.
                        long completedUnitCount = progress.currentSize;
                        long totalUnitCount = progress.totalSize;
                        if (listener != null) {
                            Map info = new HashMap();
                            info.put("totalUnitCount", totalUnitCount);
                            info.put("completedUnitCount", completedUnitCount);
                            info.put("percent", completedUnitCount * 100 / totalUnitCount);
                            listener.OnProgress(info);
                        }
                    }
                });
    }

    /**
     * Both install callbacks are empty, so the outcome of an install is not passed back to anyone.
     */
    private static void installApk(String downloadedFilePath) {
        InstallUtil.installAPK(ActivityUtils.getTopActivity(), downloadedFilePath, new InstallUtil.InstallCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * OnListener receives either a server body or a JSON error map; OnProgress receives maps with
     * totalUnitCount, completedUnitCount and, for byte-based progress, percent.
     */
    public interface onListener {
        void OnListener(String message);

        void OnProgress(Map info);
    }

    /**
     * Adapts OkGo callbacks to onListener. Because convertResponse returns null, the body text is
     * read from the raw OkHttp response rather than from response.body().
     */
    private static class requestFinsishedHandler extends StringCallback {

        private final onListener listener;

        public requestFinsishedHandler(onListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            // If reading the raw body fails, the listener gets a code 99 map with the error
            // "数据转换失败" in place of the body.
            Response jsonResponse = response.getRawResponse();
            try {
                String jsonString = jsonResponse.body().string();
                if (listener != null) {
                    listener.OnListener(jsonString);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    Map info = new HashMap();
                    info.put("code", 99);
                    info.put("returnData", "");
                    info.put("errorMessage", "数据转换失败");
                    listener.OnListener(GsonUtils.toJson(info));
                }
            }
        }

        @Override
        public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {

        }

        @Override
        public void onCacheSuccess(com.lzy.okgo.model.Response<String> response) {

        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            Response jsonResponse = response.getRawResponse();
            // A null raw response means no HTTP reply was received, for example on a timeout, and
            // is reported as code 99 with "请求失败".
            if (jsonResponse == null) {
                // 没有 HTTP 响应, 如超时或没有网络
                if (listener != null) {
                    Map info = new HashMap();
                    info.put("code", 99);
                    info.put("returnData", "");
                    info.put("errorMessage", "请求失败");
                    listener.OnListener(GsonUtils.toJson(info));
                }
                return;
            }
            try {
                // An error reply's body is forwarded just like a success, so the listener has to
                // inspect the text to tell them apart.
                String jsonString = jsonResponse.body().string();
                if (listener != null) {
                    listener.OnListener(jsonString);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    Map info = new HashMap();
                    info.put("code", 99);
                    info.put("returnData", "");
                    info.put("errorMessage", "数据转换失败");
                    listener.OnListener(GsonUtils.toJson(info));
                }
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void uploadProgress(Progress progress) {
            // Same arithmetic as the download progress: 300 of 1200 bytes uploaded gives percent
            // 25.
            long completedUnitCount = progress.currentSize;
            long totalUnitCount = progress.totalSize;
            if (listener != null) {
                Map info = new HashMap();
                info.put("totalUnitCount", totalUnitCount);
                info.put("completedUnitCount", completedUnitCount);
                info.put("percent", completedUnitCount * 100 / totalUnitCount);
                listener.OnProgress(info);
            }
        }

        @Override
        public void downloadProgress(Progress progress) {

        }

        /**
         * Returning null leaves the OkGo response body empty, which is why onSuccess and onError
         * read the raw response.
         */
        @Override
        public String convertResponse(Response response) throws Throwable {
            return null;
        }
    }
}
