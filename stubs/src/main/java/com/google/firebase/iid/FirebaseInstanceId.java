// Stand-in for Firebase Instance ID (not served by Maven Central). Tokens are made locally and kept in the
// app's preferences; when the default token is first made, the app's FirebaseInstanceIdService is told, as the
// host does.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final String DEFAULT_SCOPE = "*";

    private static FirebaseInstanceId instance;

    private final Context context;
    private final Map<String, String> tokens = new HashMap<String, String>();

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Never null in this stub, since a missing token is made on the spot, while Firebase returns
     * null until its background fetch has produced one.
     */
    @Nullable
    public String getToken() {
        boolean[] created = new boolean[1];
        String token = token("", DEFAULT_SCOPE, created);
        if (created[0]) {
            notifyTokenRefresh();
        }
        return token;
    }

    @Nullable
    public String getToken(@NonNull String authorizedEntity, @NonNull String scope) throws IOException {
        // Here this never blocks or throws, unlike Firebase, where the call goes to the network
        // and can fail with IOException.
        return token(authorizedEntity, scope, new boolean[1]);
    }

    private synchronized String token(String authorizedEntity, String scope, boolean[] created) {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).apply();
                created[0] = true;
            }
            tokens.put(key, token);
        }
        return token;
    }

    private void notifyTokenRefresh() {
        Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            context.startService(new Intent(intent).setComponent(
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)));
        }
    }
}
