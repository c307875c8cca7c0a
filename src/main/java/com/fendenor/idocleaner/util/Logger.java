/*
 * Static debug, warning and error calls keyed by a tag, with Throwable overloads for debug and
 * warning; a call costs only evaluating its arguments.
 */
package com.fendenor.idocleaner.util;

/**
 * Logging facade; all methods are no-ops.
 */
public class Logger {

    public static void logDebug(String TAG, String msg) {
    }

    public static void logDebug(String TAG, String msg, Throwable tr) {
    }

    public static void logWarning(String TAG, String msg) {
    }

    public static void logWarning(String TAG, String msg, Throwable tr) {
    }

    public static void logError(String TAG, String msg) {
    }
}
