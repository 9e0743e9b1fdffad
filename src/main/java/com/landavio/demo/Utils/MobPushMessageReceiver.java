/*
 * Receives MobPush SDK callbacks and prints most of them to standard output. A click on a
 * notification is turned into a JSON object that is passed to the statically registered listener.
 * If no listener is registered, the message's text form is stored in SPUtils preferences under the
 * key "notification". getNotificationToken reports the static regId together with a fixed provider
 * name.
 */
package com.landavio.demo.Utils;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.util.HashMap;
import java.util.Map;

public class MobPushMessageReceiver implements MobPushReceiver {

    /**
     * Reported as the token by getNotificationToken; it stays null until something assigns it.
     */
    public static String regId;

    /**
     * Static, so it is shared by every receiver instance; while it is null, opened notifications
     * are saved to preferences instead of being delivered.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    @Override
    public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
        System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());
    }

    @Override
    public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
        System.out.println("MobPush onNotifyMessageReceive:" + mobPushNotifyMessage.toString());

    }

    @Override
    public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
        System.out.println("MobPush onNotifyMessageOpenedReceive:" + message.toString());
        //通知被打开后的点击事件
        JsonObject jsonObject = getNotifactionMessage(message.getTitle(), message.getContent(), GsonUtils.toJson(message.getExtrasMap()), message.getMessageId());

        // Without a listener, the raw toString of the message is stored rather than the JSON, and
        // each later opened notification overwrites the same "notification" key.
        if (mListener != null) {
            //直接把消息返给调用方
            mListener.OnListener(jsonObject);
        } else {
            SPUtils.getInstance().put("notification", message.toString());
        }
    }


    @Override
    public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
        System.out.println("onTagsCallback:" + operation + "  " + errorCode);
    }

    @Override
    public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
        System.out.println("onAliasCallback:" + alias + "  " + operation + "  " + errorCode);
    }

    /**
     * Builds {msgId, title, content, customContent}, where customContent is the extras JSON parsed
     * back into an object; for example, extras {"page":"home"} becomes a nested object rather than
     * a string.
     */
    private JsonObject getNotifactionMessage(String title, String content, String extras, String msgId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("msgId", msgId);
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("content", content);
        JsonObject customContent = GsonUtils.fromJson(extras, JsonObject.class);
        jsonObject.add("customContent", customContent);
        return jsonObject;
    }

    /**
     * Returns a fresh map on each call, holding provider "MobTech" and whatever regId holds at
     * that moment.
     */
    public static Map getNotificationToken() {
        Map m = new HashMap();
        m.put("provider", "MobTech");
        m.put("token", regId);
        return m;
    }

    public interface onListener {
        void OnListener(JsonObject message);
    }
}
