/*
 * 替身 (stand-in): 代替本仓库拿不到的 OkGo 库 (com.lzy.okgo), 只有本项目用到的成员, 按调用方写成;
 * 请求真的经 OkHttp 发出, 回调与进度都在主线程上。
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
