/*
 * Wraps one Bluetooth LE scan. startScan checks the adapter, tells each listener the scan starts,
 * and starts the platform scan with one shared callback. Each result from that callback is handed
 * to every listener as device, signal strength and raw record bytes. On a scan failure, the
 * callback cancels any pending run of the finish task on the handler and posts it at once, marked
 * unsuccessful. stopScan stops the platform scan if it was started and tells listeners the scan
 * ended.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * One Bluetooth LE scan for MceBluetoothScanJob: passes each scan record to its listeners and,
 * if the scan fails, ends it early through the finish task.
 */
@TargetApi(21)
public class MceSdkBluetoothScanner {

    private static final String TAG = "MceSdkBluetoothScanner";

    private final Context context;
    private final Handler handler;
    private final BluetoothScanFinishTask finishTask;
    /**
     * Every access holds this list's lock, so adding a listener cannot race an iteration over it
     * while results are delivered.
     */
    private final List<MceBluetoothScanner.BluetoothScannerListener> listeners =
            new LinkedList<MceBluetoothScanner.BluetoothScannerListener>();
    private BluetoothLeScanner leScanner;
    private boolean scanning;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped, since sendScanData reads its bytes.
            if (result.getScanRecord() != null) {
                sendScanData(result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results are replayed one by one through the single-result path, so they
                // get the same null check.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e(TAG, "Bluetooth scan failed: " + errorCode);
            // Removing any pending post first keeps the finish task from running twice, once now
            // and once from the earlier post.
            handler.removeCallbacks(finishTask);
            finishTask.setSuccessful(false);
            handler.post(finishTask);
        }
    };

    public MceSdkBluetoothScanner(Context context, Handler handler, BluetoothScanFinishTask finishTask) {
        this.context = context;
        this.handler = handler;
        this.finishTask = finishTask;
    }

    public void addScannerListener(MceBluetoothScanner.BluetoothScannerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void sendScanData(ScanResult result) {
        synchronized (listeners) {
            for (MceBluetoothScanner.BluetoothScannerListener listener : listeners) {
                listener.onNewScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }

    /** @return false when Bluetooth is off or unavailable */
    public boolean startScan(boolean foreground) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            Logger.d(TAG, "Bluetooth is not available");
            return false;
        }
        leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return false;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(foreground ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        // Listeners hear onScanStart before the platform scan begins, so they have had it even
        // when the permission check below makes this return false.
        synchronized (listeners) {
            for (MceBluetoothScanner.BluetoothScannerListener listener : listeners) {
                listener.onScanStart();
            }
        }
        try {
            // A null filter list scans for all devices.
            leScanner.startScan(null, settings, callback);
        } catch (SecurityException e) {
            Logger.e(TAG, "No permission to scan", e);
            return false;
        }
        // Set only after a successful start; stopScan uses it to decide whether to call the
        // platform stop.
        scanning = true;
        return true;
    }

    /** @param successful true when the scan ran its full time */
    public void stopScan(boolean successful) {
        if (scanning && leScanner != null) {
            try {
                leScanner.stopScan(callback);
            } catch (SecurityException e) {
                Logger.e(TAG, "No permission to stop scan", e);
            }
        }
        // onScanEnd reaches listeners even when no scan was running.
        scanning = false;
        synchronized (listeners) {
            for (MceBluetoothScanner.BluetoothScannerListener listener : listeners) {
                listener.onScanEnd(successful);
            }
        }
    }
}
