/*
 * Keeps the installation id in private shared preferences, generating and saving a random UUID the
 * first time one is asked for and none is stored.
 */
package com.torberel.nativeai;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class Settings {

    private static final String PREFERENCES = "NATIVEAI_PREFERENCES";
    private static final String INSTALLATION_ID = "INSTALLATION_ID";

    Settings(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    private SharedPreferences getPreferences() {
        return getPreferences(PREFERENCES);
    }

    private SharedPreferences getPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void setInstallationId(String installationId) {
        SharedPreferences.Editor editor = getPreferences().edit().putString(INSTALLATION_ID, installationId);
        // commit writes synchronously before returning, so a getInstallationId that follows sees
        // the new value.
        editor.commit();
    }

    String getInstallationId() {
        String id = getPreferences().getString(INSTALLATION_ID, null);
        // An empty string counts as absent and is replaced with a new id; once saved, later calls
        // return that same value until setInstallationId replaces it.
        if (id == null || id.equals("")) {
            UUID uuid = UUID.randomUUID();
            id = uuid.toString();
            setInstallationId(id);
        }
        return id;
    }

    private Context context;
}
