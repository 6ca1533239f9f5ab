/*
 * Stand-in for Firebase JobDispatcher, which hands jobs to Google Play services' scheduler, a host
 * that is not here: jobs are kept by tag in the driver and not run; whoever hosts a JobService
 * calls onStartJob with the Job itself as its JobParameters.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        return new RetryStrategy();
    }

    public void mustSchedule(Job job) {
        mDriver.schedule(job);
    }

    public int cancel(String tag) {
        return mDriver.cancel(tag);
    }
}
