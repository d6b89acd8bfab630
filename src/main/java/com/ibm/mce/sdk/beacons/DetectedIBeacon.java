package com.ibm.mce.sdk.beacons;

/**
 * An iBeacon seen in a scan: signal strength, transmit power and when it was first seen
 * (-1 once its dwell was reported).
 */
public class DetectedIBeacon extends IBeacon {

    /**
     * rssi is in dBm. txPower is a signed byte, for example -59.
     */
    private final int rssi;
    private final byte txPower;
    /**
     * This is mutable so it can be set to -1 once the dwell was reported.
     */
    private long firstDetectionTime;

    public DetectedIBeacon(String uuid, int major, int minor, int rssi, byte txPower, long firstDetectionTime) {
        super(uuid, major, minor);
        this.rssi = rssi;
        this.txPower = txPower;
        this.firstDetectionTime = firstDetectionTime;
    }

    public int getRssi() {
        return rssi;
    }

    public byte getTxPower() {
        return txPower;
    }

    public long getFirstDetectionTime() {
        return firstDetectionTime;
    }

    public void setFirstDetectionTime(long firstDetectionTime) {
        this.firstDetectionTime = firstDetectionTime;
    }

    @Override
    public String toString() {
        return "DetectedIBeacon{rssi=" + rssi + ", txPower=" + txPower + ", firstDetectionTime=" + firstDetectionTime
                + ", " + super.toString() + "}";
    }
}
