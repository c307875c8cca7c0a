package com.dradadex.otstudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.util.Logger;

import java.util.Calendar;

/**
 * call runPeriodicTasks to process periodic tasks
 * processHourly
 * processDaily
 */

public abstract class PeriodicTask extends AsyncTask {
    /**
     * Copies of the stored values, reloaded from preferences on every run.
     */
    private static int lastDay = -1;
    private static int lastHour = -1;
    private static String DAY_KEY = "periodictask.day";
    private static String HOUR_KEY = "periodictask.hour";
    protected static Context appContext;

    public static void runPeriodicTasks(Context context) {
        appContext = context;
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        lastDay = preferences.getInt(DAY_KEY, -1);
        lastHour = preferences.getInt(HOUR_KEY, -1);
        SharedPreferences.Editor editor = preferences.edit();
        Log.d("PeriodicTask", "fw periodic task, day = " + lastDay + ", hour = " + lastHour);
        Analytics.logEvent(CleanerApplication.getInstance(), "alive_task_start");

        Calendar cal = Calendar.getInstance();
        // DATE is the day of the month. The same date a month later, with no run in between, does
        // not count as a new day; the hour check works the same way across days.
        int now_day = cal.get(Calendar.DATE);
        int now_hour = cal.get(Calendar.HOUR_OF_DAY);

        if (now_day != lastDay) {
            lastDay = now_day;
            editor.putInt(DAY_KEY, lastDay);
            // The daily step comes first, so a new day's config fetch starts before that hour's
            // check. The fetch is asynchronous and may finish after the check.
            processDaily(now_day, now_hour);
        }

        if (now_hour != lastHour) {
            lastHour = now_hour;
            editor.putInt(HOUR_KEY, lastHour);
            processHourly(now_day, now_hour);
        }

        // Only changed values are written; commit blocks until they are stored.
        editor.commit();
    }

    public static void processHourly(int day, int hour) {
        Logger.logDebug("PeriodicTask", "fw processPerhour " + day + ":" + hour);
        NotifyTask task = new NotifyTask();
        // AsyncTask.execute must be called on the main thread; AliveJobService calls this from its
        // main-thread handler.
        task.execute(new Integer[]{day, hour});
    }

    public static void processDaily(int day, int hour) {
        Logger.logDebug("PeriodicTask", "fw processPerday " + day + ":" + hour);
        Analytics.logEvent(CleanerApplication.getInstance(), "alive_daily_task");
        ConfigManager.fetchConfig(appContext);
    }
    /**
     * Override to do the task's work; receives the day of the month and the hour of the day.
     *
     * override me
     * the method is run in a background thread
     */
    protected String runTask(Integer... params) {
        return "Periodic Task Done.";
    }

    /**
     * Override to handle the result of the task.
     *
     * override me
     * the method is run on main thread
     */
    protected void onResult(String result) {

    }

    /**
     * You can override it to get real-time progress, you can update the UI in this method
     *
     * override me
     * the method is run on main thread
     */
    protected void onProgress(Integer... p) {

    }

    @Override
    protected Object doInBackground(Object... params) {
        // execute receives an Integer[] from processHourly, so the cast holds; any other array
        // type would fail here.
        return runTask((Integer[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgress((Integer[])values);
    }
}
