/*
 * Checks the periodic job's scheduling, the notification NotifyTask posts, and how the notify
 * config is fetched, saved and restored. Each test gets a fresh temp file served by a ConfigServer
 * on port 18089, and serve rewrites that file to choose the next response. The tests read
 * NotifyTask's private days, the saved SharedPreferences copy and the Analytics log tag directly
 * to see state the app keeps to itself. Fetch results are polled with waitFor.
 */
package com.dradadex.otstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendenor.idocleaner.AppTestCase;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** The periodic job and its notification, and the remote config, against the config server stand-in. */
public class PeriodicTaskTest extends AppTestCase {
    private File configFile;
    private ConfigServer server;

    /**
     * Builds a notify_config body for one day and one hour. messages is pasted in raw, so it must
     * be JSON array text: config(3, 10, "[]") gives
     * {"notify_config":{"days":[3],"hours":[10],"messages":[]}}.
     */
    static String config(int day, int hour, String messages) {
        return "{\"notify_config\":{\"days\":[" + day + "],\"hours\":[" + hour + "],\"messages\":" + messages + "}}";
    }

    static final String MESSAGES = "[{\"title\":\"Boost now\",\"msg\":\"Free some memory\"}]";

    /**
     * Overwrites the file whose path the server was given, so later fetches get this body.
     */
    void serve(String body) throws Exception {
        Files.write(configFile.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws Exception {
        configFile = File.createTempFile("config", ".json");
        server = new ConfigServer(18089, configFile.toPath());
    }

    @After
    public void stopServer() {
        // JUnit runs this before the base class's resetSingletons, so the server is down before
        // singletons are cleared.
        server.stop();
        configFile.delete();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The days NotifyTask has now, as JSON text. */
    static String days() {
        try {
            Field field = NotifyTask.class.getDeclaredField("days");
            field.setAccessible(true);
            // JSONArray.toString gives compact text such as [7], which the tests compare as
            // strings.
            return field.get(null).toString();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String savedConfig() {
        SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
        // Empty when nothing was saved, so contains checks then fail.
        return prefs.getString("configmanager.config", "");
    }

    /** Analytics logged the event since the log was last cleared. */
    static boolean logged(String event) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.contains(event));
    }

    @Test
    public void jobIsScheduledAndItsDailyAndHourlyStepsRunOncePerDayAndHour() throws Exception {
        Calendar now = Calendar.getInstance();
        // Today's date and the current hour, so the notify step matches the moment the job runs.
        serve(config(now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), MESSAGES));
        Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(AliveJobService.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 is 900000 ms, a fifteen-minute period.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isRequireCharging());
        // Starting MainActivity triggers the fetch; the test only sees its result once the saved
        // copy appears.
        waitFor("the fetched config", () -> savedConfig().contains("Boost now"));

        AliveJobService service = Robolectric.buildService(AliveJobService.class).create().get();
        service.onStartJob(null);
        waitFor("the notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Boost now", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free some memory", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Opening the notification relaunches MainActivity with is_notification set, and the end
        // of the test replays that intent.
        assertTrue(open.getBooleanExtra("is_notification", false));

        // the same day and hour: neither step runs again
        notifications().cancelAll();
        serve("not json");
        service.onStartJob(null);
        // One second of looper time gives the job the chance to post anything it would.
        advance(1000);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(savedConfig().contains("Boost now"));

        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class, open).setup();
        // The replayed notification intent makes MainActivity log the click event under the
        // Analytics tag.
        assertTrue(logged("clean_notification_clicked"));
    }

    @Test
    public void notifyPostsOnlyOnAConfiguredDayAndHourAndNeverWithoutMessages() throws Exception {
        // No activity starts here, so the shared context is set directly.
        PeriodicTask.appContext = app();
        NotifyTask.applyConfig(new JSONObject(config(3, 10, MESSAGES)).getJSONObject("notify_config"));
        // Day 4 hour 10 and day 3 hour 11 each miss one configured value, so neither posts.
        new NotifyTask().runTask(4, 10);
        new NotifyTask().runTask(3, 11);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        new NotifyTask().runTask(3, 10);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        notifications().cancelAll();
        NotifyTask.applyConfig(new JSONObject(config(3, 10, "[]")).getJSONObject("notify_config"));
        // With an empty messages array it still reports done but posts nothing.
        assertEquals("Notify Task Done.", new NotifyTask().runTask(3, 10));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // the hourly step does not count as a daily run
        ShadowLog.clear();
        PeriodicTask.processHourly(3, 10);
        assertFalse(logged("alive_daily_task"));
    }

    @Test
    public void configFallsBackToTheSavedCopyAndWithoutOneToTheDefaults() throws Exception {
        // Stopping the server before the first fetch leaves no saved copy, so NotifyTask gets its
        // built-in days. Those are checked only by their start 1,2,3 and their end 31.
        server.stop();
        ConfigManager.fetchConfig(app());
        waitFor("the defaults", () -> days().startsWith("[1,2,3,") && days().endsWith(",31]"));
        List<Notification> none = shadowOf(notifications()).getAllNotifications();
        assertTrue(none.isEmpty());

        server = new ConfigServer(18089, configFile.toPath());
        serve(config(7, 9, MESSAGES));
        ConfigManager.fetchConfig(app());
        waitFor("the fetched config", () -> days().equals("[7]"));

        serve("{\"notify_config\":{\"days\":[2],\"hours\":[3]}}");
        // Setting days to [1] first means that reading [7] afterward proves the saved copy was
        // applied again, not that state was merely left alone.
        NotifyTask.applyConfig(new JSONObject(config(1, 1, MESSAGES)).getJSONObject("notify_config"));
        ConfigManager.fetchConfig(app());
        // A config without messages is not taken, even though it parses.
        waitFor("the saved copy after a config without messages", () -> days().equals("[7]"));
        assertTrue(savedConfig().contains("Boost now"));

        serve("{\"notify_config\": oops");
        NotifyTask.applyConfig(new JSONObject(config(1, 1, MESSAGES)).getJSONObject("notify_config"));
        ConfigManager.fetchConfig(app());
        waitFor("the saved copy after a bad body", () -> days().equals("[7]"));

        server.stop();
        NotifyTask.applyConfig(new JSONObject(config(1, 1, MESSAGES)).getJSONObject("notify_config"));
        ConfigManager.fetchConfig(app());
        waitFor("the saved copy with the server down", () -> days().equals("[7]"));
        // Restarted so that stopServer has a running server to stop.
        server = new ConfigServer(18089, configFile.toPath());
    }
}
