/*
 * Runs inside MceJobService on API 21 and later. It gives the shared LocationUpdateReceiver the
 * service and job parameters and starts location tracking. The job reports itself as not threaded,
 * and endJob does nothing.
 */
package com.ibm.mce.sdk.location;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;

/**
 * Gets one location fix from MceJobService (API 21+); the receiver finishes the job.
 */
@TargetApi(21)
public class LocationRetrieveJob implements MceSdkJob<Object> {

    @Override
    public boolean isThreaded() {
        return false;
    }

    @Override
    public void startJob(Context context, MceJobService service, Object payload, JobParameters params) {
        LocationRetrieveService.LocationUpdateReceiver receiver = LocationRetrieveService.getLocationUpdateReceiver(context);
        // Set before tracking starts, so the receiver already holds the service and params when an
        // update arrives.
        receiver.setMceJobService(service, params);
        receiver.startLocationTracking();
    }

    @Override
    public void endJob(MceJobService service, Object payload) {
    }
}
