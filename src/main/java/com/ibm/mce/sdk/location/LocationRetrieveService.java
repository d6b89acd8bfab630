/*
 * Runs one location-fix cycle. startLocationUpdates checks a static next-activation time and an
 * active flag, then starts either a scheduled job (API 21 and up) or this service. Either path
 * gets the shared LocationUpdateReceiver, which requests a single update from each enabled
 * provider in the stored preference order. The receiver keeps the fix from the most preferred
 * provider, waiting up to one minute when a better-ranked provider is still enabled.
 * updateLocation then broadcasts the fix, refreshes or syncs the reference area and nearby
 * geofences, sets the next activation time and wake-up alarm, and stops the service or job. Shared
 * state is guarded by locks on the receiver's enabledProviders array and on a static string.
 */
package com.ibm.mce.sdk.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A service that retrieves the current location coordinates.
 *
 */
public class LocationRetrieveService extends Service {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Examplesoft 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    /**
     * Used only as the monitor in startLocationUpdates; string literals are interned, so every
     * caller locks the same object.
     */
    private static final String LOCK_NAME_STATIC = "com.ibm.mce.sdk.location.LocationRetrieveService";

   /**
     * Specifies if the retrieve service is active.
     */
    private static boolean serviceActive;
    /**
     * Wall-clock millis before which startLocationUpdates refuses to start; -1 lets the first
     * request through. updateLocation sets it to now plus the responsiveness interval, e.g. 300000
     * at time T gives T+300000.
     */
    private static long nextActivationTime = -1;
    /**
     * Created lazily by getLocationUpdateReceiver and nulled at the end of each cycle, so each
     * cycle builds a new receiver with freshly loaded provider preferences.
     */
    private static LocationUpdateReceiver locationUpdateReceiver;
    private static final String TAG = "@Location.@RetrieveService";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; returning null means binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "Location update service destroyed");
        // Clears the flag so a later start request can be approved even when the cycle ended
        // because the system destroyed the service.
        serviceActive = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Attaching this service lets updateLocation call stopSelf when the cycle ends.
        LocationUpdateReceiver locationUpdateReceiver = getLocationUpdateReceiver(getApplicationContext());
        locationUpdateReceiver.setLocationRetrieveService(this);

        Logger.v(TAG, "Location retrieval service started - starting location updates");
        locationUpdateReceiver.startLocationTracking();

        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return Service.START_STICKY;
    }

    static boolean checkPermission(Context context, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkCallingOrSelfPermission(permission) == 0;
    }

    /**
     * For internal use only:
     *     public instantiation is needed for the use of this Service to be configured via AndroidManifest.xml
     */
    public LocationRetrieveService() {
        super();
    }

    /**
     * Built from the application context so it does not hold the service's context; the same
     * instance is returned until updateLocation resets the static field.
     */
    static LocationUpdateReceiver getLocationUpdateReceiver(Context context) {
        if (locationUpdateReceiver == null) {
            android.location.LocationManager locationManager = (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationUpdateReceiver = new LocationUpdateReceiver(locationManager, context.getApplicationContext());
        }
        return locationUpdateReceiver;
    }

    /**
     * Holds the best fix so far within one cycle, ranked by provider preference index, where a
     * lower index is better.
     */
    static class ProviderResultTracker {
        private Location lastProviderLocation;
        private int lastProviderIndex;

        public ProviderResultTracker(Location lastProviderLocation, int lastProviderIndex) {
            this.lastProviderLocation = lastProviderLocation;
            this.lastProviderIndex = lastProviderIndex;
        }

        public Location getLastProviderLocation() {
            return lastProviderLocation;
        }

        /**
         * Replaces the stored fix only with a non-null location from a strictly more preferred
         * provider. With index 2 stored, an index-0 fix replaces it, while another index-2 fix is
         * ignored, so the first fix from each rank wins. A tracker started at Integer.MAX_VALUE
         * accepts any listed provider.
         */
        public void update(Location newLocation, int newLocationIndex) {
                 if  ((newLocation != null) && (newLocationIndex < this.lastProviderIndex)) {
                     lastProviderLocation = newLocation;
                     lastProviderIndex = newLocationIndex;
                 }
        }
    }


    @SuppressWarnings("deprecation")
    static class LocationUpdateReceiver implements LocationListener {
        private android.location.LocationManager locationManager;
        private Context context;
        private LocationRetrieveService locationRetrieveService;
        /**
         * Set only on the job path through setMceJobService; stopJob uses it with jobParameters to
         * report completion.
         */
        private MceJobService mceJobService;
        private JobParameters jobParameters;

        /**
         * Ordered provider names loaded once per receiver; the position is the rank, and 0 is most
         * preferred.
         */
        private JSONArray providerPreferences;
        /**
         * Parallel to providerPreferences: true for each provider that was enabled at registration
         * and has not since been reported disabled.
         */
        private boolean[] enabledProviders;
        /**
         * Null until the first fix, or the all-providers-disabled event, arrives; after that,
         * later fixes only update it.
         */
        private ProviderResultTracker providerResultTracker;
        /**
         * new Handler() binds to the constructing thread's Looper, so the delayed flushes run on
         * that thread.
         */
        private Handler handler;

        public LocationUpdateReceiver(android.location.LocationManager locationManager, Context context) {
            this.locationManager = locationManager;
            this.context = context;
            providerPreferences = LocationPreferences.getProviderPreferences(context);
            enabledProviders = new boolean[providerPreferences.length()];
            providerResultTracker = null;
            handler = new Handler();
        }

        /**
         * Linear search of the preference list. Returns -1 for a provider that is not listed and
         * skips entries that cannot be read as strings.
         */
        private int getProviderPrefIndex(String provider) {
            for (int i = 0; i < providerPreferences.length(); i++) try {
                if (providerPreferences.getString(i).equals(provider)) {
                    return i;
                }
            } catch (JSONException e) {
            }
            return -1;
        }

        /**
         * Ends the wait by sending whatever the tracker holds. That is null if no tracker was
         * created or it was created by a null event and no fix followed.
         */
        private void flushProviderLocationTracker() {
            Location bestLocation = null;
            if (providerResultTracker != null) {
                bestLocation = providerResultTracker.getLastProviderLocation();
                Logger.v(TAG, "Flushing provider location tracker with " + bestLocation);
            } else {
                Logger.v(TAG, "Flushing provider location tracker not found");
            }
            updateLocation(bestLocation);
        }

        private LocationPreferences.ReferenceArea newReferenceArea(final Context context, final Location location) {
            // Resets the stored locations state first, so the new area starts without earlier
            // search data.
            LocationPreferences.setCurrentLocationsState(context,
                    new LocationPreferences.LocationsState(context));
            int radius = LocationPreferences.getRefAreaRadius(context);
            // Offset passed to fuzzLocation is 5% of the radius, truncated; e.g. a radius of 10000
            // gives 500. The exact fix is kept alongside this center.
            Location centerLocation = LocationUtil.fuzzLocation(location, (int) (radius * 0.05));
            // Last-synced time of epoch zero means the area counts as never synced.
            LocationPreferences.ReferenceArea ref = new LocationPreferences.ReferenceArea(centerLocation, location, radius,
                    new Date(0));
            LocationPreferences.setCurrentRefArea(context, ref);

            return ref;
        }

        /**
         * Starts getting location updates. Updates are received via listener onLocationChanged method.
         * @return if we are able to register
         */
        private synchronized boolean registerForLocationUpdates() {
            // Each listed provider is checked in order. An enabled one gets a single-update
            // request only if its permission is held: GPS needs fine, network needs fine or
            // coarse, and any other provider is requested with no check. enabledProviders records
            // the enabled state even when the request is skipped for lack of permission.
            synchronized (enabledProviders) {
                Logger.v(TAG, this + " registerForLocationUpdates ");

                boolean isCoarsePermissionGranted = checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean isFinePermissionGranted = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isLocationServiceAvailable = false;
                String unavailabileReason = null;

                for (int i = 0; i < providerPreferences.length(); i++) try {
                    String provider = providerPreferences.getString(i);

                    boolean isProviderEnabled = locationManager.isProviderEnabled(provider);
                    enabledProviders[i] = locationManager.isProviderEnabled(provider);
                    if (isProviderEnabled) {
                        Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is enabled - registering to " + provider);
                        if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
                            if (isFinePermissionGranted) {
                                // A null Looper makes the callback arrive on the calling thread's
                                // Looper.
                                locationManager.requestSingleUpdate(provider, this, null);
                                isLocationServiceAvailable = true;
                                unavailabileReason = null;
                            } else {
                                Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not registered - no permission");
                            }
                        } else if (provider.equals(android.location.LocationManager.NETWORK_PROVIDER)) {
                            if (isFinePermissionGranted || isCoarsePermissionGranted) {
                                locationManager.requestSingleUpdate(provider, this, null);
                                isLocationServiceAvailable = true;
                                unavailabileReason = null;
                            } else {
                                Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not registered - no permission");
                            }
                        } else {
                            locationManager.requestSingleUpdate(provider, this, null);
                            isLocationServiceAvailable = true;
                            unavailabileReason = null;
                        }
                    } else {
                        Logger.v(TAG, this + " registerForLocationUpdate " + provider + " is not enabled");
                    }
                } catch (JSONException e) {
                }

                // Availability is recorded on every registration. The reason is "not_enabled"
                // whenever no request was made, whether providers were off or permissions were
                // missing.
                if (!isLocationServiceAvailable) {
                    unavailabileReason = "not_enabled";
                }
                LocationAvailabilityTracker.INSTANCE.updateAvailability(context, isLocationServiceAvailable, unavailabileReason);

                return isLocationServiceAvailable;
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void stopJob() {
            // Null on the service path. Passing false to jobFinished asks the scheduler not to
            // reschedule this job.
            if (mceJobService != null) {
                mceJobService.jobFinished(jobParameters, false);
            }
        }

        /**
         * Ends the cycle with the given fix, which may be null. It stops listening, broadcasts,
         * updates geofence and reference-area state, queues the sync alarm and the next update
         * alarm, and then stops whichever host started the cycle.
         */
        private void updateLocation(Location location) {
            synchronized (enabledProviders) {
                // Removing the listener and every pending handler message first means a late
                // provider callback or a second flush cannot run this again for the same cycle.
                locationManager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);

                Logger.v(TAG, "Updating location " + location);

                final Location loc = location;
                final long intervalInMillis = LocationPreferences.getLocationResponsiveness(context);

                long time = System.currentTimeMillis();
                // Blocks further starts until the interval passes, e.g. a responsiveness of 300000
                // at 10:00:00 allows the next start from 10:05:00.
                nextActivationTime = time + intervalInMillis;
                Logger.d(TAG,"Next activation time was set to " + Iso8601.toPrintableString(new Date(nextActivationTime)) + " at "+Iso8601.toPrintableString(new Date(time)));

                Bundle extras = new Bundle();
                try {
                    // The broadcast is attempted before the null check; a JSONException skips only
                    // the broadcast.
                    String jsonLocation = LocationUtil.locationToJSON(loc).toString();
                    extras.putString("com.ibm.mce.sdk.LOCATION", jsonLocation);
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.LOCATION_UPDATE, extras, null);
                } catch (JSONException e) {
                }

                if (loc != null) {
                    // perform geofence state normalization to address any limitations with geofence APIs and settings
                    final GeofenceStateManager geofenceStateManager = GeofenceStateManager.getInstance(context);
                    geofenceStateManager.normalize(loc);

                    // Get the current reference area if exists
                    final LocationPreferences.ReferenceArea currentRef = LocationPreferences.getCurrentRefArea(context);

                    // A new area is created when none is stored or the fix lies farther than the
                    // radius from the area's location. For example, a radius of 10000 and a fix
                    // 12000 m away triggers a new area.
                    boolean refAreaExists =
                            currentRef != null && currentRef.getLocation() != null;

                    // without a reference area, or outside of it, a new one is created, the locations db is reset
                    // and the new area is synchronized
                    if (!refAreaExists || currentRef.getLocation().distanceTo(loc) > currentRef.getRadius()) {
                        Logger.v(TAG, "Reference area requires an update");
                        final LocationPreferences.ReferenceArea ref = newReferenceArea(context, loc);

                        // Clearing the database and syncing run on a new thread so this thread and
                        // the lock are not held during the sync; failures are only logged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger.v(TAG,"Creating new reference area: " + ref.getLocation() + ",  " +
                                            ref.getRadius() + ", " + Iso8601.toString(ref.getLastSynched()));
                                    LocationsDatabaseHelper.geGeofencesDatabaseHelper(context).clear();
                                    LocationManager.syncCurrentReferenceArea(context, ref, loc);
                                } catch (Exception e) {
                                    Logger.e(TAG,"Failed to sync reference area",e);
                                }
                            }
                        }).start();
                    } else {
                        // Inside the area, a resync starts only when more than the sync interval
                        // has passed since the last sync, e.g. an interval of 3600000 and a last
                        // sync two hours ago.
                        if (System.currentTimeMillis() - currentRef.getLastSynched().getTime() > LocationPreferences.getSyncInterval(context)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.v(TAG,"Synchronizing current reference area: " +
                                                currentRef.getLocation() + ",  " +
                                                currentRef.getRadius() + ", " + Iso8601.toString(currentRef.getLastSynched()));
                                        LocationManager.syncCurrentReferenceArea(context, currentRef, loc);
                                    } catch (Exception e) {
                                        Logger.e(TAG,"Failed to synchronize ref area",e);
                                    }
                                }
                            }).start();
                        }

                        //Get current location stats from preferences
                        LocationPreferences.LocationsState locationsState =
                                LocationPreferences.getCurrentLocationsState(context);

                        //Check last search location. Do nothing if still in last search radius
                        if ((locationsState == null || locationsState.getLastSearchLocation() == null) ||
                                Math.abs(loc.distanceTo(
                                        locationsState.getLastSearchLocation())) >
                                        locationsState.getLastSearchRadius()) {
                            Logger.v(TAG,"Searching for geofences...");
                            // Runs on this thread, inside the lock. It is reached only when no
                            // search location is stored or the fix has moved beyond the last
                            // search radius.
                            LocationManager.registerNearbyLocations(context,loc);
                        }
                    }
                }

                (new AlarmScheduler(context)).schedule(new LocationSyncAlarmListener(), false, true);

                // Request code 999 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
                // cycle, so set replaces any earlier alarm instead of adding one.
                AlarmManager alarmManager =
                        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent callerIntent = new Intent(context, LocationUpdateCaller.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, callerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Elapsed realtime keeps counting during sleep, and the WAKEUP type wakes the
                // device when the interval is over.
                long elapsedRealTime = SystemClock.elapsedRealtime() + intervalInMillis;
                long currTime = System.currentTimeMillis();
                Logger.d(TAG,"Next location update is scheduled at " + Iso8601.toPrintableString(new Date(currTime)) +
                        " to run after "+intervalInMillis);

                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealTime, pendingIntent);

                // Nulling the static receiver makes the next cycle build a new one. Clearing the
                // flag lets a start be approved once nextActivationTime passes.
                serviceActive = false;
                locationUpdateReceiver = null;
                if (locationRetrieveService != null) {
                    // An attached service takes precedence; the job is finished only when no
                    // service is attached.
                    locationRetrieveService.stopSelf();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    stopJob();
                }
            }
        }

        /**
         * Okay- to get a more precise location via GPS we sometimes need a longer amount of
         * time.. this code tracks the results of the different location providers and waits
         * for the first one to catch up, for GPS we might be looping for a bit of time
         * @param location the received location, or null when no provider is left
         */
        @Override
        public synchronized void onLocationChanged(Location location) {
            // A fix from an unlisted provider is ignored, and once a tracker exists later fixes
            // only feed it. Otherwise the first fix is sent at once when no more preferred
            // provider is enabled; if one is, the cycle waits a minute. For example, with [gps,
            // network] both enabled, a network fix at index 1 waits; a GPS fix arriving within the
            // minute replaces it, and the flush sends the GPS fix.
            synchronized (enabledProviders) {
                Logger.v(TAG, this + " on location changed: " + (location != null ? location : "null)"));

                if (location == null) {
                    Logger.v(TAG, "Null location found");
                    // Null arrives from onProviderDisabled once every provider is off. A tracker
                    // at Integer.MAX_VALUE accepts any listed fix that still arrives before the
                    // flush.
                    providerResultTracker = new ProviderResultTracker(null, Integer.MAX_VALUE);
                    Logger.v(TAG, "Waiting 1 minutes to send location " + location);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flushProviderLocationTracker();
                        }
                    }, 60000L);
                    return;
                }

                int pref = getProviderPrefIndex(location.getProvider());
                Logger.v(TAG, "Pref index for " + location + " is " + pref);
                if (pref == -1) {
                    return;
                }

                if (providerResultTracker != null) {
                    providerResultTracker.update(location, pref);
                    return;
                }

                boolean bestResult = true;
                // Any enabled provider ranked above this one could still deliver a better fix.
                for (int i = pref - 1; i >= 0; --i) {
                    if (enabledProviders[i]) {
                        bestResult = false;
                        break;
                    }
                }
                Logger.v(TAG, location + " is " + (bestResult ? "" : "not ") + "best result");
                // only first returning position counts...
                providerResultTracker = new ProviderResultTracker(location, pref);
                if (bestResult) {
                    updateLocation(location);
                } else {
                    Logger.v(TAG, "Waiting 1 minutes to send location " + location);
                    // Several delayed flushes can be pending; the first to run calls
                    // updateLocation, which removes the rest.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flushProviderLocationTracker();
                        }
                    }, 60000L);
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
            synchronized (enabledProviders) {
                int index = getProviderPrefIndex(s);
                // Ignores unlisted providers and ones already marked off, so a repeated disable
                // event has no effect.
                if (index < 0 || !enabledProviders[index]) return;

                Logger.v(TAG, this + " registerForLocationUpdates " + s + " is disabled");
                enabledProviders[index] = false;

                boolean anyStillEnabled = false;
                for (boolean enabledProvider : enabledProviders) {
                    if (enabledProvider) {
                        anyStillEnabled = true;
                        break;
                    }
                }
                // When the last provider goes off, the null path schedules a flush instead of
                // waiting for fixes that cannot come.
                if (!anyStillEnabled) {
                    onLocationChanged((Location) null);
                }
            }
        }

        /**
         * Service path: updateLocation stops this service at the end of the cycle.
         */
        public void setLocationRetrieveService(LocationRetrieveService locationRetrieveService) {
            this.locationRetrieveService = locationRetrieveService;
        }

        /**
         * Job path: stopJob later reports completion with these parameters.
         */
        public void setMceJobService(MceJobService mceJobService, JobParameters jobParameters) {
            this.mceJobService = mceJobService;
            this.jobParameters = jobParameters;
        }

        public synchronized void startLocationTracking() {
            // With no request made, the cycle ends at once with a null fix, which still sets the
            // next activation time and alarm. Otherwise a one-minute flush bounds the wait.
            if (!registerForLocationUpdates()) {
                // if at this point we do not have any provider enabled, as fallback we reschedule the next location update
                updateLocation(null);
            } else {
                // If no registered provider delivers a fix, the wait ends through the same flush.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flushProviderLocationTracker();
                    }
                }, 60000L);
            }
        }
    }
    /**
     * Approved only when the last cycle's interval is over and no cycle is running. For example,
     * with nextActivationTime at T+300000, a request at T+100000 is denied. API 21 and up uses the
     * job wrapper, while older platforms start the service and swallow any exception from
     * startService.
     */
    public static void startLocationUpdates(Context context) {
        synchronized (LOCK_NAME_STATIC) {
            Logger.v(TAG, "Location updates service start request");
            long now = System.currentTimeMillis();
            if ((now >= nextActivationTime) && !serviceActive) {
                Logger.v(TAG, "Location service start request approved: " + serviceActive + " " + Iso8601.toPrintableString(new Date(now)) + " " + Iso8601.toPrintableString(new Date(nextActivationTime)));
                // Set before starting, so overlapping requests are refused until updateLocation or
                // onDestroy clears it.
                serviceActive = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    MceJobService.scheduleForNow(context, LocationRetrieveJob.class, null);
                } else {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(context, LocationRetrieveService.class);
                    // Ignore errors here
                    try {
                        context.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                }
            } else {
                Logger.v(TAG, "Location service start request denied: " + serviceActive + " " + Iso8601.toPrintableString(new Date(now)) + " " + Iso8601.toPrintableString(new Date(nextActivationTime)));
            }
        }
    }
}
