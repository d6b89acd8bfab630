/*
 * Runs repeated Bluetooth LE scan cycles in an Android started service and passes every
 * advertisement it sees to the registered listeners. On Lollipop and later, startBluetoothScanner
 * hands work to MceBluetoothScanJob; otherwise it marks the scanner alive and starts this service.
 * The service then loops on one Handler: startScan posts a stop task after the scan duration,
 * stopScan calls scheduleNextScan, and that posts the next start after the scan interval. Static
 * flags shared by all instances (alive, scanning, foreground) and the listener list tie the static
 * entry points to the running service.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Only the instance that passes the checks in onStartCommand is kept in the static instance field.
 * Extra starts while a scan runs become short-lived utility instances that stop themselves.
 */
public class MceBluetoothScanner extends Service {

    /**
     * The Interface BluetoothScannerListener.
     */
    public interface BluetoothScannerListener {

        /**
         * On scan start.
         */
        public void onScanStart();

        /**
         * On new scan data.
         *
         * @param bluetoothDevice the bluetooth device
         * @param rssi            the rssi
         * @param scanRecord      the scan record
         */
        public void onNewScanData(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

        /**
         * On scan end.
         *
         * @param timeout the timeout
         */
        public void onScanEnd(boolean timeout);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service, so its lifetime depends only on
        // startService and stopSelf.
        return null;
    }

