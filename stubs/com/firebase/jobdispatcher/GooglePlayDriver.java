/*
 * Stand-in for Firebase JobDispatcher, which hands jobs to Google Play services' scheduler, a host
 * that is not here: jobs are kept by tag in the driver and not run; whoever hosts a JobService
 * calls onStartJob with the Job itself as its JobParameters.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {

    private static final Map<String, Job> sJobs = new HashMap<>();

    public GooglePlayDriver(Context context) {
    }

    void schedule(Job job) {
        synchronized (sJobs) {
            sJobs.put(job.getTag(), job);
        }
    }

    public int cancel(String tag) {
        synchronized (sJobs) {
            return sJobs.remove(tag) != null ? 0 : 1;
        }
    }
}
