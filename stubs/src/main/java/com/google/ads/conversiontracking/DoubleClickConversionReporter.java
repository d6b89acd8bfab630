// Stand-in for the DoubleClick conversion tracking SDK (not served by Maven Central). The report is only
// logged; no ping is sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class DoubleClickConversionReporter {

    private static final String TAG = "ConversionReporter";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        Log.d(TAG, "conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable);
    }
}
