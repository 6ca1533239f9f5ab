/*
 * Stand-in for Firebase JobDispatcher, which hands jobs to Google Play services' scheduler, a host
 * that is not here: jobs are kept by tag in the driver and not run; whoever hosts a JobService
 * calls onStartJob with the Job itself as its JobParameters.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
