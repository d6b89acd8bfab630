// Stand-in for Play Services location (not served by Maven Central). The API's client connects at once on the
// device, reporting to GoogleApiClient on its looper as a Play services client does; geofences are kept in memory
// and each request succeeds, its result delivered later on the client's looper. With no location source here, no
// transition is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationServices {

    private static final Api.zzc<LocationClient> CLIENT_KEY = new Api.zzc<LocationClient>();

    private static final Api.zza<LocationClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<LocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClient zza(Context context, Looper looper,
                                          com.google.android.gms.common.internal.zzf clientSettings,
                                          Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                          GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocationClient(looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {

        private final Map<String, Geofence> geofences = new HashMap<String, Geofence>();
        private final Map<String, PendingIntent> intents = new HashMap<String, PendingIntent>();

        @Override
        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list,
                                                               PendingIntent pendingIntent) {
            for (Geofence geofence : list) {
                geofences.put(geofence.getRequestId(), geofence);
                intents.put(geofence.getRequestId(), pendingIntent);
            }
            // Records the geofences and reports success without any permission check, whereas Play
            // services requires ACCESS_FINE_LOCATION for this call.
            return new StatusResult(client.getLooper(), new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            for (String id : requestIds) {
                geofences.remove(id);
                intents.remove(id);
            }
            return new StatusResult(client.getLooper(), new Status(CommonStatusCodes.SUCCESS));
        }
    };

    /**
     * A result that is already there: callbacks are posted to the client's looper, as Play services delivers them.
     */
    public static final class StatusResult extends PendingResult<Status> {

        private final Handler handler;
        private final Status status;

        StatusResult(Looper looper, Status status) {
            this.handler = new Handler(looper);
            this.status = status;
        }

        @Override
        public Status await() {
            // Returns at once on any thread, whereas Play services throws IllegalStateException
            // when await is called on the main thread.
            return status;
        }

        @Override
        public Status await(long time, TimeUnit unit) {
            return status;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super Status> callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(status);
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super Status> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    /**
     * The API's client as GoogleApiClient drives it (the obfuscated Api.zzb of Play Services 8.4): connecting
     * succeeds at once, as the location service is local. GoogleApiClient takes each report on its looper: the
     * service binding, then, once it asks for the service, onConnected.
     */
    private static final class LocationClient implements Api.zzb {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        LocationClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void zza(final GoogleApiClient.zza serviceBinding) {
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    serviceBinding.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(com.google.android.gms.common.internal.zzp accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
