/*
 * Keeps the geofences registered with Google Play services in step with the pending add and remove
 * lists stored through LocationPreferences. ensureGeofenceOperations connects the GoogleApiClient
 * and marks a task active when either list is non-empty. onConnected then starts a thread that
 * runs performGeofenceUpdate, which submits one batch: additions first, and removals only once
 * nothing is left to add. Each batch's result callback records the outcome in the saved state and
 * calls performGeofenceUpdate again, so batches chain until both lists are empty; the client is
 * then disconnected and the task marked inactive. Most reads and writes of the saved state happen
 * while holding GEOFENCE_OPERATIONS_SYNC.
 */
package com.ibm.mce.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Geofences manager.
 *
 */
public class GeofencesManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener  {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    private static final String TAG = "@Location.$Geofence.@Manager";

    /**
     * Lazily created singleton; it is only assigned inside getInstance while LOCK is held.
     */
    private static GeofencesManager instance = null;

    /**
     * Serialises the read-modify-save cycles on the stored LocationsState across connection
     * callbacks, result callbacks and the worker thread. It is public, so code outside this class
     * can synchronize on it too.
     */
    public static final Object GEOFENCE_OPERATIONS_SYNC = new Object();

    /**
     * Guards only singleton creation, separately from the geofence state lock.
     */
    private static final Object LOCK = new Object();

    private Context context;

    private GoogleApiClient googleApiClient;

    /**
     * The client reports to this object's onConnected, onConnectionFailed and
     * onConnectionSuspended, but it is not connected here; connecting starts in
     * ensureGeofenceOperations.
     */
    protected GeofencesManager(Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
    }

