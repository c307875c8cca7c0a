/*
 * Reads memory and input-method facts from the system: per-process PSS through ActivityManager,
 * the package of the default input method from secure settings, and free and total memory parsed
 * from /proc/meminfo with TextParser. Each call queries afresh and keeps no state; the
 * input-method and meminfo readers catch errors and return empty or zero results.
 */
package com.fendenor.idocleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class SystemInfo {

    // 返回单位KB
    public static int[] getProcessPss(ActivityManager am, int[] pids) {
        int[] pssInfo;
        // The result follows the order of pids, so pssInfo[i] belongs to pids[i].
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
        pssInfo = new int[memoryInfo.length];
        for (int i = 0; i < memoryInfo.length; i++) {
            Debug.MemoryInfo mi = memoryInfo[i];
            pssInfo[i] = mi.getTotalPss();
        }
        return pssInfo;
    }

    /**
     * Matches the default IME id from secure settings against the enabled input methods and
     * returns that method's package; no match, a null id or any exception leaves the empty string.
     */
    public static String getDefaultInputMethodPackage(Context context) {
        String defaultImm = "";
        try {
            String defaultImeId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodList = imm.getEnabledInputMethodList();
            int size = inputMethodList.size();

            for (int i = 0; i < size; i++) {
                InputMethodInfo inputMethodInfo = (InputMethodInfo) inputMethodList
                        .get(i);
                if (inputMethodInfo.getId().equals(defaultImeId)) {
                    defaultImm = inputMethodInfo.getPackageName();
                    break;
                }
            }
        } catch (Exception e) {
            // nothing
        }
        return defaultImm;
    }

    /**
     * Returns {free, total} in kB, where free sums MemFree and Cached; for example MemTotal
     * 2048000, MemFree 300000 and Cached 500000 give {800000, 2048000}. A zero sum or a read
     * failure returns {0, 0}.
     */
    public static int[] readMemInfo() {
        // MemFree, Cached
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String text;
            int countZero = 0;
            int free = 0, total = 0;

            while ((text = br.readLine()) != null) {
                if (text.contains("MemTotal")) {
                    countZero++;
                    total = TextParser.parseLeadingInt(text, 0);
                } else if (text.contains("MemFree")) {
                    countZero++;
                    free += TextParser.parseLeadingInt(text, 0);
                } else if (text.contains("Cached")) {
                    countZero++;
                    free += TextParser.parseLeadingInt(text, 0);
                }
                // MemTotal, MemFree and Cached sit near the top of /proc/meminfo, so the loop
                // stops after the third match without reading the rest.
                if (countZero == 3) {
                    // only for speed
                    break;
                }
            }
            if (free > 0 && total > 0) {
                int[] memInfo = new int[2];
                memInfo[0] = free;
                memInfo[1] = total;
                return memInfo;
            }

        } catch (Exception e) {
            // nothing
        } finally {
            IoUtils.close(br);
        }
        // default
        return new int[] {
                0, 0
        };
    }
}
