package com.ibm.mce.sdk.alarm;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;

/**
 * Retry delays: each failure moves to the next step of getBackOffTimeInMin() (the last step
 * repeats); success resets. A server Retry-After overrides the next delay once.
 */
public abstract class BackOff {

    private final Context context;

    public BackOff(Context context) {
        this.context = context;
    }

    public abstract long[] getBackOffTimeInMin();

    public abstract String getClassName();

    private String stepKey() {
        return "backoff." + getClassName() + ".step";
    }

    private String overrideKey() {
        return "backoff." + getClassName() + ".override";
    }

    public long getBackoffInMs() {
        long override = Preferences.getLong(context, overrideKey(), -1);
        if (override >= 0) {
            return override * 1000;
        }
        int step = Preferences.getInt(context, stepKey(), 0);
        if (step <= 0) {
            return 0;
        }
        long[] times = getBackOffTimeInMin();
        return times[Math.min(step, times.length) - 1] * 60 * 1000;
    }

    public void increaseBackoff() {
        Preferences.setLong(context, overrideKey(), -1);
        Preferences.setInt(context, stepKey(), Preferences.getInt(context, stepKey(), 0) + 1);
    }

    public void resetBackOff() {
        Preferences.setLong(context, overrideKey(), -1);
        Preferences.setInt(context, stepKey(), 0);
    }

    /** @param seconds the server's Retry-After */
    public void setOverride(long seconds) {
        Preferences.setLong(context, overrideKey(), seconds);
    }
}
