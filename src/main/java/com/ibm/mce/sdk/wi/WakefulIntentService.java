package com.ibm.mce.sdk.wi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract IntentService that ensures the phone is woken to do work.
 *
 */
public abstract class WakefulIntentService extends IntentService {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Example Vendor\n" + "5725E28, 5725S01, 5725I03\n"
            + "\u05b2\u00a9" + " Copyright Example Vendor 2015, ${YEAR}.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/**
	 * Key for the nested string bundle of work data; QueueJob reads the same literal from job
	 * extras.
	 */
	static final String SERVICE_TAG = "com.ibm.mce.WakefulIntentService";

	private static final String TAG = "WakefulIntentService";

	/**
	 * Constructor
	 *
	 * @param name
	 *            The name of the service
	 */
	public WakefulIntentService(final String name) {
		super(name);
		// With redelivery the system resends the intent if the process dies mid-work, and
		// onStartCommand then reacquires the lock.
		setIntentRedelivery(true);
	}

	/**
	 * Acquire a lock
	 *
	 * @param context
	 *            The context which will start the lock
	 * @param tag
	 *            The tag of the lock
	 */
	public static void acquireLock(final Context context, final String tag) {
		MceSdkWakeLock.acquire(context, false, tag);
	}

	/**
	 * Release a lock
	 *
	 * @param context
	 *            The context which started the lock
	 * @param tag
	 *            The tag of the lock
	 */
	public static void releaseLock(final Context context, final String tag) {
		MceSdkWakeLock.release(context, tag);
	}

    /**
     * Sends work to the {@link WakefulIntentService} to perform task immediately
     * @param ctxt application context
     * @param i The intent containing work for the service
     */
    public static void sendWakefulWork(Context ctxt, Intent i) {
        // The intent must carry an explicit component; its class name doubles as the wake lock
        // tag.
        String listenerClassName = i.getComponent().getClassName();

        Logger.d(TAG, "Found listener class: " + listenerClassName);
        Logger.d(TAG, "OS version is " + Build.VERSION.SDK_INT);

        // On LOLLIPOP and later the listener's job class is tried first; any failure falls through
        // to starting the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Trying to use job first...");

            try {
                Class<?> listenerClass = Class.forName(listenerClassName);

                // Requires the listener class to have a public no-argument constructor and to
                // implement AlarmListener.
                AlarmListener listener = ((AlarmListener) listenerClass.newInstance());

                Class<?> jobClass = listener.getJobClass(ctxt);
                String error = null;

                if (jobClass != null) {
                    Logger.d(TAG, "Found listener job class: " + jobClass);

                    if (jobClass != null) {
                        Logger.d(TAG, "Scheduling job " + jobClass);

                        MceJobService.scheduleForNow(ctxt, jobClass, i.getExtras());
                        // The job path returns without taking a wake lock, since the job scheduler
                        // holds the device awake itself.
                        return;
                    } else {
                        error = "No job class found. Quiting";
                    }
                } else {
                    error = "Listener has no Job implementation. Using service instead";
                }

                Logger.d(TAG, error);
            } catch (Exception e) {
                Logger.d(TAG, "Failed to instantiate listener " + listenerClassName, e);
            }
        }

        // The lock is taken before startService so the device cannot sleep between this call and
        // onStartCommand; the tag must match the release in onHandleIntent.
        MceSdkWakeLock.acquire(ctxt.getApplicationContext(), false, i.getComponent()
                .getClassName());

        try {
            ctxt.startService(i);
        } catch (Exception e) {
            // The service could not be started, so the lock is released here
            WakefulIntentService.releaseLock(ctxt, i.getComponent().getClassName());
        }
    }

    /**
     * Sends work to the {@link WakefulIntentService}
     *
     * @param ctxt
     *            application context
     * @param intentServiceClass
     *            The service to send the Intent to
     * @param data
     *            The data to be sent
     */
    public static void sendWakefulWork(final Context ctxt,
    		final Class<?> intentServiceClass, final Map<String, String> data) {
		// The intent targets the given class explicitly, which the component lookup in
		// sendWakefulWork relies on.
		final Intent i = new Intent(ctxt, intentServiceClass);

    	// With null data no extras are added, and the receiver then gets a null map.
    	if (data != null) {
    		final Bundle extras = new Bundle();
    		for (final String key : data.keySet()) {
    			extras.putString(key, data.get(key));
    		}

    		i.putExtra(WakefulIntentService.SERVICE_TAG, extras);
    	}

    	sendWakefulWork(ctxt, i);
    }

    /**
     * Sends work to the {@link WakefulIntentService}
     *
     * @param ctxt
     *            application context
     * @param intentServiceClass
     *            The service to send the Intent to
     */
    public static void sendWakefulWork(final Context ctxt,
    		final Class<?> intentServiceClass) {
		WakefulIntentService.sendWakefulWork(ctxt, intentServiceClass, null);
	}

    /**
	 * Wakeful work to do
	 *
	 * @param intent
	 *            the intent
	 * @param data
	 *            the intent extras
	 */
	protected abstract void doWakefulWork(Intent intent, Map<String, String> data);

	@Override
	protected final void onHandleIntent(final Intent intent) {
		// A null intent is ignored without releasing a lock; with redelivery set, a null intent
		// does not come from a normal start.
		if (intent == null) {
			return;
		}

		// All errors are caught so the finally block always releases the wake lock taken for this
		// intent.
		try {
			final Bundle wifiExtras = intent.getBundleExtra(WakefulIntentService.SERVICE_TAG);

			Map<String, String> map = null;

			if (wifiExtras != null) {
				Logger.d(TAG, "Found intent extras: " + wifiExtras.size());
				map = new HashMap<String, String>();

				for (final String key : wifiExtras.keySet()) {
					map.put(key, wifiExtras.getString(key));

					Logger.d(TAG, "Intent extra " + key + ": " + wifiExtras.getString(key));
				}
			} else {

				Logger.d(TAG, "Intent extras are null");
			}

			doWakefulWork(intent, map);
		} catch (final Throwable t) {
			Logger.e(TAG, "Unexpected error", t);
		} finally {
			// Released under the class name, the same tag used when the lock was acquired in
			// sendWakefulWork and onStartCommand.
			WakefulIntentService.releaseLock(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// The redelivery flag is passed so a lock lost when the process died can be taken again
		// for the resent intent.
		MceSdkWakeLock.acquire(getApplicationContext(), (flags & START_FLAG_REDELIVERY) != 0, getClass()
				.getName());

		super.onStartCommand(intent, flags, startId);

		// Overrides the parent's return value so unfinished intents are always redelivered.
		return (START_REDELIVER_INTENT);
	}

}
