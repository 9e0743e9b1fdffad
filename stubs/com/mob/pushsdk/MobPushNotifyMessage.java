/*
 * 替身 (stand-in): 推送服务 (com.mob.pushsdk) 不在这里重建, 这只是让本项目代码能运行的简单替身,
 * 只有本项目用到的成员。
 */
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * This stub keeps only four fields, set once in the constructor, while MobPush's notify message
 * also carries other fields such as a timestamp.
 */
public class MobPushNotifyMessage {
    private final String messageId;
    private final String title;
    private final String content;
    private final HashMap<String, String> extrasMap;

    public MobPushNotifyMessage(String messageId, String title, String content, HashMap<String, String> extrasMap) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.extrasMap = extrasMap;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{messageId=" + messageId + ", title=" + title + ", content=" + content
                + ", extrasMap=" + extrasMap + "}";
    }
}
