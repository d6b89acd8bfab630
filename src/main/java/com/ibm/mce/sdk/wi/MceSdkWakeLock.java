/*
 * Shares one reference-counted partial wake lock across the SDK and limits how often it is
 * acquired. instance creates the lock lazily with double-checked locking on SYNC_OBJ, backed by
 * the volatile field. acquire runs under the same monitor and takes the lock only when it is not
 * held and checkLockRate allows it. checkLockRate keeps a per-hour counter and window start in
 * Preferences, so the limit carries across process restarts. release frees the lock only when it
 * is held.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.os.PowerManager;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;

public class MceSdkWakeLock {
    
    private static final String TAG = "MceSdkWakeLock";
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    /**
     * Guards lazy creation of the wake lock and the whole acquire sequence.
     */
    private static final Object SYNC_OBJ = new Object();
    
    /**
     * volatile, so the unsynchronised first check in instance sees a fully published lock.
     */
    private static volatile PowerManager.WakeLock wakelock;
    
    /**
     * Preference key for start time of current check
     */
    private static final String MCE_SDK_WAKELOCK_TIMERANGE_START = "MCE_SDK_WAKELOCK_TIMERANGE_START";
    
    /**
     * Preference key for number of wakeups within one hour period
     */
    private static final String MCE_SDK_WAKELOCK_COUNT = "MCE_SDK_WAKELOCK_COUNT";
    
    /**
     * Preference key for number of wakelocks allowed to be acquired within one hour
     */
    public static final String  MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR = "MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR";
    
    /**
     * Returns the shared wakelock, creating it on first use.
     */
    private static PowerManager.WakeLock instance(Context context) {
        // The first check skips locking once the lock exists; the second, inside the monitor,
        // stops two threads from each creating one.
        if (wakelock() != null)
            return wakelock();
        
        synchronized (SYNC_OBJ) {
            if (wakelock() != null)
                return wakelock();
            
            
            PowerManager manager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            
            wakelock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AbstractAlarmScheduler.NAME);
            
            // With reference counting, each acquire needs a matching release before the device may
            // sleep again.
            wakelock.setReferenceCounted(true);
        }
        
        return wakelock;
    }
    
    /**
     * A new window starts on the first check or once more than 3600000 ms (one hour) have passed
     * since the stored start, and the count is reset to 0. The maximum defaults to 60 unless set
     * in preferences. The count is compared before it is incremented. With max 60, the call that
     * finds 60 still passes and stores 61, and the next is refused until the window ends.
     */
    private static boolean checkLockRate(Context context, String requester) {
        
        long now = System.currentTimeMillis();
        long startOfTimerange = Preferences.getLong(context, MCE_SDK_WAKELOCK_TIMERANGE_START, -1);
        
        // The exception only captures a stack trace for the debug log; it is never thrown.
        Logger.d(TAG, "Checking wakelock for " + requester, new Exception("trace"));
        Logger.d(TAG, "Check wakelock rate: now - " + Iso8601.toPrintableString(new Date(now)) + " , timerange start - " + Iso8601.toPrintableString(new Date(startOfTimerange)));
        if (startOfTimerange == -1 || now - startOfTimerange > 3600000) {
            Logger.d(TAG, "Creating a new timerange");
            startOfTimerange = now;
            Preferences.setLong(context, MCE_SDK_WAKELOCK_TIMERANGE_START, startOfTimerange);
            Preferences.setLong(context, MCE_SDK_WAKELOCK_COUNT, 0);
        }
        
        long curWakelockCount = Preferences.getLong(context, MCE_SDK_WAKELOCK_COUNT, 0);
        long maxCount = Preferences.getLong(context, MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR, 60);
        
        Logger.d(TAG, "Comparing counts: current - " + curWakelockCount + " , max - " + maxCount);
        if (curWakelockCount <= maxCount) {
            Preferences.setLong(context, MCE_SDK_WAKELOCK_COUNT, ++curWakelockCount);
            Logger.d(TAG, "Updating wakelock count to " + curWakelockCount);
            return true;
        } else {
            Logger.d(TAG, "Limit was reached.");
            return false;
        }
    }
    
    /**
     * Releasing only when held avoids the runtime exception WakeLock.release throws for an unheld
     * reference-counted lock; surplus requests are only logged.
     */
    static void release(Context context, String requester) {

    	instance(context);
    	
        Logger.d(TAG, "Lock state on released request " + lockState(wakelock));
        
        if (wakelock != null && wakelock.isHeld()) {
        	Logger.d(TAG, "Lock was released by " + requester);
            wakelock.release();
        }
        else {
        	Logger.d(TAG, "Lock release requested while lock is not held by " + requester);
        }
    }
    
    /**
     * A request made while the lock is held is logged and does not count toward the hourly limit;
     * only requests that reach checkLockRate are counted.
     */
    static void acquire(Context context, boolean force, String requester) {
    	
    	synchronized (SYNC_OBJ) {
    		
    	    instance(context);
    	    Logger.d(TAG, "Lock state on acquire request " + lockState(wakelock));
    	    
    	    if (wakelock == null || wakelock.isHeld()) {
    	    	Logger.d(TAG, "lock acquire request was made while lock is already held " + requester, new Exception("trace"));
        	}
        	else if (checkLockRate(context, requester)) {
        		PowerManager.WakeLock wakelock = instance(context);
        		if (!wakelock.isHeld() || force)
        			wakelock.acquire();
        	}
    	}
    }
    
    private static PowerManager.WakeLock wakelock() {
        return wakelock;
    }
    
    /**
     * Builds a short held/unheld description for the debug logs and tolerates a null lock.
     */
    static String lockState(PowerManager.WakeLock wakelock) {
        if (wakelock == null)
            return "[NULL LOCK]";
        
        return "[" + "held: " + wakelock.isHeld() + ", " + wakelock.toString() + "]";
    }
}
