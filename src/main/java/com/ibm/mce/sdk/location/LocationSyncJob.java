/*
 * Job-scheduler counterpart of the location sync alarm: it runs
 * LocationSyncAlarmListener.runLocationSync and reports the job finished.
 */
package com.ibm.mce.sdk.location;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;

@TargetApi(21)
public class LocationSyncJob implements MceSdkJob<Object> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Examplesoft 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    @Override
    public boolean isThreaded() {
        return true;
    }

    @Override
    public void startJob(Context application, final MceJobService jobService, Object inputData, final JobParameters jobParameters) {
        LocationSyncAlarmListener.runLocationSync(application);
        // Reported finished as soon as runLocationSync returns; any location cycle it starts runs
        // under its own job or service. Passing false asks the scheduler not to reschedule.
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void endJob(MceJobService jobService, Object inputData) {

    }
}
