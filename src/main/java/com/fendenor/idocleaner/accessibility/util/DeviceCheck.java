/*
 * Two static checks gate the automation: whether the OS is recent enough, and whether this app's
 * service is listed as enabled in the system settings.
 */
package com.fendenor.idocleaner.accessibility.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fendenor.idocleaner.accessibility.IdoAccessibilityService;

public class DeviceCheck {

    /** The OS can run the automation: view-id search needs API 18. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** This app's service is enabled in the accessibility settings. */
    public static boolean isSupportedIn(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null or empty when no accessibility service is enabled.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, IdoAccessibilityService.class);
        // The setting joins flattened component names with ':'; each is parsed back to a
        // ComponentName, so the short and full class-name forms compare equal, and an entry that
        // fails to parse gives null, which never matches.
        for (String name : enabled.split(":")) {
            ComponentName enabledService = ComponentName.unflattenFromString(name);
            if (service.equals(enabledService)) {
                return true;
            }
        }
        return false;
    }
}
