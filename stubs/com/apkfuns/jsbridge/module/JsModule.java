/*
 * 替身 (stand-in): 代替本仓库拿不到的 JsBridge 库 (com.apkfuns.jsbridge)。
 * 模块: 页面经 JsBridge.名字.方法(options) 调它的 public 方法 (参数为 JBMap)。
 */
package com.apkfuns.jsbridge.module;

public abstract class JsModule {
    public abstract String getModuleName();
}
