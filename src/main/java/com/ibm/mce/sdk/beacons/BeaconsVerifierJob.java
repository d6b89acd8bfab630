/*
 * Job form of BeaconsVerifier, used when its service cannot be started: starting the job begins
 * the runNext loop, and endJob does nothing.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;

@TargetApi(21)
public class BeaconsVerifierJob
  implements MceSdkJob<Object>
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  
  public void endJob(MceJobService jobService, Object jobMetaData) {}
  
  public boolean isThreaded()
  {
    return false;
  }
  
  public void startJob(Context context, MceJobService jobService, Object jobMetaData, JobParameters params)
  {
    BeaconsVerifier.runNext(context);
    // The job is reported finished at once with no reschedule; later checks come from runNext
    // re-posting itself on the handler.
    jobService.jobFinished(params, false);
  }
}
