/*
 * Reads the installation id and do-not-track flag from a settings JSON object, returning a parse
 * failure as an exception instead of throwing it.
 */
package com.torberel.nativeai;

import org.json.JSONException;
import org.json.JSONObject;

class SettingResponse {
    /**
     * Returns null on success; any failure, including a null object, a missing key or an empty id,
     * comes back as the returned exception.
     */
    Exception parse(JSONObject json) {
        try {
            tryParse(json);
            return null;
        } catch (Exception error) {
            return error;
        }
    }

    private void tryParse(JSONObject json) throws Exception {
        if (json == null) {
            throw new IllegalArgumentException("Settings json must not be null");
        }

        String id = json.getString("installationId");
        if (id.length() == 0) {
            throw new JSONException("InstallationId must be a valid guid");
        }

        boolean dnt = json.getBoolean("doNotTrack");

        // Both fields are assigned only after every value has been read, so a failed parse leaves
        // the earlier values in place.
        this.installationId = id;
        this.doNotTrack = dnt;
    }

    String getInstallationId() {
        return installationId;
    }

    boolean isDoNotTrack() {
        return doNotTrack;
    }

    private String installationId;
    private boolean doNotTrack;
}
