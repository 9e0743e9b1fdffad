/*
 * 替身 (stand-in): 代替本仓库拿不到的 JsBridge 库 (com.apkfuns.jsbridge)。
 * 页面传来的一个函数: apply 在主线程上调用它, 参数按 JSON 写进脚本。
 */
package com.apkfuns.jsbridge.module;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;

public class JBCallback {
    private final WebView webView;
    private final int id;

    JBCallback(WebView webView, int id) {
        this.webView = webView;
        this.id = id;
    }

    public void apply(Object... args) {
        Gson gson = new Gson();
        StringBuilder js = new StringBuilder("JsBridge.callbacks[" + id + "](");
        for (int i = 0; i < args.length; i++) {
            js.append(i == 0 ? "" : ",").append(gson.toJson(args[i]));
        }
        final String script = js.append(");").toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
