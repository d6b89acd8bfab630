package com.ibm.mce.sdk.wi;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.PhoneHomeManager;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract Job for Queue processing. Its method contract allows Queue related work to be done
 * with an implicit Android Job
 *
 */
public abstract class QueueJob implements MceSdkJob<Object> {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Example Vendor\n" + "5725E28, 5725S01, 5725I03\n"
            + "\u05b2\u00a9" + " Copyright Example Vendor 2018, ${YEAR}.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	private static final String TAG = "QueueJob";

	@Override
	public boolean isThreaded() {
		// Returning true lets the job service run startJob off the main thread, which the blocking
		// network work in onQueueTrigger requires.
		return true;
	}

	/**
	 * Nothing to clean up; jobFinished is already called at the end of startJob.
	 */
	@Override
	public void endJob(MceJobService jobService, Object ctxt) {}

    /**
     * Gets queue manager for process the queue of API calls
     * @param context application context
     * @return The QueueManager
     */
    public abstract QueueManger getQueueManger(Context context);

    /**
     * Get the backoff of queue processing
     * @param context application context
     * @return The Backoff
     */
    protected abstract BackOff getBackoff(Context context);

    /**
     * Get the Listener for this Job
     * @return The Listener for this Job
     */
    protected abstract QueueAlarmListener getListener();

    /**
     * Backed off the Retry-After interval instead of the current backoff interval
     * @param context application context
     * @param backoff backoff value taken from the Retry-After header
     */
    public void setBackoffOverride(Context context, long backoff) {
		getBackoff(context).setOverride(backoff);
	}

    /**
     * Processes the queue
     * @param context application context
     * @param data passed in data
     */
    protected abstract QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> data);

    /**
     * Reads the string extras stored under the service tag of the job extras
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Map<String, String> getParametersFromBundle(PersistableBundle bundle) {
        Map<String, String> result = null;
        // The key equals WakefulIntentService.SERVICE_TAG, the key under which sendWakefulWork
        // stores the string extras.
        PersistableBundle wifiExtras = bundle.getPersistableBundle("com.ibm.mce.WakefulIntentService");

        // Without that nested bundle the method returns null rather than an empty map, so
        // onQueueTrigger must accept null data.
        if (wifiExtras != null) {
            Logger.d(TAG, "Found intent extras: " + wifiExtras.size());
            result = new HashMap<String, String>();

            for (String key : wifiExtras.keySet()) {
                // Only string values are read; a non-string value under a key becomes null in the
                // map.
                result.put(key, wifiExtras.getString(key));

                Logger.d(TAG, "Intent extra " + key + ": " + wifiExtras.getString(key));
            }
        } else {
            Logger.d(TAG, "Intent extras are null");
        }

        return result;
    }

    /**
     * The LOLLIPOP-only helpers are reached only when jobs are used, which sendWakefulWork limits
     * to LOLLIPOP and later.
     */
    @SuppressWarnings("NewApi")
    @Override
    public void startJob(Context ctxt, MceJobService jobService, Object jobData,
                         JobParameters handler) {
        Logger.d(TAG, "Starting queue job " + getClass() + "with context " + ctxt);

        // A null context stops processing before the queue is triggered.
        if (ctxt == null) {
            getQueueManger(ctxt).failed();
            return;
        }

        // Job extras are converted to the same string map that the intent service path passes, so
        // onQueueTrigger sees one format on both paths.
        QueueAlarmListener.QueuedOperationResult queueResponse = onQueueTrigger(ctxt, getParametersFromBundle(handler.getExtras()));
        HttpHelper.Response response = queueResponse.getResponse();

        Logger.d(TAG, "Checking response for " + getClass() + ": " + (response != null ? response.getHttpResponseCode() : "NULL"));

        // This result handling mirrors QueueAlarmListener.onWakefulTrigger so that both paths back
        // off and report to the queue manager the same way.
        if (queueResponse.isSuccess()) {
            getQueueManger(ctxt).success();
        } else {
            if (response != null && response.getHttpResponseCode() == 429) {
                // Honor Retry-After
                String backOff = response.getHttpResponseHeaderValue("Retry-After");
                Logger.d(TAG, "Received backoff: " + backOff);

                if (backOff != null) {
                    // The Retry-After override goes through this job's own backoff, not the
                    // listener's.
                    setBackoffOverride(ctxt, Long.parseLong(backOff));
                }
            } else if (response != null && response.getHttpResponseCode() == 404) {
                // Phone home
                PhoneHomeManager.phoneHome(ctxt);
            }
            Logger.d(
                    TAG,
                    response != null ? "Operation failed on server: " + "response {code = "
                            + response.getHttpResponseCode() + ", status message = "
                            + response.getHttpResponseMessage() + " & message = "
                            + response.getResponseMessage() + "}"
                            : "Operation failed on server: response NULL");

            // Failure is reported after the 429 and 404 handling, so those cases also count as
            // failures.
            getQueueManger(ctxt).failed();
        }

        // Passing false means no reschedule; retries come from the queue manager and backoff
        // instead of the job scheduler.
        jobService.jobFinished(handler, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bundle fromPersistableBundle(PersistableBundle persistableBundle) {
        // Rebuilds a Bundle recursively; nested persistable bundles become nested Bundles.
        Logger.d(TAG, "Unboxing persistable bundle: " + persistableBundle.size());
        Bundle result = new Bundle();

        for (String key : persistableBundle.keySet()) {
            Object value = persistableBundle.get(key);

            if (value instanceof PersistableBundle) {
                Logger.d(TAG, "Fund inner persistable bundle: " + ((PersistableBundle) value).size());
                PersistableBundle innerBundle = (PersistableBundle) value;
                result.putBundle(key, fromPersistableBundle(innerBundle));
            } else {
                Logger.d(TAG, "Setting bundle key " + key + ": " + value);
                // Non-bundle values are stored as strings through String.valueOf, so a null value
                // becomes the text "null".
                result.putString(key, String.valueOf(value));
            }
        }

        return result;
    }
}
