/*
 * A Robolectric shadow of WebView that records every URL and script passed in while keeping the
 * default shadow behaviour, so tests can read what the native side sent to the page. The static
 * list is shared by all tests, and each setup must clear it.
 */
package com.landavio.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// 记下 WebView 收到的每段脚本 (Robolectric 的 WebView 不运行 JS)
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();

    // 边跑主线程的消息边等, 至多 10 秒
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks every 50 ms for at most 200 rounds; on timeout it returns without error and
        // leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Implementation
    protected void loadUrl(String url) {
        scripts.add(url);
        // Calling super keeps the shadow's own records, such as the last loaded URL, working.
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
