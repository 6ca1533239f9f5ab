/*
 * Stand-in for Firebase JobDispatcher, which hands jobs to Google Play services' scheduler, a host
 * that is not here: jobs are kept by tag in the driver and not run; whoever hosts a JobService
 * calls onStartJob with the Job itself as its JobParameters.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
