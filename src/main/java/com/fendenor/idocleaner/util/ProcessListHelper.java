/*
 * Wraps ActivityManager's running-process query so it never yields null, and decides whether that
 * query counts as usable, recording the answer through PrefsStore. isProcessListUnavailable takes
 * its list from getRunningProcesses, and UsageAccess calls it before checking app ops.
 */
package com.fendenor.idocleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessListHelper {

    /**
     * A null manager, a thrown exception or a null list from the system all yield a new empty
     * list, so callers can iterate without a null check.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
        if (null != activityManager) {
            try {
                runningProcesses = activityManager.getRunningAppProcesses();
            } catch (Exception e) {
            }
        }
        if (null == runningProcesses){
            runningProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        return runningProcesses;
    }

    /**
     * Returns and stores true only below SDK 21; on 21 and later the result is false whatever the
     * loop finds. Either way the value is saved under getRunningAppProcessInterfaceAvailable with
     * a synchronous commit, so each call writes to disk.
     */
    public static boolean isProcessListUnavailable(Context context) {
        boolean getRunningAppProcessInterfaceAvailable = false;
        if (android.os.Build.VERSION.SDK_INT < 21 /*Build.VERSION_CODES.LOLLIPOP*/) {
            getRunningAppProcessInterfaceAvailable = true;
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = getRunningProcesses(activityManager);
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                String packageName = info.processName;
                // The package is the process name when that name appears in pkgList, otherwise the
                // first pkgList entry; a null or empty pkgList keeps the process name.
                if (null != info.pkgList && info.pkgList.length > 0) {
                    packageName = info.pkgList[0];
                    for (int i = 0; i < info.pkgList.length; i++) {
                        if (info.processName.equals(info.pkgList[i])) {
                            packageName = info.processName;
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                    // another app's process is visible; the stored flag stays false either way
                    getRunningAppProcessInterfaceAvailable = false;
                    break;
                }
            }
        }
        PrefsStore.setBoolean(context,
                "getRunningAppProcessInterfaceAvailable",
                getRunningAppProcessInterfaceAvailable);
        return getRunningAppProcessInterfaceAvailable;
    }

}
