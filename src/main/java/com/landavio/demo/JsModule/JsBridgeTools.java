/*
 * Evaluates JavaScript: URLs in one shared WebView to build and talk to a page-side window.kuang
 * object. injectMethodToWindow stores the view and creates the object. The register methods add
 * functions that route through the page's callNative into JsBridge.module, and
 * injectPropertyToWebView copies native values onto it. Native code answers through the result
 * helpers, which invoke the page function stored under success, fail or progress in the call's
 * JBMap. Back-key handling for the same view lives here too.
 */
package com.landavio.demo.JsModule;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsStaticModule;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class JsBridgeTools extends JsStaticModule {
    /**
     * Set only by injectMethodToWindow, and read by every other method that touches the page, so
     * that method must run first or they throw NullPointerException.
     */
    private static WebView mWebView;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first such
     * press always toast.
     */
    private static long lastClickAt;
    static String protocolName = "kuang";
    // 监听 web 引发的事件
    private static onListener mListener;
    // 设置监听器
    public static void setListener(onListener listener) {
        mListener = listener;
    }

    public interface onListener {
        void OnListener(String event);
    }


    // web 启动挂载 原生 api 对象
    public static void injectMethodToWindow(WebView view) {
        mWebView = view;
        // Assigning a new object drops any handlers or properties set on window.kuang earlier in
        // the same page, so registrations must follow this call.
        mWebView.loadUrl("JavaScript:(function(){ window." + protocolName + " = { a: 1 };" + "})();");
        injectMethodToWebView();
    }

    //  通知 web 可以使用 kuang 对象
    public static void isReady() {
        // After dispatching, the call re-runs injectMethodToWebView, which redefines callNative
        // and also resets the page's calls table to an empty object.
        String js = "window.dispatchEvent(new CustomEvent('kuang_is_ready'));";
        mWebView.loadUrl("JavaScript:" + js);
        injectMethodToWebView();
    }

    //  push 已注册 通知 web
    public static void pushIsReady() {
        String js = "window.dispatchEvent(new CustomEvent('push_is_ready'));";
        mWebView.loadUrl("JavaScript:" + js);
        injectMethodToWebView();
    }

    // 注入数据到 kuang 对象
    public static void injectPropertyToWebView(Map<String, Object> map) {
        if (map == null) return;
        // All entries are joined into one script so the page gets a single load; an empty map
        // yields the bare JavaScript: URL.
        String params = "";
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Every value is JSON-encoded. A String becomes a quoted literal and a Map an object
            // literal, e.g. window.kuang.is_ready = true;
            value = GsonUtils.toJson(value);
            // The key goes in unescaped, so it must be a valid JavaScript property name.
            String msg = key + " = " + value + ";";
            params += "window." + protocolName + "." + msg;
        }
        mWebView.loadUrl("JavaScript:" + params);
    }

    // 注入 vconsole 到 web
    public static void injectVconsoleToWebView() {
        String vconsoleJs = "(function () { var script = document.createElement('script'); script.src='https://cdn.bootcss.com/vConsole/3.3.4/vconsole.min.js'; document.body.appendChild(script); script.onload = function () { var vConsole = new VConsole(); } })();";

        // The script element is appended to document.body, so the page needs a body; the console
        // is created only once that script's onload fires.
        mWebView.loadUrl("JavaScript:" + vconsoleJs);
    }

    // 注入到 web 的事件处理器
    public static void registerHandler(String method) {
        String js = "JavaScript:";
        // The generated function hands its one options object to callNative, which adds eventId
        // and eventName to it; calling it with no argument sends {aa:'aa'}.
        String handler = method + " = function(options) { " +
                "          if(options === undefined){options = {aa:'aa'}};" +
                "           callNative('" + method + "', options); " +
                "         }";
        js += "window." + protocolName + "." + handler;
        mWebView.loadUrl(js);
    }

    // 注入到 web 的事件处理器 支持 回调
    public static void registerCallHandler(String method) {
        String js = "JavaScript:";
        // success is the key the callSuccessHandlerResutl overloads look up in the JBMap, so func
        // becomes the success callback for this call.
        String handler = method + " = function(params,func) { " +
                "           var objects = {options: params, success: func};" +
                "           callNative('" + method + "', objects); " +
                "         }";
        js += "window." + protocolName + "." + handler;
        mWebView.loadUrl(js);
    }

    // 注入到 web 的事件处理器 支持 回调，并返回 eventId
    public static void registerCallHandlerReturnValue(String method) {
        String js = "JavaScript:";
        String handler = method + " = function(params,func) { " +
                "           var eventId = new Date()*1; " +
                "            var objects = {options: params, success: func, eventId: eventId};" +
                "           callNative('" + method + "', objects); " +
                "           return { eventId: eventId };" +
                "          }";
        js += "window." + protocolName + "." + handler;
        mWebView.loadUrl(js);
    }

    // 注入事件触发
    public static void injectMethodToWebView() {
        // Defines the callNative that every kuang function uses. A missing eventId is made from
        // the time plus the name, e.g. 1234 and test give 1234test. The options are kept in calls
        // under that id, and eval runs JsBridge.module.<eventName>(options), which needs that
        // object on the page. Re-running this empties calls.
        String jsString = "var calls = {};" +
                "        function callNative(eventName, options) {" +
                "          console.log(eventName);" +
                "          if(options.eventId === undefined){options.eventId = new Date()*1 + eventName;}" +
                "          options.eventName = eventName;" +
                "          calls[options.eventId] = options;" +
                "          var js = 'JsBridge.module.'+eventName+'(options);';" +
                "          eval(js);" +
                "        }";

        mWebView.loadUrl("JavaScript:" + jsString);
    }

    // 点击手机返回键：网页可后退则后退，否则两次点击退出应用
    public static void canGoBack() {
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires once per back press, on its down event.
                if (mListener != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListener.OnListener("您点击了返回键");
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            long mCurTime = System.currentTimeMillis();
                            // With lastClickAt at 9000, a press at 10000 is 1000 ms later and
                            // exits; one at 11500 is 2500 ms later, so it stores 11500 and toasts.
                            if (mCurTime - lastClickAt < 2000) {
                                AppUtils.exitApp();
                                // Other back key events are consumed; other keys go on to the
                                // WebView.
                                return false;
                            } else {
                                lastClickAt = mCurTime;
                                ToastUtils.showShort("再次点击返回退出应用");
                            }
                        }
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    // 去除 goBack 监听
    public static void removeGobackListener() {
        mWebView.setOnKeyListener(null);
    }

    /**
     * Each success overload fetches the function stored under success in the call's JBMap and
     * applies the result; if the page gave none, the result is dropped.
     */
    public static void callSuccessHandlerResutl(JBMap map, String str) {
        JBCallback successCallback = map.getCallback("success");
        if (successCallback != null) {
            successCallback.apply(str);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, JsonObject jsonObject) {
        JBCallback successCallback = map.getCallback("success");
        if (successCallback != null) {
            successCallback.apply(jsonObject);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, boolean flag) {
        JBCallback successCallback = map.getCallback("success");
        if (successCallback != null) {
            successCallback.apply(flag);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, Map result) {
        JBCallback successCallback = map.getCallback("success");
        // serializeNulls keeps entries whose value is null as JSON null, e.g. {code: 0, data:
        // null} keeps its data key.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String response = gson.toJson(result);
        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
        if (successCallback != null) {
            successCallback.apply(jsonObject);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, List list) {
        JBCallback successCallback = map.getCallback("success");
        if (successCallback != null) {
            successCallback.apply(list);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, JsonArray jsonArray) {
        JBCallback successCallback = map.getCallback("success");
        if (successCallback != null) {
            successCallback.apply(jsonArray);
        }
    }

    public static void callErrorHandlerResutl(JBMap map, String errorMsg) {
        JBCallback errorCallback = map.getCallback("fail");
        if (errorCallback != null) {
            errorCallback.apply(errorMsg);
        }
    }

    public static void callErrorHandlerResutl(JBMap map, JsonObject errorMsg) {
        JBCallback errorCallback = map.getCallback("fail");
        // Unlike the success overloads, a null error object is not passed on, so fail is not
        // called at all.
        if (errorCallback != null && errorMsg != null) {
            errorCallback.apply(errorMsg);
        }
    }

    public static void callErrorHandlerResutl(JBMap map, Map errorMsg) {
        JBCallback errorCallback = map.getCallback("fail");
        // The map is round-tripped through JSON text into a JsonObject; a null result from that
        // conversion skips the callback.
        JsonObject jsonObject = GsonUtils.fromJson(GsonUtils.toJson(errorMsg), JsonObject.class);
        if (errorCallback != null && jsonObject != null) {
            errorCallback.apply(jsonObject);
        }
    }

    public static void callProgressHandlerResutl(JBMap map, Map result) {
        // Looks up progress rather than success, converting the map like the Map success overload,
        // with null values kept.
        JBCallback progressCallback = map.getCallback("progress");
        Gson gson = new GsonBuilder().serializeNulls().create();
        String response = gson.toJson(result);
        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
        if (progressCallback != null) {
            progressCallback.apply(jsonObject);
        }
    }
}
