// Stand-in for the Zebra MPact client SDK (not served by Maven Central). No MPact device service runs here, so
// the client has no id to report.
package com.zebra.mpact.mpactclient;

import android.content.Context;

public class MPactClient {

    private static MPactClient instance;

    private MPactClient() {
    }

    public static synchronized MPactClient getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new MPactClient();
        }
        return instance;
    }

    /**
     * The id the MPact service assigned to this device; null while no service has assigned one.
     */
    public String getClientID() {
        return null;
    }
}
