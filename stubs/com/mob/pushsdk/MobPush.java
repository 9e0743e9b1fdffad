/*
 * 替身 (stand-in): 推送服务 (com.mob.pushsdk) 不在这里重建, 这只是让本项目代码能运行的简单替身,
 * 只有本项目用到的成员。
 * 登记接收器; 注册 id 在本机生成一次并保存。
 */
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * The id is a random UUID made and kept on this device, not one issued by the push service as
     * in the real SDK.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        if (!sp.contains("regId")) {
            sp.edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
        return sp.getString("regId", null);
    }
}
