/*
 * Reports a download conversion through DoubleClickConversionReporter whenever the lifecycle it is
 * added to resumes, using a conversion id read once from string resources in the constructor. The
 * controller must also be an Android Context; otherwise, or when the id is empty, it only logs a
 * warning.
 */
package com.miritix.analytics;

import android.content.Context;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.ui.R;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;

public class GoogleDfpTracker extends SimpleLifecycle {
    String dfpConversionKey;

    public GoogleDfpTracker() {
        dfpConversionKey = App.string(R.string.google_dfp_download_conversion_id);
    }

    @Override
    public void onResume(UiLifecycleController activity) {
        if (activity instanceof Context) {
            Context context = (Context) activity;

            if (StringUtils.isEmpty(dfpConversionKey)) {
                App.log().warn(this, "GoogleDfpTracker conversionId has " +
                        "not been set");
            } else {
                App.log().info(this, "GoogleDfpTracker tracker triggered! Key is " + dfpConversionKey);
                // No label or value is sent and remarketingOnly is false; since this runs in
                // onResume, each resume reports again.
                DoubleClickConversionReporter.reportWithConversionId(context, dfpConversionKey, /* conversionLabel */ null,
                        /* conversionValue */ null, /* remarketingOnly */ false);
            }
        } else {
            App.log().warn(this, "GoogleDfpTracker should only be added to activities!");
        }
    }
}
