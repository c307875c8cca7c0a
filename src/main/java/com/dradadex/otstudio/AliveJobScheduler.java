package com.dradadex.otstudio;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Schedules AliveJobService as periodic job 1. Scheduling again with the same id replaces the
 * earlier job instead of adding a second one.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobScheduler {
    /* Singleton instance of the scheduler */
    private static AliveJobScheduler instance = null;
    /* The underlying job scheduler system service */
    private JobScheduler jobScheduler;
    /* Context used to build the component of the AliveJobService to be scheduled */
    private static Context appContext;

    /* Singleton constructor */
    private AliveJobScheduler(Context context) {
        /* Set the context for this instance */
        appContext = context;
        /* Instantiate jobScheduler */
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Getter for the Singleton instance of the Job Scheduler */
    public static final AliveJobScheduler getInstance(Context context) {
        // appContext is static and set only here, so it keeps the context from the first call;
        // later calls ignore their argument.
        if (instance == null) {
            instance = new AliveJobScheduler(context);
        }
        return instance;
    }

    /**
     * Schedules the background service depending on OS version and job running status
     */
    public void scheduleJob() {
        /*
         * If service is already running or user is running below Lollipop, there is no
         * need to schedule
         */
        if (AliveJobService.isRunning() || isPreLollipop())
            return;

        /* Run the actual scheduling */
        JobInfo.Builder builder =
                new JobInfo.Builder(
                        1,
                        new ComponentName(appContext, AliveJobService.class));

        /* Set that the job is periodic */
        builder.setPeriodic(15 * 60 * 1000);
        /* Set constraints, which are required by the device for the job to be executed */
        builder.setRequiresCharging(true);

        // The job runs every 15 * 60 * 1000 = 900,000 ms, and only while the device is charging.
        // The system may run it later than that.
        JobInfo fhaJobInfo = builder.build();
        /* Perform the actual scheduling from the job scheduler singleton */
        jobScheduler.schedule(fhaJobInfo);
    }

    /** Returns if the device OS' version is lower than 5.0 */
    private boolean isPreLollipop() {
        // TargetApi only silences lint; this check keeps the job APIs from being called below API
        // 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
