/*
 * 替身 (stand-in): 推送服务 (com.mob.pushsdk) 不在这里重建, 这只是让本项目代码能运行的简单替身,
 * 只有本项目用到的成员。
 */
package com.mob.pushsdk;

import android.content.Context;

/**
 * MobPush in this stub only stores receivers and never calls them.
 */
public interface MobPushReceiver {
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
