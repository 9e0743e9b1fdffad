/*
 * 替身 (stand-in): 代替本仓库拿不到的 JsBridge 库 (com.apkfuns.jsbridge)。
 * 页面传来的 options: JSON 解成 Map (整数为 Long), 页面的函数经 getCallback 取回。
 */
package com.apkfuns.jsbridge.module;

import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.HashMap;
import java.util.Map;

public class JBMap extends HashMap<String, Object> {
    private final WebView webView;

    public JBMap(WebView webView, String json) {
        this.webView = webView;
        Map<String, Object> map = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson(json, Map.class);
        if (map != null) {
            putAll(map);
        }
    }

    // key 下不是页面函数时为 null
    public JBCallback getCallback(String key) {
        Object value = get(key);
        if (value instanceof Map && ((Map) value).get(JsBridge.CALLBACK_KEY) instanceof Number) {
            return new JBCallback(webView, ((Number) ((Map) value).get(JsBridge.CALLBACK_KEY)).intValue());
        }
        return null;
    }
}