    /**
     * Adds the provided locations as geofence trigger points. uses Google's
     * location client api.
     * 
     * @param newGeofences
     *            The new geofences to be added.
     */
    private void addNewGeofences(List<LocationApi> newGeofences) {
        // Get the Google geofences
        List<Geofence> gmsNewGeofences = null;
        try {

            gmsNewGeofences = new ArrayList<Geofence>(newGeofences.size());

            // Adds the geofences to Google's location client
            for (LocationApi geofence : newGeofences) {
                Logger.v(TAG, "[qamark] addNewGeofences: added geofence trigger for: " + geofence);

                // Custom locations get a "custom_" prefix, so a CustomLocation and another
                // location sharing id 42 register as "custom_42" and "42". removeGeofences applies
                // the same prefix, so both places must agree.
                String trigKey = geofence.getId();
                if (geofence instanceof CustomLocation) {
                    trigKey = "custom_" + trigKey;
                }
                // All three transitions are watched and the fence never expires, so it stays until
                // removed. The dwell time is multiplied by 1000 for the loitering delay in
                // milliseconds: a dwell time of 30 gives 30000.
                gmsNewGeofences.add(new Geofence.Builder()
                .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius())
                .setRequestId(trigKey)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setLoiteringDelay(geofence.getDwellTime() * 1000)
                // expiration duration in milliseconds
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build());
            }
            // The callback keeps the built list so it can report these request ids to
            // onAddGeofencesResult. The return skips the disconnect below, because the chain
            // continues from that callback.
            setResultCallback(LocationServices.GeofencingApi.addGeofences(googleApiClient, gmsNewGeofences, getTransitionPendingIntent()), new AddGeofencesCallback(this,gmsNewGeofences));    
            return;
        }  catch (Throwable t) {
            Logger.e(TAG, "unexpected error while building geofences triggers", t);
        }
        // Reached only when building or submitting the batch throws; closing the client and
        // clearing the active flag lets a later ensureGeofenceOperations start over.
        disconnectClient();
        
    }

    private String createDebugString(Location location) {
        return "lat = " + location.getLatitude() + " lng = "
                + location.getLongitude() + " provider = "
                + location.getProvider() + " accuracy = "
                + location.getAccuracy();
    }

    private void disconnectClient() {
        // Both steps run under the lock, so ensureGeofenceOperations never sees the client closed
        // while the active flag still reads true.
        synchronized (GEOFENCE_OPERATIONS_SYNC) {
            disconnectGoogleApiClient();
            setInactiveState();
        }

    }

    public static GeofencesManager getInstance(Context context) {
        // Lock-free fast path, then a second check under LOCK so at most one instance is built.
        // Once it exists, the context argument of later calls is ignored.
        if (instance != null) return instance;
        synchronized (LOCK) {
            if (instance() == null) {
                instance = new GeofencesManager(context);
            }
            return instance();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
     * transitions for every geofence are delivered to GeofenceIntentService.
     */
    private PendingIntent getTransitionPendingIntent() {
        // Create an explicit Intent
        Intent intent = new Intent(context, GeofenceIntentService.class);

        /*
         * Return the PendingIntent
         */
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static GeofencesManager instance() {
        return instance;
    }

    private boolean isServicesConnected() {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        }

        // Google Play services was not available for some reason
        return false;
    }

    /**
     * Adds/Removes geofences based on the current state
     * @return false if there was nothing to add or remove, true otherwise
     */
    private boolean performGeofenceUpdate() {
        Logger.v(TAG, "performGeofenceUpdate");
        // Returning false after disconnecting is the only way the batch chain ends normally; a
        // true result means a request was issued or the removal task was closed.
        synchronized (GEOFENCE_OPERATIONS_SYNC) {

            Logger.v(TAG, "performGeofenceUpdate in sync");
            LocationPreferences.LocationsState currentState = LocationPreferences.getCurrentLocationsState(context);

            if (currentState.getGeofencesToAdd().isEmpty()) {
                Logger.v(TAG, "performGeofenceUpdate - thread: no geofences found");
                if (currentState.getGeofencesToRemove().isEmpty()) {
                    Logger.d(TAG,"performGeofenceUpdate - thread: no deprecated geofences found - disconnecting");
                    disconnectClient();
                    return false;
                } else {
                    Logger.v(TAG,"performGeofenceUpdate - thread: found deprecated geofences - removing all deprecated geofences");

                    // mark the remove task as started and update current state
                    currentState.removeTaskStarted();
                    // A false result means the stored ids did not all resolve to locations, or the
                    // lookup failed, so removal falls back to the raw stored ids.
                    if (!removeGeofences(LocationManager.getLocations(context,currentState.getGeofencesToRemove()))) {
                        List<String> ids = new LinkedList<String>();
                        ids.addAll(currentState.getGeofencesToRemove());
                        if (!ids.isEmpty()) {
                            removeGeofencesByIds(ids);    
                        } else {
                            currentState.taskCompleted();
                        }
                    }
                    // This save happens after the remove request is issued but still inside the
                    // lock, and the result callback takes the same lock before reloading the
                    // state.
                    LocationPreferences.setCurrentLocationsState(context,
                            currentState);
                }
            } else {

                // mark the add task as started and update current state
                currentState.addTaskStarted();
                // Saved before the add request is issued; the callback then reloads this state
                // under the same lock to record which ids were added.
                LocationPreferences.setCurrentLocationsState(context, currentState);
                // The state was saved first, so onAddGeofencesResult reloads a state that already
                // records this add task as started.
                addNewGeofences(LocationManager.getLocations(context,currentState.getGeofencesToAdd()));
            }
            return true;
        }
    }

    /**
     * Uses Google's services to remove a list of geofence triggers.
     * @param list The geofences to remove.
     */
    private boolean removeGeofences(List<LocationApi> list) {
        
        try {
            Logger.v(TAG, "removeGeofences: removing geofence trigger for: " + list);
            List<String> ids = new ArrayList<String>(list.size());
            
            for (LocationApi loc : list) {
                // The prefix matches addNewGeofences, so these request ids name the same
                // registered fences.
                ids.add(loc instanceof CustomLocation ? "custom_" + loc.getId() : loc.getId());
            }
            // An empty id list means no location was found for the stored ids; returning false
            // sends performGeofenceUpdate to removeGeofencesByIds instead.
            if (ids.isEmpty() || ids.size() != list.size()) {
                Logger.d(TAG, "Some or all gefences for delete were not found - deleting by ids");
                return false;
            }
            setResultCallback(LocationServices.GeofencingApi.removeGeofences(googleApiClient, ids), new RemoveDeprecatedGeofencesCallback(this));

            return true;   
        } catch (Exception e) {
            Logger.e(TAG, "Error during remove geofences", e);
            // An exception also yields false, which triggers the same fallback to removal by ids.
            return false;
        }
    
    }

    private void removeGeofencesByIds(List<String> deleteIds) {
        try {
            Logger.v(TAG, "removeGeofences: removing geofence trigger for ids: " + deleteIds);
            // The result is reported through the same callback as removeGeofences, so both removal
            // paths end in onRemoveGeofencesByRequestIdsResult.
            setResultCallback(LocationServices.GeofencingApi.removeGeofences(googleApiClient, deleteIds), new RemoveDeprecatedGeofencesCallback(this));
        } catch (Exception e) {
            Logger.e(TAG, "Error during remove geofences by ids", e);
        }
    }

    private void setInactiveState() {
        // Only the active flag changes; the pending add and remove lists are kept, so a later
        // ensureGeofenceOperations can resume them.
        LocationPreferences.LocationsState currentState = LocationPreferences.getCurrentLocationsState(context);
        currentState.setIsTaskActive(false);
        LocationPreferences.setCurrentLocationsState(context, currentState);

    }

    // invoked through reflection
    private void setResultCallback(PendingResult<Status> pr, ResultCallback<Status> cb) {
        try {
            // The method is looked up on the runtime class of the PendingResult and invoked with
            // the callback. A failure is only logged and the call returns normally.
            Method method = pr.getClass().getMethod("setResultCallback", ResultCallback.class);
            method.invoke(pr, cb);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to set callback", e);
        }

    }

    // invoked through reflection
    protected void connectGoogleApiClient() {
        try {
            // The outcome of connecting arrives later in onConnected or onConnectionFailed.
            Method method = googleApiClient.getClass().getDeclaredMethod("connect");
            method.invoke(googleApiClient);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to connect", e);
        }

    }

    // invoked through reflection
    protected void disconnectGoogleApiClient() {
        try {
            Method method = googleApiClient.getClass().getDeclaredMethod("disconnect");
            method.invoke(googleApiClient);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to connect", e);
        }

    }

    /**
     * Attempts to complete the tasks which are registered in LocationPreferences
     */
    public void ensureGeofenceOperations() {
        synchronized (GEOFENCE_OPERATIONS_SYNC) {

            LocationPreferences.LocationsState curState = LocationPreferences.getCurrentLocationsState(context);
            // Does nothing while a task is active, so a chain already in progress never gets a
            // second connect. The flag is saved before the lock is released and stays true until
            // disconnectClient, onConnectionFailed or onConnectionSuspended clears it.
            if (!curState.isTaskActive()) {
                if (!curState.getGeofencesToAdd().isEmpty() || !curState.getGeofencesToRemove().isEmpty()) {
                    connectGoogleApiClient();
                    curState.setIsTaskActive(true);
                    LocationPreferences.setCurrentLocationsState(context,curState);
                }
                
            }
        }
    }

    public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
        synchronized(GEOFENCE_OPERATIONS_SYNC) {
            LocationPreferences.LocationsState currentState = LocationPreferences.getCurrentLocationsState(context);
                
            // If adding the geofences failed (status code 0 is success)
            if (statusCode != 0) {
                Logger.e(TAG, "Adding geofences failed: " + statusCode + " -> " + Arrays.asList(geofenceRequestIds));
                currentState.taskCompleted();
                LocationPreferences.setCurrentLocationsState(context,currentState);
                disconnectClient();
            } else {            
                // Mark the new geofences as added and update the shared preferences  
                Logger.d(TAG, "onAddGeofencesResult: adding geofences succeeded: " + Arrays.asList(geofenceRequestIds));                                  
                // Records the submitted ids, including any "custom_" prefix, as added, then
                // continues with the next batch. performGeofenceUpdate re-enters the lock this
                // thread already holds, which Java monitors allow.
                currentState.geofencesAdded(geofenceRequestIds);
                LocationPreferences.setCurrentLocationsState(context,currentState);
                performGeofenceUpdate();      
            }
        }  
    }

    @Override
    public void onConnected(Bundle bundle) {    
        Logger.d(TAG, "onConnected: event received");
            // The batch runs on a new thread, so the connection callback returns at once while
            // performGeofenceUpdate waits for the lock and reads preferences.
            new Thread(new Runnable() {
    
                @Override
                public void run() {            
                    Logger.v(TAG, "performGeofenceUpdate in thread");
                    performGeofenceUpdate();    
                }
            }).start();


    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        synchronized (GEOFENCE_OPERATIONS_SYNC) {        
            // Clearing the active flag lets the next ensureGeofenceOperations try to connect
            // again.
            setInactiveState();
            Logger.v(TAG, "onConnectionFailed: Location client connection failed: " + result.getErrorCode());
    
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        synchronized (GEOFENCE_OPERATIONS_SYNC) {
            setInactiveState();
            Logger.v(TAG, "onConnectionSuspended: event received.");
        }
    }

    /**
     * Not a method of either implemented interface; it only logs.
     */
    public void onDisconnected() {
        Logger.v(TAG, "onDisconnected: event received.");
    }

    public void onRemoveGeofencesByPendingIntentResult(int statusCode) {
        // Status 0 continues the chain through performGeofenceUpdate, which takes the lock itself;
        // any other status disconnects.
        if (statusCode != 0) {
            Logger.e(TAG, "Removing all geofences failed");
            disconnectClient();
        } else {
            Logger.v(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing all geofences succeeded");

            performGeofenceUpdate();      
        }
    }

    public void onRemoveGeofencesByRequestIdsResult(int statusCode) {
        synchronized(GEOFENCE_OPERATIONS_SYNC) {
        
            LocationPreferences.LocationsState currentState= LocationPreferences.getCurrentLocationsState(context);
                
            // If removing the geofences failed (status code 0 is success)
            if (statusCode != 0) {
                Logger.e(TAG, "Removing deprecated geofences failed: " + statusCode + " -> " +  currentState.getCurrentGeofencesInTask());
                currentState.taskCompleted();
                LocationPreferences.setCurrentLocationsState(context,currentState);
                disconnectClient();
    
            } else {
                // Mark the deprecated geofences as removed and update the shared preferences    
                Logger.d(TAG, "onRemoveGeofencesByRequestIdsResult: removing deprecated geofences succeeded: " + currentState.getCurrentGeofencesInTask());                                
                // Marks the ids of the current task as removed before the next batch is chosen
                // from the saved state.
                currentState.geofencesRemoved();
                LocationPreferences.setCurrentLocationsState(context,currentState);
                performGeofenceUpdate();      
    
            }
        }



    }
    

    /**
     * Adapts the Status of a removal request to onRemoveGeofencesByRequestIdsResult, passing only
     * its status code.
     */
    private static class RemoveDeprecatedGeofencesCallback implements ResultCallback<Status> {
        private GeofencesManager controller;

        private RemoveDeprecatedGeofencesCallback(GeofencesManager ctrl) {
            this.controller = ctrl;
        }

        @Override
        public void onResult(Status status) {
            controller.onRemoveGeofencesByRequestIdsResult(status.getStatusCode());
        }        
    }

    private static class AddGeofencesCallback implements ResultCallback<Status> {
        private GeofencesManager controller;
        private List<Geofence> geofences;

        private AddGeofencesCallback(GeofencesManager ctrl, List<Geofence> geofences) {
            this.controller = ctrl;
            this.geofences = geofences;
        }

        @Override
        public void onResult(Status status) {
            // Rebuilds the request ids from exactly the geofences submitted, for example
            // ["custom_42", "7"], so the manager records those ids as added.
            String[] reqIds = new String[geofences.size()];
            for (int i = 0; i < reqIds.length; i++) {
                reqIds[i] = geofences.get(i).getRequestId();
            }
            controller.onAddGeofencesResult(status.getStatusCode(), reqIds);
        }        
    }

 }
