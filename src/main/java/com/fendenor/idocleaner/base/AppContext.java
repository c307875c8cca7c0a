/*
 * Keeps the Application given to init in a static field so any code can reach a Context through
 * getContext, which returns null before init.
 */
package com.fendenor.idocleaner.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Application context holder.
 */
public class AppContext {
    private static Application application;
    private static Handler handler;

    public static void init(Application application) {
        AppContext.application = application;
        handler = new Handler();
    }

    public static Context getContext() {
        return application;
    }
}
