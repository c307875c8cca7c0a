/*
 * Static helpers: copying a bundled asset to a file, reading and writing a text file line by line,
 * detecting MIUI from build properties, naming the current process, and a device gate driven by an
 * inline JSON config. The file helpers catch I/O errors, printing stack traces or returning false,
 * instead of throwing them. isMainProcess builds on getCurrentProcessName, and isMiui reads its
 * keys through BuildProp.
 */
package com.fendenor.idocleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static volatile boolean ready = false;

    /**
     * Streams the asset in 4096-byte chunks into dstFile, overwriting it, and returns false if
     * opening, reading or writing throws; a failure while closing is ignored and the result is
     * still true.
     */
    public static boolean copyAsset(Context context, String assetFileName, File dstFile) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetFileName);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }

    /**
     * Returns every line read before any error, so a missing file gives an empty list and a
     * mid-read failure gives a partial one; readLine strips the line terminators.
     */
    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    /**
     * Truncates the file and writes each entry followed by "\n", so ["a","b"] becomes "a\nb\n"
     * with a trailing newline; readLines gives back the same entries when none of them contains a
     * line break.
     */
    public static void writeLines(File file, List<String> lines) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < lines.size(); i++) {
                writer.write(lines.get(i)+"\n");
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports MIUI when build.prop defines any one of the three keys below; if build.prop cannot
     * be read the answer is false.
     */
    public static boolean isMiui() {
        boolean bRet = false;
        try {
            BuildProp oProp = BuildProp.open();
            if (oProp.getProperty("ro.miui.ui.version.code", null) != null
                    || oProp.getProperty("ro.miui.ui.version.name", null) != null
                    || oProp.getProperty("ro.miui.internal.storage", null) != null) {
                bRet = true;
            }
        } catch (IOException e) {
           //nothing
        }
        return bRet;
    }

    /**
     * Scans the running processes for this pid and returns that entry's name, or null when no
     * entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        String mainProcessName = context.getPackageName();
        // The default process is named after the package, so equality means the main process; a
        // null name from getCurrentProcessName yields false.
        return mainProcessName.equals(processName);
    }

    /**
     * Returns false only when SDK_INT is in ban_sdk_versions and Build.BRAND matches no entry of
     * excluded_brands case-insensitively; every other case returns true. For example SDK 22 with a
     * listed brand returns true, SDK 22 with an unlisted brand returns false, and SDK 28 returns
     * true whatever the brand.
     */
    public static boolean isExcludedDevice() {
        boolean bResult = true;
        JSONObject appCfgObj = null;
        String appCfg = "{" +
                         "\"ban_sdk_versions\": [21, 22]," +
                        "\"excluded_brands\": [\"samsung\"," +
                        "\"google\"," +
                        "\"xiaomi\"," +
                        "\"redmi\"," +
                        "\"sony\"," +
                        "\"lge\"]" +
                        "}";

        try {
            appCfgObj = new JSONObject(appCfg);
        } catch (JSONException e) {
            e.printStackTrace();
            return bResult;
        }

        if (null != appCfgObj) {
            //check containing ban sdk versions
            final int sdkVersion = Build.VERSION.SDK_INT;
            try {
                JSONArray banSdkList = appCfgObj.getJSONArray("ban_sdk_versions");
                boolean containBanSdkVersion = false;
                if (null != banSdkList) {
                    for (int i = 0; i < banSdkList.length(); i++) {
                        if (sdkVersion == banSdkList.getInt(i)) {
                            containBanSdkVersion = true;
                            break;
                        }
                    }
                }

                if (containBanSdkVersion) {
                    //check containing currnet brand in the excluded brands
                    final String currentBrand = android.os.Build.BRAND;

                    // From here the default becomes false, so only a brand match in the loop below
                    // sets it back to true.
                    bResult = false;
                    JSONArray excludedBrandList = appCfgObj.getJSONArray("excluded_brands");

                    if (null != excludedBrandList) {
                        for (int i = 0; i < excludedBrandList.length(); i++) {
                            String oneExcludedBrand = excludedBrandList.getString(i);

                            if (!TextUtils.isEmpty(oneExcludedBrand) &&
                                    oneExcludedBrand.equalsIgnoreCase(currentBrand)) {
                                bResult = true;
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key or a wrongly typed entry falls back to true, the same as the
                // starting value.
                bResult = true;
            }
        }

        return bResult;
    }
}