    /**
     * The Class KitKatScannerCallback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class KitKatScannerCallback implements BluetoothAdapter.LeScanCallback {

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothAdapter.LeScanCallback#onLeScan(android.bluetooth.BluetoothDevice, int, byte[])
         */
        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs for the pre-Lollipop scan API; the method is synchronized on this callback
            // object.
            Logger.v(TAG, "Bluetooth callback old on scan result was called");
            // Results are forwarded as they arrive; sendScanData drops them unless the static
            // scanning flag is set.
            sendScanData(device, rssi, scanRecord);
        }
    }

    /**
     * The Class ScannerCallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ScannerCallback extends ScanCallback {

        /* (non-Javadoc)
         * @see android.bluetooth.le.ScanCallback#onBatchScanResults(java.util.List)
         */
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Each batched result is replayed through onScanResult, so batches and single results
            // reach listeners the same way.
            super.onBatchScanResults(results);
            for (ScanResult scanResult : results)
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);
        }

        /* (non-Javadoc)
         * @see android.bluetooth.le.ScanCallback#onScanFailed(int)
         */
        @Override
        public void onScanFailed(final int errorCode) {

            Logger.v(TAG, "Bluetooth callback scan failed received: " + errorCode);
            super.onScanFailed(errorCode);
            // A failed scan ends the cycle as a non-timeout stop. stopScan still schedules the
            // next scan, so one failure does not end the loop.
            stopScan(false);

        }

        /* (non-Javadoc)
         * @see android.bluetooth.le.ScanCallback#onScanResult(int, android.bluetooth.le.ScanResult)
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Logger.v(TAG, "Bluetooth callback on scan result was called");
            super.onScanResult(callbackType, result);
            // Passes the device, the signal strength and the raw advertisement bytes of the scan
            // record to the listeners.
            sendScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    /**
     * The Constant COPYRIGHT.
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * The Constant TAG.
     */
    private static final String TAG = "@Location.@Bluetooth.@Scanner";

    /**
     * Variable to maintain lifecycle
     */
    private static boolean alive;

    /**
     * Variable to hold the instance
     */
    private static MceBluetoothScanner instance;

    /**
     * List of listeners
     */
    private static final List<BluetoothScannerListener> SCANNER_LISTENERS = new LinkedList<BluetoothScannerListener>();

    /**
     * Whether we are in the foreground
     */
    private static boolean foreground;

    /**
     * Whether a scan is currently running
     */
    private static boolean scanning;

    /**
     * The bluetooth adapter.
     */
    private BluetoothAdapter                bluetoothAdapter;

    /**
     * The pending scanner task.
     */
    private ScannerTask                     pendingScannerTask;

    /**
     * The scanner callback.
     */
    private ScannerCallback                 scannerCallback;

    /**
     * The kit kat scanner callback.
     */
    private KitKatScannerCallback           kitKatScannerCallback;

    /**
     * The scanner tasks.
     */
    private Handler                         scannerTasks;

    /**
     * Flag to check if this is just a utility service
     */
    private boolean                         utilityService = false;

    /**
     * Adds the scanner listener.
     *
     * @param listener the listener
     */
    public static void addScannerListener(BluetoothScannerListener listener) {
        // The list is locked both here and while events are dispatched, so it never changes during
        // a dispatch loop.
        synchronized (SCANNER_LISTENERS) {
            for (BluetoothScannerListener mylistener : SCANNER_LISTENERS) {
                // Duplicates are found by class, not by identity. A second listener of a class
                // already present is ignored even when it is a different object, so repeated
                // startBluetoothScanner calls keep only the first IBeaconDetector.
                if (mylistener.getClass().equals(listener.getClass())) {
                    Logger.d(TAG, "Listener class " + listener.getClass() + " already exists - aborting addition");
                    return;
                }
            }
            SCANNER_LISTENERS.add(listener);
        }
    }

    /**
     * Checks if is alive.
     *
     * @return true, if is alive
     */
    private static boolean isAlive() {
        // Set to true in startBluetoothScanner before the service is started and cleared in
        // onDestroy, so it also covers the gap before onCreate runs.
        return alive;
    }

    /**
     * Checks if its the new API version.
     *
     * @return true, if is new api
     */
    private static boolean isNewApi() {

        // Both checks must pass: the LE scan classes must load and the SDK must be Lollipop or
        // later.
        Logger.d(TAG, "Checking is new API: " + Build.VERSION.SDK_INT + " , " + Build.VERSION_CODES.LOLLIPOP);

        try {
            // If the class cannot be loaded, the exception is swallowed below and the result falls
            // through to false.
            Class.forName("android.bluetooth.le.ScanSettings");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return true;
        } catch (Exception n) {
        }

        return false;
    }

    /**
     * Send scan data.
     *
     * @param bluetoothDevice the bluetooth device
     * @param rssi            the rssi
     * @param scanRecord      the scan record
     */
    static void sendScanData(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Checked before the lock is taken; results that arrive after stopScan clears the flag are
        // dropped without reaching listeners.
        if (scanning) {
            synchronized (SCANNER_LISTENERS) {
                Logger.v(TAG, "Bluetooth callback on scan result is being dispatched");
                for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                    listener.onNewScanData(bluetoothDevice, rssi, scanRecord);
                }
            }
        }
    }

    /**
     * Send start scan.
     */
    static void sendStartScan() {

        Logger.v(TAG, "Bluetooth callback start scan was called");

        // The flag is set before listeners are told, so results that arrive during onScanStart are
        // already dispatched.
        scanning = true;
        synchronized (SCANNER_LISTENERS) {
            Logger.v(TAG, "Bluetooth callback start scan is being dispatched");
            for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                listener.onScanStart();
            }
        }
    }

    /**
     * Send stop scan.
     *
     * @param timeout the timeout
     */
    static void sendStopScan(boolean timeout) {

        Logger.v(TAG, "Bluetooth callback stop scan was called " + timeout);

        // Cleared before onScanEnd is sent, so no scan data reaches a listener after it has been
        // told the scan ended.
        scanning = false;
        synchronized (SCANNER_LISTENERS) {
            Logger.v(TAG, "Bluetooth callback stop scan is being dispatched");
            for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                listener.onScanEnd(timeout);
            }
        }
    }

    /**
     * Sets the foreground.
     *
     * @param foreground the new foreground
     */
    public static void setAppForeground(boolean foreground) {
        // Read only when the next scan or interval is set up; a scan already running keeps its
        // mode and stop time.
        MceBluetoothScanner.foreground = foreground;
    }

    /**
     * Start scanner.
     *
     * @param context the context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void startBluetoothScanner(Context context) {
        // On Lollipop and later, the rest of this method is skipped and the job-based scanner is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Using new bluetooth scanner");
            MceBluetoothScanJob.initBluetoothScanning(context);
            return;
        }
        try {
            Logger.d(TAG, "Bluetooth scanner start was called while scanner is (" + (isAlive() ? "alive" : "not alive") + ")");
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            Logger.d(TAG, "Bluetooth scanner passed init stage 1");
            // The "init stage" logs mark how far startup got before any failure, which the catch
            // below logs.
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            Logger.d(TAG, "Bluetooth scanner passed init stage 2");
            if (bluetoothAdapter == null) {
                Logger.v(TAG, "Can't start bluetooth scanner - bluetooth is not supported");
                return;
            }
            Logger.d(TAG, "Bluetooth scanner passed init stage 3: " + IBeaconsPreferences.isBluetoothScannerEnabled(context));
            // When the scanner is disabled in preferences, nothing starts and nothing is logged
            // beyond stage 3.
            if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                // Double-checked start: alive is tested without the lock, then again while holding
                // the listener lock, and set to true there. Only one concurrent caller can then go
                // on to start the service.
                if (!isAlive()) {
                    synchronized (SCANNER_LISTENERS) {
                        Logger.d(TAG, "Bluetooth scanner is not alive now");
                        if (isAlive()) {
                            Logger.d(TAG, "Bluetooth scanner is already alive in sync - quiting");

                            // A caller that lost the race nudges the running service to re-post a
                            // task that Android ran late.
                            if (instance != null) {
                                Logger.d(TAG, "Verifying last task in sync");
                                instance.verifyLastTask();
                            } else {
                                Logger.d(TAG, "No service instance before quiting");

                            }
                            return;
                        } else {
                            Logger.d(TAG, "Bluetooth scanner is not alive in sync");
                            alive = true;
                        }
                    }
                    Logger.d(TAG, "Bluetooth scanner passed init stage 4");

                    // Added outside the lock; addScannerListener ignores it when a detector of
                    // this class is already registered.
                    addScannerListener(new IBeaconDetector(context));

                    Logger.d(TAG, "Starting bluetooth scanner service");
                    final Intent intent = new Intent();
                    intent.setClass(context, MceBluetoothScanner.class);

                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            context.startForegroundService(intent);
                        }
                    }

                    Logger.d(TAG, "Bluetooth scanner passed init stage 5");
                } else {
                    // When the service is already running, a repeat start only checks that its
                    // pending start or stop task is not overdue.
                    Logger.d(TAG, "Bluetooth scanner is already alive - quiting");
                    if (instance != null) {
                        Logger.d(TAG, "Verifying last task not in sync");
                        instance.verifyLastTask();
                    } else {
                        Logger.d(TAG, "Last task verified before quiting");
                    }
                    return;
                }
            }
        } catch (Throwable t) {
            // Every Throwable is logged at debug level and swallowed, so callers never see a
            // startup failure.
            Logger.d(TAG, "Error in scanner startup", t);
        }
    }

    /**
     * Verify bluetooth adapter.
     *
     * @return the bluetooth adapter
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothAdapter verifyBluetoothAdapter() {

        Logger.v(TAG, "Bluetooth scanner service verifying bluetooth adapter " + Build.VERSION.SDK_INT + " , " + Build.VERSION_CODES.LOLLIPOP);
        String msg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later, the adapter is fetched again also when it exists but has no
            // LE scanner, so a scanner that shows up after Bluetooth is turned on is picked up.
            if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeScanner() == null) {
                //noinspection ConstantConditions
                BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                msg = "Bluetooth scanner service created new adapter " + bluetoothAdapter + " , "  + bluetoothAdapter.getBluetoothLeScanner();
            } else {
                msg = "Bluetooth scanner service adapter already exists";
            }
        } else {

            if (bluetoothAdapter == null) {
                //noinspection ConstantConditions
                BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                msg = "Bluetooth scanner service created new adapter " + bluetoothAdapter;
            } else {
                msg = "Bluetooth scanner service adapter already exists";
            }
        }
        Logger.v(TAG, msg);
        // Returns the field, which stays null on devices without a Bluetooth adapter;
        // onStartCommand checks for that.
        return bluetoothAdapter;
    }


    /**
     * Verify last task in case android scheduling was late
     */
    private void verifyLastTask() {
        Logger.d(TAG, "[qamark] Verifying pending scanner task...");
        // Re-posts only a task that has not run and whose scheduledTo has passed. That time is the
        // post time plus the delay plus 1000 ms. For example, a stop task posted at T with delay
        // 5001 has scheduledTo T+6001; if it has not run at T+7000, it is posted again.
        if (pendingScannerTask != null && pendingScannerTask.shouldReRun()) {
            Logger.d(TAG, "[qamark] Reactivating pending scanner task... " + pendingScannerTask);
            // If both the original post and this one fire, the executed flag in ScannerTask lets
            // only the first one run.
            scannerTasks.post(pendingScannerTask);
        } else {
            Logger.d(TAG, "[qamark] Pending scanner task verified: " + pendingScannerTask);
        }
    }


    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {

        super.onCreate();
        Logger.d(TAG, "Bluetooth scanner service created " + this);

        // Created in onCreate, so the Handler uses the service's main looper; every start, stop
        // and self-stop task runs on that one thread.
        scannerTasks = new Handler();

        // The LE callback is created only when the newer API is present; the older callback is
        // always created.
        if (isNewApi()) {
            scannerCallback = new ScannerCallback();
        }
        kitKatScannerCallback = new KitKatScannerCallback();
        // The adapter is fetched here so that onStartCommand can end the service at once on
        // devices without Bluetooth.
        verifyBluetoothAdapter();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {

        // Cleared first so that the next startBluetoothScanner call starts a new service instead
        // of only checking this one.
        alive = false;
        Logger.d(TAG, "Bluetooth scanner service destroyed " + alive + ", " + scanning + " [" + this + "]");
        // A utility instance must not reset scanning, because the real scanner may still be
        // running.
        if (!utilityService) {
            scanning = false;
        }

        // Removes every pending start and stop task and any delayed stopSelf runnable posted by
        // this instance.
        scannerTasks.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (bluetoothAdapter != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Exceptions are caught because stopping can fail once Bluetooth is turned
                        // off, for example when no LE scanner is available.
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scannerCallback);
                    } else {
                        //noinspection deprecation
                        bluetoothAdapter.stopLeScan(kitKatScannerCallback);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "Bluetooth disabled during destroy stop operation [" + this + "]");
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.d(TAG, "Bluetooth scanner service start command [" + this + "]");

        // Without an adapter, scanning is cleared and the service stops itself after one second.
        // START_NOT_STICKY keeps the system from restarting it.
        if (bluetoothAdapter == null) { // disable if there is not supported bluetooth and schedule for deletion

            scanning = false;
            scannerTasks.postDelayed(new Runnable() {

                @Override
                public void run() {
                    stopSelf();
                }
            }, 1000);
            return START_NOT_STICKY;
        } else if (scanning || !IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())) { // disable if scanner disabled with utility scanner to stop vane scanners

            Logger.d(TAG, "Bluetooth scanner service was started in vane while scanning is " + scanning
                    + " scanner enabled is " + IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())
                    + " [" + this + "]");
            utilityService = true;
            scannerTasks.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger.d(TAG, "Stopping void scanner service [" + MceBluetoothScanner.this + "]");
                    stopSelf();
                }
            }, 1000);
            return START_NOT_STICKY;
        } else { // make it alive
            // Recorded so that later startBluetoothScanner calls can reach this instance through
            // verifyLastTask.
            instance = this;
        }

        // The first scan starts at once; later scans come from the tasks posted by startScan and
        // scheduleNextScan.
        startScan();
        Logger.v(TAG, "Bluetooth scanner service starting scan " + this);

        BeaconsVerifier.startVerifier(getApplicationContext());

        // START_STICKY asks the system to recreate the service if it is killed, which resumes the
        // scan loop.
        return START_STICKY;
    }

    /**
     * Schedule next scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void scheduleNextScan() {

        // Checked again on each cycle, so disabling the scanner ends the loop at the next
        // scheduling point.
        if (IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())) {

            long scanInterval = foreground ? IBeaconsPreferences.getBluetoothForegroundScanInterval(getApplicationContext()) : IBeaconsPreferences
                    .getBluetoothBackgroundScanInterval(getApplicationContext());
            // One millisecond is added to the interval. For example, a background interval of
            // 30000 posts the start after 30001 ms, with scheduledTo at now + 31001, so
            // verifyLastTask only re-posts it once it is a full second overdue.
            scanInterval++;
            Logger.d(TAG, "[qamark] Bluetooth scanner service scheduling next scan after " + scanInterval + " [" + this + "]");

            // The pending task is replaced under the listener lock, the same lock
            // startBluetoothScanner holds in one of its paths that calls verifyLastTask.
            synchronized (SCANNER_LISTENERS) {
                pendingScannerTask = new ScannerTask("startScan", System.currentTimeMillis() + scanInterval + 1000) {

                    @Override
                    protected void runTask() {
                        Logger.d(TAG, "[qamark] Bluetooth scanner service scheduled scan was called [" + MceBluetoothScanner.this + "]");
                        startScan();
                    }
                };

                scannerTasks.postDelayed(pendingScannerTask, scanInterval);
            }
        } else {
            // With the scanner disabled, scanning is cleared and the service stops instead of
            // scheduling another scan.
            scanning = false;
            stopSelf();
        }
    }

    /**
     * Start scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void startScan() {

        // Execution returns after stopSelf, so no scan starts in this call.
        if (!LocationPreferences.isEnableLocations(getApplicationContext())) {
            Logger.d(TAG, "[qamark] Location was disabled, quiting...");
            // Clearing the pending task keeps verifyLastTask from re-posting a start or stop after
            // the service is told to stop.
            pendingScannerTask = null;
            scanning = false;
            stopSelf();
            return;
        }

        // Listeners get onScanStart before the adapter is checked, so they see a start even in
        // cycles where Bluetooth turns out to be off.
        scanning = true;
        sendStartScan();
        Logger.d(TAG, "[qamark] Bluetooth scanner start scan was called [" + this + "]");

        if (bluetoothAdapter == null) {
            verifyBluetoothAdapter();
        }

        // A disabled adapter skips the scan but still schedules the next try, so scanning picks up
        // again once Bluetooth is turned on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Logger.d(TAG, "[qamark] Bluetooth scanner service starting scan " + bluetoothAdapter + " [" + this + "]");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ScanSettings.Builder builder = new ScanSettings.Builder();
                // Foreground uses low-latency mode and background uses low-power mode; the flag is
                // read once per scan.
                if (foreground) {
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                } else {
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
                }
                try {
                    // An empty filter list asks for every advertisement; filtering is left to the
                    // listeners.
                    bluetoothAdapter.getBluetoothLeScanner().startScan(new LinkedList<ScanFilter>(), builder.build(), scannerCallback);
                    BeaconsAvailabilityTracker.INSTANCE.updateAvailability(getApplicationContext(), true, null);
                } catch (NullPointerException e) {
                    // A null LE scanner at this point is reported as availability not determined.
                    // Listeners get onScanEnd, and the next scan is scheduled in place of a stop
                    // task.
                    BeaconsAvailabilityTracker.INSTANCE.updateAvailability(getApplicationContext(), false, "not_determined");
                    Logger.d(TAG, "[qamark] Bluetooth disabled during start operation [" + this + "]");
                    sendStopScan(false);
                    scheduleNextScan();
                    return;
                }
            } else {
                //noinspection deprecation
                bluetoothAdapter.startLeScan(kitKatScannerCallback);
                BeaconsAvailabilityTracker.INSTANCE.updateAvailability(getApplicationContext(), true, null);
            }

            long scanDuration = foreground ? IBeaconsPreferences.getBluetoothForegroundScanDuration(getApplicationContext()) : IBeaconsPreferences
                    .getBluetoothBackgroundScanDuration(getApplicationContext());
            // One millisecond is added to the duration. For example, a foreground duration of
            // 10000 posts the stop after 10001 ms, with scheduledTo at now + 11001 for
            // verifyLastTask.
            scanDuration++;
            Logger.v(TAG, "[qamark] Bluetooth scanner service stop scan was scheduled in " + scanDuration);

            // This stop task is scheduled only when the start did not fail in the catch above, so
            // only one pending task is posted at once.
            pendingScannerTask = new ScannerTask("stopScan", System.currentTimeMillis() + scanDuration + 1000) {

                @Override
                protected void runTask() {
                    Logger.d(TAG, "[qamark] Bluetooth scanner service scheduled stop scan was called [" + MceBluetoothScanner.this + "]");
                    stopScan(true);
                }
            };

            scannerTasks.postDelayed(pendingScannerTask, scanDuration);
        } else {
            // Reports Bluetooth as off to the availability tracker and retries after the normal
            // interval.
            BeaconsAvailabilityTracker.INSTANCE.updateAvailability(getApplicationContext(), false, "bluetooth_off");
            Logger.v(TAG, "Scan can't be done - bluetooth is not enabled. Scheduling next scan");
            scheduleNextScan();
        }
    }

    /**
     * Stop scan.
     *
     * @param timeout the timeout
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void stopScan(boolean timeout) {

        // Same location check as startScan, so turning location off also ends the loop when a scan
        // stops.
        if (!LocationPreferences.isEnableLocations(getApplicationContext())) {
            Logger.d(TAG, "[qamark] Location was disabled, quiting...");
            pendingScannerTask = null;
            scanning = false;
            stopSelf();
            return;
        }

        Logger.d(TAG, "Bluetooth scanner service stop scan was called [" + this + "]");
        verifyBluetoothAdapter();
        // Listeners get onScanEnd and scanning is cleared only when the adapter is present and
        // enabled. Otherwise the next scan is scheduled without a stop notice.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Logger.d(TAG, "[qamark] Bluetooth scanner service stop scan is required [" + this + "]");
            scanning = false;
            sendStopScan(timeout);
            Logger.v(TAG, "Bluetooth scanner service stopping scan [" + this + "]");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Failures while stopping are only logged, so a Bluetooth toggle during a scan
                    // cannot break the loop.
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scannerCallback);
                } catch (Exception e) {
                    Logger.d(TAG, "[qamark] Bluetooth disabled during stop operation [" + this + "]");
                }
            } else {
                try {
                    //noinspection deprecation
                    bluetoothAdapter.stopLeScan(kitKatScannerCallback);
                } catch (Exception e) {
                    Logger.d(TAG, "[qamark] Bluetooth disabled during stop operation [" + this + "]");
                }
            }
        }

        // Reached on every path past the location check, which keeps the start and stop cycle
        // going.
        scheduleNextScan();
    }

    /**
     * The Class ScannerTask.
     */
    private static abstract class ScannerTask implements Runnable {

        /**
         * The name.
         */
        private String  name;

        /**
         * The scheduled to.
         */
        private long    scheduledTo;

        /**
         * The executed.
         */
        private boolean executed;

        /**
         * Instantiates a new scanner task.
         *
         * @param name        the name
         * @param scheduledTo the scheduled to
         */
        public ScannerTask(String name, long scheduledTo) {
            super();
            this.name = name;
            this.scheduledTo = scheduledTo;
            // A new task starts as not executed, so verifyLastTask can re-post it once its
            // scheduledTo has passed.
            this.executed = false;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public synchronized void run() {
            // Synchronized together with shouldReRun, so a duplicate post cannot run the task
            // twice or read executed halfway through a run.
            try {
                if (!executed) {
                    runTask();
                    // Set only after runTask returns normally. If runTask throws, executed stays
                    // false, and the task can be re-posted once it is overdue.
                    executed = true;
                }
            } catch (Throwable t) {
                Logger.e(TAG, "Scanner task " + name + " failed", t);
            }
        }

        /**
         * Run task.
         */
        protected abstract void runTask();

        /**
         * Checks if should re run.
         *
         * @return true, if should re run
         */
        public synchronized boolean shouldReRun() {
            // True only for a task that has not run and whose scheduledTo, set one second after
            // its expected run time, has already passed.
            return !executed && scheduledTo < System.currentTimeMillis();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // scheduledTo is shown as milliseconds left; a negative value means the task is
            // overdue.
            return "ScannerTask{" +
                    "name='" + name + '\'' +
                    ", scheduledTo=" + (scheduledTo-System.currentTimeMillis()) +
                    ", executed=" + executed +
                    '}';
        }
    }
}
