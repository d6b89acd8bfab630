/*
 * Job-scheduler path for the periodic phone-home call: PhoneHomeIntentService returns this class
 * from getJobClass. startJob runs PhoneHomeManager.phoneHome with the given context and then marks
 * the job finished. endJob keeps no state and does nothing.
 */
package com.ibm.mce.sdk.registration;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.util.Logger;

/**
 * Job-scheduler APIs such as JobParameters first appear at API level 21.
 */
@TargetApi(21)
public class PhoneHomeJob implements MceSdkJob<Object>
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/** Basic logging tag. */
	private static final String TAG = "PhoneHomeJob";

	@Override
	public void endJob(MceJobService service, Object payload)
	{
	}

	@Override
	public boolean isThreaded()
	{
		return true;
	}

	@Override
	public void startJob(Context context, MceJobService service, Object payload, JobParameters params)
	{
		Logger.d(TAG, "Phone Home wakeful trigger was called from job");
		PhoneHomeManager.phoneHome(context);

		// Passing false tells the scheduler not to retry this run. The next phone home comes from
		// the next scheduled job.
		service.jobFinished(params, false);
	}
}
