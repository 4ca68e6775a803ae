/*
 * Checks that three triggers each start BackgroundService: the boot broadcast, the periodic job
 * and the repeating alarm that the running service arms. One method walks them in order because
 * each step relies on the one before. The job check needs the service not yet running, and the
 * alarm only appears once Phone.runServices has run the service. Started services are read from
 * the application's shadow queue, so the test peeks at it, takes from it or clears it as each step
 * needs.
 */
package com.nortaren.weatherlike;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortaren.weatherlike.service.BackgroundService;
import com.nortaren.weatherlike.service.KJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The boot receiver, the job service and the two-hour alarm start BackgroundService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootJobAndAlarmStartTheBackgroundService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so idling it delivers the boot intent before
        // the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(shadowOf(app).getNextStartedService());

        // The job the app schedules starts it while it is not running in this process ...
        KJobService.scheduleJob();
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(KJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        KJobService jobService = Robolectric.buildService(KJobService.class).create().get();
        // False tells the scheduler the job's work is already done, so no jobFinished call
        // follows.
        assertFalse(jobService.onStartJob(null));
        // Peeked, not taken, so the intent stays in the started-service queue.
        Intent started = shadowOf(app).peekNextStartedService();
        assertStarted(started);

        // ... but not once it runs.
        Phone.runServices();
        jobService.onStartJob(null);
        // Null shows the second onStartJob queued no start, given that the queue is empty after
        // Phone.runServices.
        assertNull(shadowOf(app).peekNextStartedService());

        // Ten seconds after it starts, it arms a two-hour alarm that starts it again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Waits up to 20000 ms of looper time, twice the ten-second delay before the alarm is
        // armed.
        assertTrue(Phone.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 2 * 3600 * 1000 = 7,200,000 ms, two hours; the L makes the comparison against a long.
        assertEquals(2 * 3600 * 1000L, alarm.getIntervalMs());
        // Cleared so that the next started service can only come from the alarm firing.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        Intent again = shadowOf(app).getNextStartedService();
        assertStarted(again);
        // getIntExtra falls back to 0, so a start without the check_type extra fails here.
        assertEquals(17, again.getIntExtra("check_type", 0));
    }

    private static void assertStarted(Intent service) {
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
    }
}
