package com.ibm.mce.sdk;

import android.net.Uri;

import com.ibm.mce.sdk.api.Endpoint;

/**
 * Base of the SDK's server URL builders. The base URL is the configured MCE server
 * (MceSdkConfiguration baseUrl, MceConfig.json "baseUrl" or meta-data "mceServer").
 */
public abstract class MceServerUrl {

    protected String getBaseUrl() {
        return Endpoint.getInstance().getBaseUrl();
    }

    protected String buildURL(String baseUrl, String... parts) {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String part : parts) {
            if (url.length() == 0 || url.charAt(url.length() - 1) != '/') {
                url.append('/');
            }
            url.append(Uri.encode(String.valueOf(part)));
        }
        return url.toString();
    }
}
