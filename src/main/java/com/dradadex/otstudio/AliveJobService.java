package com.dradadex.otstudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

/**
 *
 * Job that runs the periodic tasks
 *
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {
    /**
     * Set on the first job start and never cleared, so isRunning stays true for the rest of the
     * process once a job has started.
     */
    private volatile static Service runningService = null;

    public static boolean isRunning() {
        return runningService != null;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PeriodicTask.runPeriodicTasks(getApplicationContext());
            // false: the run ended normally and is not retried; the periodic schedule carries on.
            jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {

        runningService = this;
        // The handler was created on the service's main thread. Returning true keeps the job open
        // until jobFinished.
        Message m = Message.obtain(handler, 1, params);
        handler.sendMessage(m);

        //The work continues on the handler, which calls jobFinished when it is done.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        //If this method gets called, remove any pending messages.
        handler.removeMessages(1);
        // false: a stopped run is not retried.
        return false;
    }


}
