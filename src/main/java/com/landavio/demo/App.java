/*
 * Sets up the utility library with the application context, registers the push message receiver,
 * then records this start in the stored launch history before any activity runs.
 */
package com.landavio.demo;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.mob.pushsdk.MobPush;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        // 推送消息接收
        MobPush.addPushReceiver(new MobPushMessageReceiver());
        KuangUtil.addLauchHistory();
    }
}
