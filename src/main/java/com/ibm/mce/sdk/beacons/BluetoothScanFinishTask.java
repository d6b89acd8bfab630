package com.ibm.mce.sdk.beacons;

import android.content.Context;

/**
 * Runs when a Bluetooth scan ends (time up or failure): stops the scanner and plans the next scan.
 */
public abstract class BluetoothScanFinishTask implements Runnable {

    /**
     * The scanner takes this task in its constructor, so it is attached afterwards through
     * setScanner.
     */
    protected final Context context;
    protected MceSdkBluetoothScanner scanner;
    /**
     * This stays true unless the scanner reports a failed scan.
     */
    protected boolean successful = true;

    public BluetoothScanFinishTask(Context context) {
        this.context = context;
    }

    public void setScanner(MceSdkBluetoothScanner scanner) {
        this.scanner = scanner;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
