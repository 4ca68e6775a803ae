/*
 * A periodic JobScheduler job that restarts BackgroundService while AppSettings reports isNotified
 * as false. scheduleJob registers the job on API 21 and up. Each run is handled synchronously in
 * onStartJob, which returns false so the job counts as finished right away. onStopJob returns
 * false, so an interrupted run is not rescheduled.
 */
package com.nortaren.weatherlike.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.AppSettings;

@TargetApi(21)
public class KJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        boolean isNotified = AppSettings.getInstance().isNotified();
        if (!isNotified) {
            Log.v("KJobService","onStartJob1");
            BackgroundService.start();
        }
        // False tells JobScheduler that no work is still running, so the job is finished as soon
        // as this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        Log.e("KJobService","onStopJob");

        return false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(21)
    public static void scheduleJob() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ;
        }
        JobScheduler js = (JobScheduler)App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same job id 1 replaces the existing job, so repeated calls
        // keep a single job; the package name is written out rather than taken from the context.
        JobInfo job = new JobInfo.Builder(1,new ComponentName("com.nortaren.weatherlike",KJobService.class.getName()))
                .setPeriodic(5000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)  //设置网络
                .build();
        js.schedule(job);


    }
}
