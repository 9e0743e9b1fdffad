/*
 * 替身 (stand-in): 代替本仓库拿不到的 JsBridge 库 (com.apkfuns.jsbridge)。
 * 静态模块的基类; 本项目只继承它 (JsBridgeTools)。
 */
package com.apkfuns.jsbridge.module;

public abstract class JsStaticModule {
}
