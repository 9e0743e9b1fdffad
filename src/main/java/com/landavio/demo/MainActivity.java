/*
 * Shows the page in a full-screen WebView with JavaScript on, with a bridge to a KuangModule
 * attached before the configured URL loads. Every finished page load runs the same steps again: it
 * registers the kuang API, signals readiness, sets up back-key handling, refreshes the push
 * registration id and signals push readiness.
 */
package com.landavio.demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apkfuns.jsbridge.JsBridge;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.JsModule.JsRegisterMethodUtils;
import com.landavio.demo.JsModule.KuangModule;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.mob.pushsdk.MobPush;

// 启动页: WebView 加载 page_url, 页面加载完后挂载 window.kuang
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is created before loadUrl, so its native interface is already attached when
        // the page first runs.
        final JsBridge bridge = new JsBridge(webView, new KuangModule());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished load, including later navigations, so every new page
                // gets window.kuang again.
                JsRegisterMethodUtils.registerKuang(bridge, view);
                JsBridgeTools.isReady();
                JsBridgeTools.canGoBack();
                // Stored before pushIsReady, so a token request made in answer to that signal sees
                // this id.
                MobPushMessageReceiver.regId = MobPush.getRegistrationId(MainActivity.this);
                JsBridgeTools.pushIsReady();
            }
        });
        // 返回键要送到 WebView 的按键监听 (JsBridgeTools.canGoBack)
        webView.requestFocus();
        webView.loadUrl(getString(R.string.page_url));
    }
}
