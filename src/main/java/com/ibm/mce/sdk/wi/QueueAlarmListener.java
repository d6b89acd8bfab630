package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.PhoneHomeManager;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import java.util.Map;

/**
 * Abstract alarm listener for Queue processing. Its method contract will allow MCE to process
 * queued API calls when an alarm is triggered
 *
 */
public abstract class QueueAlarmListener extends WakefulAlarmListener {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Example Vendor\n" + "5725E28, 5725S01, 5725I03\n"
            + "\u05b2\u00a9" + " Copyright Example Vendor 2015, ${YEAR}.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	private static final String TAG = "QueueAlarmListener";

	private Context context;

	/**
	 * Constructor
	 * @param serviceName - The class name of the service
	 */
	public QueueAlarmListener(String serviceName) {
		super(serviceName);
	}

	@Override
    public long getMaxAge(Context context) {
        // The maximum age equals the current backoff interval, so it grows and shrinks with the
        // backoff state.
        return getSchedulingInterval(context);
    }

    /**
     * Scheduling is left empty; queue listeners are started through sendWakefulWork rather than a
     * repeating alarm.
     */
    @Override
    public void scheduleAlarms(Context ctxt, AlarmManager mgr, PendingIntent pi,
			boolean wakeForAlarm) {
	}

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
     * Gets the interval at which the queue should be processed
     * @param context application context
     * @return The interval in milliseconds at which the queue should be processed
     */
    public long getSchedulingInterval(Context context) {
        // The processing interval is read fresh from the backoff on every call, so any increase,
        // reset or override takes effect on the next schedule.
        return getBackoff(context).getBackoffInMs();
    }

    /**
     * Cancels the backoff for this queue
     * @param context application context
     */
    public void cancelBackOff(Context context) {
        Logger.v(TAG, "Cancel backoff of  " + getClass());
        // Called after a successful send so the next interval starts again from the base backoff.
        getBackoff(context).resetBackOff();
    }

    /**
     * Increases the backoff for this queue
     * @param context application context
     */
    public void increaseBackOff(Context context) {
        Logger.v(TAG, "Increase backoff of " + getClass());
        getBackoff(context).increaseBackoff();
	}

    /**
     * Backed off the Retry-After interval instead of the current backoff interval
     * @param context application context
     * @param backoff backoff value taken from the Retry-After header
     */
    public void setBackoffOverride(Context context, long backoff) {
    	// The Retry-After value replaces the computed backoff interval; its unit is whatever the
    	// BackOff override expects.
    	getBackoff(context).setOverride(backoff);
    }

	/**
	 * Set the Context for this Queue
	 * @param context application context
	 */
	public void setContext(Context context) {
		// A context set here takes priority over the service's own application context in
		// getApplicationContext.
		this.context = context;
	}

	/**
	 * Get the context for this queue
	 * @return return the context for this queue
	 */
	@Override
	public Context getApplicationContext() {
		// Falls back to the service context when none was set, which requires the service to be
		// attached by then.
		if (context != null) {
			return context;
		}

		return super.getApplicationContext();
	}

    /**
     * Processes the queue
     * @param context application context
     * @param data passed in data
     */
    public abstract QueuedOperationResult onQueueTrigger(Context context, Map<String, String> data);

    @Override
	public void onWakefulTrigger(Context context, Map<String, String> data) {
    	// The subclass does the actual sending; everything below only reacts to its result and
    	// response.
    	QueuedOperationResult queueResponse = onQueueTrigger(context, data);
    	HttpHelper.Response response = queueResponse.getResponse();

		Logger.d(TAG, "Checking response for " + getClass() + ": " + (response != null ? response.getHttpResponseCode() : "NULL"));

    	// A success flag wins even when a response is present; its HTTP code is not checked here.
    	if (queueResponse.isSuccess()) {
            getQueueManger(context).success();
    	} else {
    		// A 429 is handled only when the request failed and a response exists; without a
    		// Retry-After header the normal failure backoff applies.
    		if (response != null && response.getHttpResponseCode() == 429) {
    			// Honor Retry-After
    			String backOff = response.getHttpResponseHeaderValue("Retry-After");
    			// The header value is logged before parsing so a malformed value is visible in the
    			// log.
    			Logger.d(TAG, "Received backoff: " + backOff);

    			if (backOff != null) {
    				setBackoffOverride(context, Long.parseLong(backOff));
    			}
    		} else if (response != null && response.getHttpResponseCode() == 404) {
    			// Phone home
    			PhoneHomeManager.phoneHome(context);
    		}
    		// The log line must tolerate a null response, for example when the request never
    		// reached the server.
    		Logger.d(
    				TAG,
    				response != null ? "Operation failed on server: " + "response {code = "
    						+ response.getHttpResponseCode() + ", status message = "
    						+ response.getHttpResponseMessage() + " & message = "
    						+ response.getResponseMessage() + "}"
    						: "Operation failed on server: response NULL");
    		// Every failure path, including 429 and 404, reports the failure to the queue manager
    		// after the extra handling above.
    		getQueueManger(context).failed();
    	}
    }

    /**
     * <p>
     * Result of a queued operation, with the server response if there is one
     * </p>
     */
    public static class QueuedOperationResult {
    	private HttpHelper.Response response;
    	private boolean success;

    	/**
    	 * Constructor
    	 *
    	 * @param success
    	 *            boolean result of operation
    	 */
    	public QueuedOperationResult(final boolean success) {
    		// A result built without a response reports a null response, and callers treat that as
    		// "no server reply".
    		this(success, null);
    	}

    	/**
    	 * Constructor
    	 *
    	 * @param success
    	 *            boolean result of operation
    	 * @param response
    	 *            result of Rest call
    	 */
    	public QueuedOperationResult(final boolean success, final HttpHelper.Response response) {
    		this.success = success;
    		this.response = response;
    	}

    	/**
    	 * @return the response
    	 */
    	public HttpHelper.Response getResponse() {
    		return response;
    	}

    	/**
    	 * @return the success
    	 */
    	public boolean isSuccess() {
    		return success;
    	}
    }

}
