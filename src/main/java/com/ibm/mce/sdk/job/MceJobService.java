/*
 * Runs SDK job classes through Android's JobScheduler with this service as the executing
 * component. The static scheduling methods pack the job class name and its parameters into a
 * PersistableBundle, use the class name's hash code as job id, and hand the JobInfo to the system.
 * When the system starts or stops the job, the service reads the class name back, builds a fresh
 * instance with reflection and decodes the parameters. startJob then runs either on the callback
 * thread or on a new thread, as the job's isThreaded answer chooses, and endJob runs on stop.
 */
package com.ibm.mce.sdk.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.property.PropertyContainerJsonTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a generic capability to run a job as a service. <br>
 * See {@link com.ibm.mce.sdk.job.MceJobService#scheduleForNow(Context, Class, Object)} and
 * {@link com.ibm.mce.sdk.job.MceJobService#schedule(Context, Class, Object, long)} for scheduling the job.
 */
@TargetApi(21)
public class MceJobService extends JobService {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Intent extra parameter holding the job handling class name
	 */
	public static final String JOB_CLASS_EXTRA_KEY = "jobClass";

	/**
	 * Intent extra parameter holding the job handling parameters
	 */
	public static final String JOB_PARAMETERS_EXTRA_KEY = "jobParameters";

	/**
	 * Log tag shared by every Logger call in this class.
	 */
	private static final String TAG = "MceJobService";

    /*
     * Create the parameters bundle read in by MceJobService
	 */
	@NonNull
    protected static PersistableBundle createJobPersistableBundle(Class jobClass, Object parameters) {
        // The fully qualified class name is stored so that getJob can resolve it later with
        // Class.forName.
        PersistableBundle bundle = new PersistableBundle();
		bundle.putString(JOB_CLASS_EXTRA_KEY, jobClass.getName());

		// If the JSON conversion throws, the entry stays null, and getJobParameters later reads
		// that as no parameters.
		String jsonParam = null;
        try {
			jsonParam = (new PropertyContainerJsonTemplate()).toJSON(parameters).toString();
		} catch (JSONException e) {
			Logger.d(TAG, "Failed to create job properties for " + jobClass + " with " + parameters);
		}
		bundle.putString(JOB_PARAMETERS_EXTRA_KEY, jsonParam);
        return bundle;
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private MceSdkJob getJob(JobParameters params) {
		// A null result makes onStartJob and onStopJob skip the job entirely.
		if ((params == null) || (params.getExtras() == null)) {
			return null;
		}

		String jobClassName = params.getExtras().getString(JOB_CLASS_EXTRA_KEY);
		if (jobClassName == null) {
			return null;
		}

		MceSdkJob job = null;
		try {
			// newInstance needs an accessible no-argument constructor. Any failure is logged and
			// gives null: an unknown class, a constructor that throws, or a class that is not an
			// MceSdkJob and so fails the cast.
			Class jobClass = Class.forName(jobClassName);
			job = (MceSdkJob)jobClass.newInstance();
		} catch (Exception e) {
			Logger.e(TAG, "Failed to initiate job " + jobClassName, e);
		}
		return job;
	}

	private Object getJobParameters(JobParameters params) {
		// Extras are not null-checked here because both callers reach this only after getJob
		// returned a job, and getJob has already checked them.
		String jsonParameters = params.getExtras().getString(JOB_PARAMETERS_EXTRA_KEY);
		if (jsonParameters == null) {
			return null;
		}

		@SuppressWarnings("UnusedAssignment") Object o = null;
		try {
			// Malformed JSON or a failed template conversion is logged and gives null parameters.
			o = (new PropertyContainerJsonTemplate()).fromJSON(new JSONObject(jsonParameters));
		} catch (Exception e) {
			Logger.d(TAG, "Failed to initiate job parameters from " + jsonParameters, e);
			o = null;
		}
		return o;
	}

	/**
	 * Schedule a repeating job to be launched on given intervals.
	 *
	 * @param context           Application context
	 * @param jobClass          Job class to be launched
	 * @param jobParameters     Job parameters
	 * @param jobIntervalMillis Repeat interval (ms)
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void schedule(Context context, Class jobClass, Object jobParameters, long jobIntervalMillis) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PersistableBundle bundle = createJobPersistableBundle(jobClass, jobParameters);

		// Because the id is the class name's hash code, each job class has one slot. Scheduling
		// the same class again replaces any pending job with that id, whether it was periodic,
		// delayed or immediate. A persisted job survives a reboot, which the platform allows only
		// with the RECEIVE_BOOT_COMPLETED permission.
		JobInfo.Builder jobBuilder = new JobInfo.Builder(jobClass.getName().hashCode(),
				new ComponentName(context, MceJobService.class))
				.setExtras(bundle)
				.setPersisted(true);
		// From N onward, the overload that also takes a flex window is used with 1000 ms of flex.
		// The platform raises intervals and flex values that fall below its own minimums.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			jobBuilder = setPeriodicAndroidNplus(jobBuilder, jobIntervalMillis);
		} else {
			jobBuilder = jobBuilder.setPeriodic(jobIntervalMillis);
		}

        scheduler.schedule(jobBuilder.build());
    }

	/**
	 * Schedule a job to be launched once after a delay.
	 *
	 * @param context           Application context
	 * @param jobClass          Job class to be launched
	 * @param jobParameters     Bundle or other job parameters
	 * @param jobDelayMillis    Delay before launching (ms)
	 */
	public static void scheduleForLater(Context context, Class jobClass, Object jobParameters, long jobDelayMillis) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

		PersistableBundle bundle;
		// A Bundle is flattened straight into the extras, and then the class name is written over
		// any key of the same name. getJobParameters then yields null unless that Bundle carried a
		// JSON string under JOB_PARAMETERS_EXTRA_KEY. Any other object goes through JSON in
		// createJobPersistableBundle.
		if (jobParameters instanceof Bundle) {
			bundle = toPersistableBundle((Bundle)jobParameters);
			bundle.putString(JOB_CLASS_EXTRA_KEY, jobClass.getName());
		} else {
			Logger.d(TAG, "Parameters detected for job " + jobParameters);
			bundle = createJobPersistableBundle(jobClass, jobParameters);
		}

		// Minimum latency and override deadline are both set to the delay, so a 5000 ms delay
		// makes the job run about 5 s after scheduling. It is not persisted, so a reboot drops it.
		JobInfo job = new JobInfo.Builder(jobClass.getName().hashCode(),
				new ComponentName(context, MceJobService.class))
				.setExtras(bundle)
				.setPersisted(false)
				.setMinimumLatency(jobDelayMillis)
				// Job expiration time
				.setOverrideDeadline(jobDelayMillis)
				.build();
		Logger.d(TAG, "Scheduling job with delay " + jobDelayMillis + ": " + jobClass.getName() + ", " + jobClass.getName().hashCode() + ", " + bundle);
		scheduler.schedule(job);
	}

    /**
     * Launch a job now.
     *
     * @param context       Application context
     * @param jobClass      Job class to be launched
     * @param jobParameters Bundle or other job parameters
     */
    public static void scheduleForNow(Context context, Class jobClass, Object jobParameters) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        PersistableBundle bundle;
        if (jobParameters instanceof Bundle) {
            bundle = toPersistableBundle((Bundle)jobParameters);
            bundle.putString(JOB_CLASS_EXTRA_KEY, jobClass.getName());
        } else {
            Logger.d(TAG, "Parameters detected for job " + jobParameters);
            bundle = createJobPersistableBundle(jobClass, jobParameters);
        }

        // Same id rule as schedule, so this replaces a pending periodic or delayed job of the same
        // class. The job runs after a fixed 1000 ms.
        JobInfo job = new JobInfo.Builder(jobClass.getName().hashCode(),
                new ComponentName(context, MceJobService.class))
                .setExtras(bundle)
                .setPersisted(false)
                .setMinimumLatency(1000)
                // 1 sec job deadline
                .setOverrideDeadline(1000)
                .build();
        Logger.d(TAG, "Scheduling job " + jobClass.getName() + ", " + jobClass.getName().hashCode() + ", " + bundle);
        scheduler.schedule(job);
    }

	@TargetApi(Build.VERSION_CODES.N)
	private static JobInfo.Builder setPeriodicAndroidNplus(JobInfo.Builder jobBuilder, long jobIntervalMillis) {
		// The second argument is the flex window in milliseconds.
		return jobBuilder.setPeriodic(jobIntervalMillis, 1000);
	}

	/**
	 * Nested Bundles become nested PersistableBundles through recursion. Every other value is
	 * stored with String.valueOf, so an int 5 becomes "5" and a null value becomes "null".
	 */
	private static PersistableBundle toPersistableBundle(Bundle extras) {
		PersistableBundle bundle = new PersistableBundle();
		Logger.d(TAG, "Bundle to persistable: " + extras.size());
		for (String key : extras.keySet()) {
			Object o = extras.get(key);
			if (o instanceof  Bundle) {
				Bundle bundleInner = (Bundle)o;
				Logger.d(TAG, "Inner bundle detected: " + bundleInner.size());
				bundle.putPersistableBundle(key, toPersistableBundle(bundleInner));
			} else {
				Logger.d(TAG, "Setting persistable bundle key " + key + ": " + o);
				bundle.putString(key, String.valueOf(o));
			}
		}
		return bundle;
	}


	@Override
	public boolean onStartJob(final JobParameters params) {
		final Context context = this.getApplicationContext();
		// onStartJob is called on the main thread, so a non-threaded job blocks that thread for as
		// long as its startJob runs.
		final MceSdkJob job = getJob(params);
		if (job != null) {
			final Object jobParams = getJobParameters(params);
			if (! job.isThreaded()) {
				Logger.d(TAG, "Launching job " + job);
				job.startJob(context, this, jobParams, params);
			} else {
				Logger.d(TAG, "Launching threaded job " + job);
				// Each start of a threaded job gets its own new Thread.
				Thread t = new Thread() {
					@Override
					public void run() {
						job.startJob(context, MceJobService.this, jobParams, params);
					}
				};
				t.start();
			}
		}
		// Returning true tells the scheduler the work continues until jobFinished is called for
		// these params. The service and params are both handed to startJob.
		return true;
	}

	@Override
	public boolean onStopJob(final JobParameters params) {
		// This builds a new instance rather than reusing the one that was started, so endJob sees
		// none of the running instance's fields. Returning true asks the scheduler to reschedule
		// the job.
		MceSdkJob job = getJob(params);
		if (job != null) {
			job.endJob(this, getJobParameters(params));
		}
		return true;
	}

}
