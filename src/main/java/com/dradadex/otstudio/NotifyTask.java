/*
 * Holds the notification schedule as three static JSON arrays, days of the month, hours of the day
 * and title/message pairs, which ConfigManager replaces from fetched or stored config or resets to
 * defaults. Run as an AsyncTask with a day and an hour, the task posts a notification only if both
 * values appear in their arrays, picking one message from the current time. The notification opens
 * MainActivity with an is_notification flag and always uses id 1 on channel "1", so each new one
 * replaces the last one still shown.
 */
package com.dradadex.otstudio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTask extends PeriodicTask {
    /**
     * Starting empty means no day can match, so nothing is shown until a config or the defaults
     * are applied.
     */
    private static JSONArray days = new JSONArray();
    private static JSONArray hours = new JSONArray();
    private static JSONArray messages = new JSONArray();

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs the execute arguments to arrive as an Integer array; processHourly passes
        // one holding the day and the hour.
        return runTask((Integer[])params);
    }

    /**
     * Fields are set one at a time; if a later array is missing, the earlier fields already hold
     * the new values and the error goes to the caller, which restores the stored config.
     */
    public static void applyConfig(JSONObject config) throws JSONException {
        try {
            days = config.getJSONArray("days");
            hours = config.getJSONArray("hours");
            messages = config.getJSONArray("messages");
        }
        catch (Exception ex) {
            Logger.logWarning("NotifyTask", "fw notify config error.", ex);
            throw ex;
        }
    }

    public static void applyDefaultConfig() {
        try {
            days = new JSONArray();
            // Every day number from 1 to 31, so together with hours 12 and 18 the default posts
            // twice a day on each day of any month.
            for(int i = 1; i<= 31; i++)
                days.put(i);

            hours = new JSONArray();
            hours.put(12);
            hours.put(18);

            messages = new JSONArray();
            JSONObject msg = new JSONObject();
            msg.put("title", "Your phone slows down over time? One tap to clean it.");
            msg.put("msg", "Speed up a lagging phone with one click.");

            messages.put(msg);
        }
        catch (Exception ex) {
            Logger.logWarning("NotifyTask", "fw notify default config error.", ex);
        }
    }


    public void showNotification(String title, String body) {
        Logger.logDebug("NotifyTask", "fw notify " + title + " " + body);
        Analytics.logEvent(CleanerApplication.getInstance(), "clean_notification_received");
        NotificationManager notificationManager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(appContext);
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.putExtra("is_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
        // refreshed by each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android 8.0 and later need a channel for a notification to appear; creating channel "1"
        // again on later calls leaves the existing channel's settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "1",
                    "fw notification",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("1");
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        mBuilder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        notificationManager.notify(1, mBuilder.build());
    }


    @Override
    protected String runTask(Integer... params) {
        // params[0] is the day of the month and params[1] the hour of the day from 0 to 23, as
        // PeriodicTask reads them from Calendar.
        int day = params[0];
        int hour = params[1];

        try {
            boolean isDayMatched = false;
            // Linear search; an entry that cannot be read as an int throws into the catch below,
            // so no notification is shown for that run.
            for (int i = 0; i < days.length(); i++) {
                int aday = days.getInt(i);
                if (aday == day) {
                    isDayMatched = true;
                    break;
                }
            }

            boolean isHourMatched = false;
            for (int i = 0; i < hours.length(); i++) {
                int aHour = hours.getInt(i);
                if (aHour == hour) {
                    isHourMatched = true;
                    break;
                }
            }

            if (isDayMatched && isHourMatched) {
                // The cast keeps the low 32 bits of the millisecond clock, which can be negative,
                // so abs is taken after the modulo: with 3 messages, a remainder of -2 gives index
                // 2. With an empty messages array the modulo by zero throws and the catch drops
                // the notification.
                int msgIndex = Math.abs((int)(System.currentTimeMillis()) % messages.length());
                JSONObject msg = messages.getJSONObject(msgIndex);
                showNotification(msg.getString("title"), msg.getString("msg"));
            }
        }
        catch(Exception ex) {
            Logger.logWarning("NotifyTask", "fw notify config error.", ex);
        }

        // The same text comes back whether a notification was shown, nothing matched or an error
        // was logged.
        return "Notify Task Done.";
    }
}
