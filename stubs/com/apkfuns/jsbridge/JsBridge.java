/*
 * 替身 (stand-in): 代替本仓库拿不到的 JsBridge 库 (com.apkfuns.jsbridge), 只有本项目用到的成员, 按调用方写成。
 * injectJs 在页面里放一个 JsBridge 对象, JsBridge.MODULE.NAME(options) 把调用送到原生, 原生在主线程上
 * 用反射调模块的 NAME(JBMap); options 里的函数留在页面, 原生经 JBCallback 回调它们。
 */
package com.apkfuns.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    /** 页面里原生入口对象的名字 */
    public static final String NATIVE_NAME = "JsBridgeNative";
    /** JSON 里代替页面函数的键, 值是函数在 JsBridge.callbacks 里的下标 */
    public static final String CALLBACK_KEY = "jsCallbackId";

    private final WebView webView;
    private final Map<String, JsModule> modules = new HashMap<>();

    // 页面加载前创建: 原生入口要在加载前挂到 WebView 上
    public JsBridge(WebView webView, JsModule... modules) {
        this.webView = webView;
        for (JsModule module : modules) {
            this.modules.put(module.getModuleName(), module);
        }
        // This stub hands page calls to native code through addJavascriptInterface, while the
        // JsBridge library routes them through prompt() and needs callJsPrompt to be called from
        // WebChromeClient.onJsPrompt.
        webView.addJavascriptInterface(this, NATIVE_NAME);
    }

    public void injectJs(WebView webView) {
        StringBuilder js = new StringBuilder("javascript:(function(){var b=window.JsBridge={callbacks:[]};"
                + "function f(m,n){return function(o){" + NATIVE_NAME + ".invoke(m,n,JSON.stringify(o===undefined?{}:o,"
                + "function(k,v){if(typeof v!=='function')return v;b.callbacks.push(v);"
                + "return {" + CALLBACK_KEY + ":b.callbacks.length-1};}));};}");
        for (JsModule module : modules.values()) {
            String name = module.getModuleName();
            js.append("b.").append(name).append("={};");
            for (Method method : module.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 1 && types[0] == JBMap.class) {
                    js.append("b.").append(name).append('.').append(method.getName())
                            .append("=f('").append(name).append("','").append(method.getName()).append("');");
                }
            }
        }
        webView.loadUrl(js.append("})();").toString());
    }

    // 页面的调用 (在 WebView 的 JavaBridge 线程), 转到主线程执行
    @JavascriptInterface
    public void invoke(final String moduleName, final String method, final String options) {
        // Every call is posted to the main looper and looked up by reflection, and failures are
        // only logged, so the page gets no error back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsModule module = modules.get(moduleName);
                try {
                    module.getClass().getMethod(method, JBMap.class).invoke(module, new JBMap(webView, options));
                } catch (Exception e) {
                    Log.e("JsBridge", moduleName + "." + method, e);
                }
            }
        });
    }
}
