/*
 * Sets up the kuang bridge object in a loaded page through static JsBridgeTools calls, in the
 * order they depend on. The window object and callNative come first, then the JsBridge script,
 * then one function per native method, an optional debug console and finally the data properties.
 * Every registered name becomes window.kuang.<name> and, when the page calls it,
 * JsBridge.module.<name>.
 */
package com.landavio.demo.JsModule;

import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.landavio.demo.Utils.KuangUtil;

import java.util.HashMap;
import java.util.Map;

public class JsRegisterMethodUtils {
    /**
     * All injections target the WebView passed here, which JsBridgeTools keeps for later calls
     * such as isReady and the back-key handling.
     */
    public static void registerKuang(JsBridge bridge, WebView webView) {
        // root 文档注入 全局对象 kuang
        JsBridgeTools.injectMethodToWindow(webView);
        // root 文档注入 JsBridge 对象
        bridge.injectJs(webView);
        // kuang 对象的属性
        Map<String, Object> map = new HashMap();
        // These flags are set true here no matter whether isReady or pushIsReady has dispatched
        // its event.
        map.put("is_ready", true);
        map.put("push_is_ready", true);
        // Values are not sent yet; they are JSON-encoded with GsonUtils when
        // injectPropertyToWebView runs at the end.
        map.put("deviceInfo", KuangUtil.getDeviceInfo());
        map.put("networkInfo", KuangUtil.getNetworkInfo());
        // Turns the numeric flag into a boolean, e.g. 1 gives true and 0 or 2 give false.
        map.put("firstTimeLaunch", KuangUtil.isFirstLauch() == 1);
        map.put("launchHistory", KuangUtil.getLauchHistory());
        // 注入 h5 调用 java 的 事件到 kuang 对象上
        JsBridgeTools.registerCallHandler("test");
        // Plain form: the page passes one options object, holding any success or fail functions
        // itself, and it is handed straight to callNative.
        JsBridgeTools.registerHandler("setStatusBar");
        JsBridgeTools.registerHandler("setClipboard");
        JsBridgeTools.registerHandler("getClipboard");  // 获取剪切版
        JsBridgeTools.registerHandler("scanQRCode");  // 扫码

        JsBridgeTools.registerHandler("config");
        // Only this method returns a value to the page, {eventId}, matching the eventId the native
        // side receives in its options.
        JsBridgeTools.registerCallHandlerReturnValue("addEventListener");
        JsBridgeTools.registerCallHandler("removeEventListener");
        JsBridgeTools.registerHandler("isWechatInstalled");
        // Callback form like test, unlike the plain handlers around it.
        JsBridgeTools.registerCallHandler("openLink");

        JsBridgeTools.registerHandler("wxPay");
        JsBridgeTools.registerHandler("wxLogin");
        JsBridgeTools.registerHandler("cancelAuthorize");
        JsBridgeTools.registerHandler("qqLogin");
        JsBridgeTools.registerHandler("sinaWeiBoLogin");

        JsBridgeTools.registerHandler("shareToWeChat");
        JsBridgeTools.registerHandler("shareToQQ");
        JsBridgeTools.registerHandler("shareToSinaWeiBo");
        JsBridgeTools.registerHandler("shareToMiniProgram");
        JsBridgeTools.registerHandler("shareToSystem");

        // Each registration is its own loadUrl, and registering a name again would just replace
        // the earlier function on window.kuang.
        JsBridgeTools.registerHandler("pickMedia");// 选择相册相机呼出菜单

        JsBridgeTools.registerHandler("openCamera");// 打开相机
        JsBridgeTools.registerHandler("saveToAlbum"); // 保存到相册

        JsBridgeTools.registerHandler("uploadFile");
        JsBridgeTools.registerHandler("uploadFileWithFormData");
        JsBridgeTools.registerHandler("uploadMedia");
        JsBridgeTools.registerHandler("download"); // 下载文件

        JsBridgeTools.registerHandler("getCurrentPosition");

        JsBridgeTools.registerHandler("getNotificationToken");
        JsBridgeTools.registerHandler("huiyanAuth");
        JsBridgeTools.registerHandler("pickFile");
        JsBridgeTools.registerHandler("openFile");
        JsBridgeTools.registerHandler("openVideo");
        JsBridgeTools.registerHandler("imageBrowser");
        JsBridgeTools.registerHandler("openVconsole");
        JsBridgeTools.registerHandler("initLiveLicense");
        JsBridgeTools.registerHandler("openWebView");
        JsBridgeTools.registerHandler("openNavigationWebView");
        // Every name registered here must exist on JsBridge.module, since callNative evaluates
        // JsBridge.module.<name>(options) with the same string.
        JsBridgeTools.registerHandler("closeWebView");

        JsBridgeTools.registerHandler("toggleTorch");
        // 直播状态
        JsBridgeTools.registerHandler("liveStatus");
        // 播放语音文件
        JsBridgeTools.registerHandler("playAudio");
        // 暂停语音播放文件
        JsBridgeTools.registerHandler("pauseAudioPlay");
        // 恢复语音播放文件
        JsBridgeTools.registerHandler("resumeAudioPlay");
        // 停止语音播放文件
        JsBridgeTools.registerHandler("stopAudioPlay");
        // 删除语音文件
        JsBridgeTools.registerHandler("deleteAudioFile");
        // 获取缓存大小
        JsBridgeTools.registerHandler("cacheSize");
        // 清除本地缓存
        JsBridgeTools.registerHandler("clearCache");
        // web 页面边距
        JsBridgeTools.registerHandler("webViewMargin");
        // 主题色
        JsBridgeTools.registerHandler("themeColor");
        // 压缩视频
        JsBridgeTools.registerHandler("compressVideo");
        // 压缩图片
        JsBridgeTools.registerHandler("compressImage");
        // 截屏
        JsBridgeTools.registerHandler("screenshot");

        // 设置本地缓存
        JsBridgeTools.registerHandler("setStorage");
        // 读取本地缓存
        JsBridgeTools.registerHandler("getStorage");
        // 清除本地缓存
        JsBridgeTools.registerHandler("clearStorage");
        // 设置屏幕亮度
        JsBridgeTools.registerHandler("setBrightness");
        // 健康信息
        JsBridgeTools.registerHandler("healthInfo");
        // 震动
        JsBridgeTools.registerHandler("vibrator");
        // 打开微信小程序
        JsBridgeTools.registerHandler("openWXMini");

        //注册推流事件
        // 调起摄像头开启预览
        JsBridgeTools.registerHandler("previewCamera");
        // 开启推流
        JsBridgeTools.registerHandler("startPush");
        // 重新推流
        JsBridgeTools.registerHandler("reStartPush");
        // 切换前后置摄像头
        JsBridgeTools.registerHandler("switchPushCamera");
        // 停止推流
        JsBridgeTools.registerHandler("stopPush");
        // 关闭推流容器
        JsBridgeTools.registerHandler("closePushContainer");
        // 设置 镜像画面
        JsBridgeTools.registerHandler("setMirror");
        // 设置 美颜风格
        JsBridgeTools.registerHandler("setBeautyStyle");
        // 设置 美颜
        JsBridgeTools.registerHandler("setBeautyLevel");
        // 设置 美白
        JsBridgeTools.registerHandler("setWhitenessLevel");
        // 设置 红润
        JsBridgeTools.registerHandler("setRuddyLevel");
        // 设置 画质
        JsBridgeTools.registerHandler("setQuality");
        // 设置 v脸
        JsBridgeTools.registerHandler("setFaceSlimLevel");
        // 暂停推流
        JsBridgeTools.registerHandler("pausePush");
        // 继续推流
        JsBridgeTools.registerHandler("resumePush");
        // 添加推流事件监听
        JsBridgeTools.registerHandler("addPushEventListener");
        // 设置支持滚动
        JsBridgeTools.registerHandler("setPushPageScroll");


        // 注册播放事件
        // 调起播放器开启播放
        JsBridgeTools.registerHandler("startPlayer");
        // 关闭播放
        JsBridgeTools.registerHandler("closePlayer");
        // 切换播放地址
        JsBridgeTools.registerHandler("switchPlayerUrl");
        // 暂停播放
        JsBridgeTools.registerHandler("pausePlay");
        // 继续播放
        JsBridgeTools.registerHandler("resumePlay");
        // 添加播放事件监听
        JsBridgeTools.registerHandler("addPlayerEventListener");
        // 设置支持滚动
        JsBridgeTools.registerHandler("setPlayerPageScroll");


        // 直播权限
        JsBridgeTools.registerHandler("livePermission");

        // The vConsole script is added only when KuangUtil.isDebug() is true, before the
        // properties are set.
        if (KuangUtil.isDebug()) {
            // 注入控制台
            JsBridgeTools.injectVconsoleToWebView();
        }

        // Runs last so the properties land on the window.kuang object created at the start; they
        // go in one script, and HashMap order doesn't matter because each key sets a different
        // property.
        JsBridgeTools.injectPropertyToWebView(map);
    }
}
