/*
 * Answers whether this app holds the usage-stats app-op and whether the system offers a
 * usage-access settings screen. hasUsageAccess consults ProcessListHelper first, then
 * AppOpsManager; the settings check resolves the settings intent against installed activities.
 */
package com.fendenor.idocleaner.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class UsageAccess {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        // isProcessListUnavailable is true only below SDK 21, so this shortcut returns true only
        // there; the call also writes its result to prefs as a side effect.
        if (ProcessListHelper.isProcessListUnavailable(context) && android.os.Build.VERSION.SDK_INT < 22/*Build.VERSION_CODES.LOLLIPOP_MR1*/) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Checks the op for this app's own uid and package without throwing, and only MODE_ALLOWED
        // counts, so a default or ignored mode reads as no access.
        int checkResult = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return AppOpsManager.MODE_ALLOWED == checkResult;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessSettingsAvailable(Context context) {
        boolean usageAccessSettingsAvailable = false;
        // Below SDK 26 this reports false without querying the package manager.
        if (Build.VERSION.SDK_INT >= 26/*Build.VERSION_CODES.O*/) {
            usageAccessSettingsAvailable = canResolveIntent(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        return usageAccessSettingsAvailable;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) {
            return false;
        }

        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which startActivity with this intent would need.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList != null && resolveInfoList.size() > 0;
    }

}
