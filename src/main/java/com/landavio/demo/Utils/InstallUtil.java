/*
 * Checks whether this app may install packages, can send the user to the settings screen to grant
 * that, and starts the system installer for an APK file. Results come back through callback
 * interfaces, because the permission request goes out to a settings screen and comes back later.
 */
package com.landavio.demo.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

public class InstallUtil {

    // 是否允许安装未知来源应用 (Android 8.0 起要用户授权)
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        // The version test comes first, so canRequestPackageInstalls, which exists from API 26, is
        // never called on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    // 打开授权设置页, 用户回到应用时再检查一次
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        // The listener is registered before settings opens, so the return to the foreground is
        // caught. It removes itself on the first foreground event, so each call rechecks only
        // once.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity a) {
                AppUtils.unregisterAppStatusChangedListener(this);
                checkInstallPermission(activity, callBack);
            }

            @Override
            public void onBackground(Activity a) {
            }
        });
        // This settings action exists only from API 26, and the package URI opens this app's own
        // entry; call it after a denied check on those versions.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void installAPK(Activity activity, String apkPath, InstallCallBack callBack) {
        try {
            activity.startActivity(IntentUtils.getInstallAppIntent(new File(apkPath)));
            // onSuccess means only that the installer screen was started, not that the package was
            // installed.
            callBack.onSuccess();
        } catch (Exception e) {
            // An exception from starting the activity, such as no matching handler, is passed to
            // onFail instead of being thrown.
            callBack.onFail(e);
        }
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }
}
