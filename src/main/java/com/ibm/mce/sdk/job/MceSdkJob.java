/*
 * Defines a job MceJobService runs: startJob gets a typed payload and JobParameters, endJob the
 * same payload.
 */
package com.ibm.mce.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * Work run by MceJobService.
 */
public interface MceSdkJob<T> {

    boolean isThreaded();

    void startJob(Context context, MceJobService service, T payload, JobParameters params);

    void endJob(MceJobService service, T payload);
}
