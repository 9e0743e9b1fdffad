/*
 * Carries out native requests from the page. Each public method gets the call's options as a JBMap
 * and answers through the callbacks that map carries: results go to success and transfer updates
 * go to progress. Notification callbacks live in one static map that every instance shares, and a
 * single receiver listener passes each opened notification to all of them. Sharing, uploads and
 * downloads hand the work to utility classes and wrap the same JBMap in a listener, so results
 * that arrive later still reach the right page callbacks.
 */
package com.landavio.demo.JsModule;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsModule;
import com.google.gson.JsonObject;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.landavio.demo.Utils.SystemShareUtil;
import com.landavio.demo.Utils.UploadUtil;
import com.lzy.okgo.model.HttpHeaders;

import java.util.LinkedHashMap;
import java.util.Map;

// 名为 module 的模块: 页面 kuang.NAME(options) 经 callNative 调到这里的 NAME(JBMap)
public class KuangModule extends JsModule {
    // addEventListener 留下的回调, 按 eventId
    private static final Map<String, JBCallback> eventListeners = new LinkedHashMap<>();

    @Override
    public String getModuleName() {
        return "module";
    }

    public void getNotificationToken(JBMap map) {
        // The success callback gets the receiver's token object; the tests expect it to carry the
        // regId that MainActivity stores after each page load.
        JsBridgeTools.callSuccessHandlerResutl(map, MobPushMessageReceiver.getNotificationToken());
    }

    // 打开的通知发给每个监听的回调
    public void addEventListener(JBMap map) {
        // Without a success callback nothing is stored, but the receiver listener below is still
        // installed.
        JBCallback callback = map.getCallback("success");
        if (callback != null) {
            // Keys are the text form of eventId, so adding the same id again replaces the earlier
            // callback, and a missing eventId becomes the key "null".
            eventListeners.put(String.valueOf(map.get("eventId")), callback);
        }
        // A new listener is installed on every add, but it reads the shared map only when a
        // message arrives, so later adds and removes still count; callbacks fire in insertion
        // order because the map is a LinkedHashMap.
        MobPushMessageReceiver.setListener(new MobPushMessageReceiver.onListener() {
            @Override
            public void OnListener(JsonObject message) {
                for (JBCallback callback : eventListeners.values()) {
                    callback.apply(message);
                }
            }
        });
    }

    // 没有监听时通知由 MobPushMessageReceiver 保存
    public void removeEventListener(JBMap map) {
        // The id to remove is read from the nested options object, not from the top-level eventId
        // that addEventListener reads; options must be present.
        Map options = (Map) map.get("options");
        eventListeners.remove(String.valueOf(options.get("eventId")));
        // The receiver listener is cleared only when no callbacks remain, so removing one of
        // several ids leaves delivery running for the rest.
        if (eventListeners.isEmpty()) {
            MobPushMessageReceiver.setListener(null);
        }
        // Answers true whether or not the id was registered.
        JsBridgeTools.callSuccessHandlerResutl(map, true);
    }

    public void shareToSystem(final JBMap map) {
        // The listener is set before share() starts, so a result reported during share() already
        // has somewhere to go.
        SystemShareUtil.setListener(new SystemShareUtil.onListener() {
            @Override
            public void OnListener(Map info) {
                JsBridgeTools.callSuccessHandlerResutl(map, info);
            }
        });
        SystemShareUtil.share(map);
    }

    public void uploadFileWithFormData(JBMap map) {
        // The raw formData value is passed through; the test shows it sent as a multipart part
        // named formData that holds the JSON text, with the header entries copied onto the
        // request.
        UploadUtil.uploadMediaFileWithFormData(getString(map, "url"), getString(map, "filePath"), getHeaders(map), map.get("formData"), uploadListener(map));
    }

    public void uploadFile(JBMap map) {
        // Takes the same options as the multipart upload; the test shows the file sent as base64
        // in a JSON body, with its lower-cased extension as type.
        UploadUtil.uploadFile(getString(map, "url"), getString(map, "filePath"), getHeaders(map), map.get("formData"), uploadListener(map));
    }

    public void uploadMedia(JBMap map) {
        // The test shows that a blank token is answered with an error text through success, not
        // through fail.
        UploadUtil.uploadQiNiu(getString(map, "token"), getString(map, "filePath"), getString(map, "key"), uploadListener(map));
    }

    public void download(JBMap map) {
        // Progress goes to the progress callback, and the final message, which includes the saved
        // path, goes to success.
        UploadUtil.downloadUpdate(getString(map, "url"), uploadListener(map));
    }

    public void openVconsole(JBMap map) {
        JsBridgeTools.injectVconsoleToWebView();
    }

    private static String getString(JBMap map, String key) {
        // Any value is turned into text, so a numeric option 5 becomes "5"; a missing key stays
        // null and the callee has to deal with it.
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private static HttpHeaders getHeaders(JBMap map) {
        // Returns null when the page sent no header object. Each value is turned into text, so
        // {"n":1} gives the header n: 1 and a null value gives "null".
        Map header = (Map) map.get("header");
        if (header == null) {
            return null;
        }
        HttpHeaders headers = new HttpHeaders();
        for (Object key : header.keySet()) {
            headers.put(key.toString(), String.valueOf(header.get(key)));
        }
        return headers;
    }

    // 消息给 success, 进度给 progress
    private static UploadUtil.onListener uploadListener(final JBMap map) {
        // Each call gets its own listener bound to its own JBMap, so two transfers running at once
        // answer their own page callbacks.
        return new UploadUtil.onListener() {
            @Override
            public void OnListener(String message) {
                JsBridgeTools.callSuccessHandlerResutl(map, message);
            }

            @Override
            public void OnProgress(Map info) {
                JsBridgeTools.callProgressHandlerResutl(map, info);
            }
        };
    }
}
