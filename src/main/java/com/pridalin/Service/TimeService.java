package com.pridalin.Service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.pridalin.OreoService;

/**
 * The periodic worker AppController.StartApp starts before Android N. It runs OreoService's pass
 * (resend the offline table and pending read marks every 10 s) by scheduling that job, the same one
 * StartApp schedules on N and later, and then stays started so StartApp does not schedule it again.
 */
public class TimeService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(5, new ComponentName(this, OreoService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(jobInfo);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
