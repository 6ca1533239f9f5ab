/*
 * Stand-in for Firebase JobDispatcher, which hands jobs to Google Play services' scheduler, a host
 * that is not here: jobs are kept by tag in the driver and not run; whoever hosts a JobService
 * calls onStartJob with the Job itself as its JobParameters.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final String mTag;
    private final Bundle mExtras;

    private Job(String tag, Bundle extras) {
        mTag = tag;
        mExtras = extras;
    }

    String getTag() {
        return mTag;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    public static final class Builder {
        private String mTag;
        private Bundle mExtras = new Bundle();

        Builder() {
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            return this;
        }

        public Builder addConstraint(int constraint) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Job build() {
            return new Job(mTag, mExtras);
        }
    }
}
