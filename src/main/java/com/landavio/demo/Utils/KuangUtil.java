/*
 * Gathers device, network and launch facts through the utility library. It keeps the launch
 * history in shared preferences as a JSON list of strings. The history grows by one entry per
 * process start and is read back to decide whether this is the first launch.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 注入到 window.kuang 的设备、网络、启动信息
public class KuangUtil {

    public static Map getDeviceInfo() {
        Map m = new HashMap();
        m.put("platform", "android");
        m.put("brand", DeviceUtils.getManufacturer());
        m.put("model", DeviceUtils.getModel());
        m.put("systemVersion", DeviceUtils.getSDKVersionName());
        m.put("appVersion", AppUtils.getAppVersionName());
        return m;
    }

    public static Map getNetworkInfo() {
        Map m = new HashMap();
        m.put("isConnected", NetworkUtils.isConnected());
        // The network type is sent as the name of its enum constant.
        m.put("type", NetworkUtils.getNetworkType().name());
        return m;
    }

    // 记录本次启动 (Application 启动时调用)
    public static void addLauchHistory() {
        // Reads, changes and writes back the whole list: each start adds one time string, and the
        // list has no size limit.
        List<String> history = getLauchHistory();
        history.add(TimeUtils.getNowString());
        SPUtils.getInstance().put("launchHistory", GsonUtils.toJson(history));
    }

    // 每次启动的时间
    public static List<String> getLauchHistory() {
        // A missing key reads as "[]", so a fresh install gives an empty list rather than null.
        return GsonUtils.fromJson(SPUtils.getInstance().getString("launchHistory", "[]"), GsonUtils.getListType(String.class));
    }

    // 1: 第一次启动
    public static int isFirstLauch() {
        // The count already includes the current start, because App records it at startup; one
        // entry, or none, gives 1, and two entries give 0.
        return getLauchHistory().size() <= 1 ? 1 : 0;
    }

    public static boolean isDebug() {
        return AppUtils.isAppDebug();
    }
}
