package com.calnotix.audiorecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the screen where the user grants this app's permissions: the maker's own permission page
 * where one is known, else the app details page of the system settings.
 */
public class JumpPermissionManagement {

    public static void GoToSetting(Activity activity) {
        // The name is lowercased for matching; "honor" devices use the huawei page.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        Intent intent = null;
        if (maker.contains("huawei") || maker.contains("honor")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (maker.contains("xiaomi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else if (maker.contains("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", activity.getPackageName());
        }
        // Other makers go straight to the app details page.
        if (intent == null) {
            ApplicationInfo(activity);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ApplicationInfo(activity);
        }
    }

    //系统设置中的应用详情页
    public static void ApplicationInfo(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:<name>" URI selects this app's page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
