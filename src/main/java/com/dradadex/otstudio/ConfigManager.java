/*
 * Downloads a JSON configuration on a background thread and hands the body to a Handler that
 * parses it, pushes its notify_config object into NotifyTask and stores the text in shared
 * preferences. When the request throws, returns any status but 200, or the body cannot be applied,
 * the last stored text is read back and applied instead; if that also fails, NotifyTask falls back
 * to its built-in defaults. Every preferences read and write goes through the static context that
 * fetchConfig sets, so fetchConfig has to run before saveConfig or restoreConfig.
 */
package com.dradadex.otstudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    // The system property "idocleaner.config_url" points the fetch at another server.
    private static String CONFIG_URL = System.getProperty("idocleaner.config_url", "https://api.example/config/default.json");
    /**
     * Key inside the preferences file named after the package, the same file PeriodicTask uses for
     * its day and hour.
     */
    private static String CONFIG_PREF_KEY = "configmanager.config";

    /**
     * Last parsed configuration; set to null when the stored copy cannot be used.
     */
    private static JSONObject config;
    private static Context context;

    static void saveConfig() {
        writeToPreferences();
    }

    static void restoreConfig() {
        readFromPreferences();
    }

    /**
     * Returns at once; the request, the parsing and the storing all happen later, off the caller's
     * thread.
     */
    public static void fetchConfig(Context context) {
        ConfigManager.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(CONFIG_URL);
                try {
                    Analytics.logEvent(CleanerApplication.getInstance(), "clean_notification_config_pull_total");
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String entity = EntityUtils.toString(response.getEntity(), "utf-8");

                        Message msg = new Message();
                        msg.what =1;
                        // The body travels as a String, so parsing and applying run on the
                        // handler's looper thread rather than on this worker thread.
                        msg.obj = entity.toString();
                        Logger.logDebug("ConfigManager", "fw config " + entity.toString());
                        handler.sendMessage(msg);
                        Analytics.logEvent(CleanerApplication.getInstance(), "clean_notification_config_pull_success");
                    }
                    else {
                        Logger.logDebug("ConfigManager", "fw config error: " + response.getStatusLine().toString());
                        // Unlike the success path, this fallback runs right here on the worker
                        // thread.
                        restoreConfig();
                    }
                }
                catch (Exception ex) {
                    Logger.logDebug("ConfigManager", "fw config error: " + ex.toString());
                    ex.printStackTrace();
                    restoreConfig();
                }
                finally {
                    // Releases the client's connections whether the request succeeded or threw.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    private static void writeToPreferences() {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONFIG_PREF_KEY, config.toString());
        // commit writes synchronously, blocking until the file is saved.
        editor.commit();
    }

    private static void applyNotifyConfig() throws JSONException {
        // Throws JSONException when notify_config is absent or not an object, which sends both
        // callers to their fallback.
        JSONObject nfConfig = config.getJSONObject("notify_config");
        NotifyTask.applyConfig(nfConfig);
    }

    private static void readFromPreferences() {
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            // Any stored text that fails to parse, or a notify_config that NotifyTask rejects,
            // ends in the catch below.
            String strContents = preferences.getString(CONFIG_PREF_KEY, "");
            config = new JSONObject(strContents);
            applyNotifyConfig();
        }
        catch (Exception ex) {
            config = null;
            Logger.logDebug("ConfigManager", "fw config error: null config");
            NotifyTask.applyDefaultConfig();
        }
    }

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one acted on; fetchConfig posts it with the response body as
            // obj.
            if (msg.what == 1) {
                String entity = (String)msg.obj;
                try {
                    config = new JSONObject(entity);
                    applyNotifyConfig();
                    // Saving comes after a successful apply, so a body that fails to apply never
                    // overwrites the stored copy.
                    saveConfig();
                }
                catch (Exception ex) {
                    Logger.logDebug("ConfigManager", "fw config error: " + ex.toString());
                    ex.printStackTrace();
                    restoreConfig();
                }
            }
        }
    };
}
