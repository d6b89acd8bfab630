/*
 * Tag Manager custom tag that forwards its options map as one hit to the shared Google360
 * instance.
 */
package com.taldato.google360;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

public class GoogleAnalyticsTag implements CustomTagProvider {


    @Override
    public void execute(Map<String, Object> options) {
        Google360.getInstance().trackHit(options);
    }
}
