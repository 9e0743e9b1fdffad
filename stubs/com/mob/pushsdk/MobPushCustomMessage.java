/*
 * 替身 (stand-in): 推送服务 (com.mob.pushsdk) 不在这里重建, 这只是让本项目代码能运行的简单替身,
 * 只有本项目用到的成员。
 */
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
