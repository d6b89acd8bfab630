/*
 * Turns Bluetooth scan callbacks into iBeacon enter, dwell and exit events. It only acts on
 * beacons whose proximity UUID matches the stored tracked UUID and that appear in the tracked
 * locations list. The scanner is expected to call onScanStart, then onNewScanData for each
 * advertisement, then onScanEnd. Each advertisement is parsed into a DetectedIBeacon and compared
 * with two sets: the beacons of the previous completed scan and those already seen in the running
 * scan. Every event is sent both as a location event and as a feedback broadcast that carries the
 * beacon as JSON. The previous-scan set is reloaded from preferences on construction and written
 * back after each change, so it carries over between detector instances.
 */
package com.ibm.mce.sdk.beacons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.location.LocationEventsIntentService;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IBeaconDetector implements MceBluetoothScanner.BluetoothScannerListener
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    private static final String TAG = "@Location.@IBeacon.@Detector";
    /**
     * Lower-case digits, so parsed proximity UUIDs come out lower case; the tracked UUID
     * comparison in onNewScanData ignores case to allow for this.
     */
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    private Context context;
    /**
     * Beacons seen in the previous completed scan, restored from preferences at construction.
     * Their stored first detection time drives the dwell check, and -1 marks a dwell already
     * reported.
     */
    private Set<DetectedIBeacon> lastScanBeacons;
    /**
     * Beacons seen so far in the running scan; it becomes lastScanBeacons and is replaced by an
     * empty set when a scan ends normally.
     */
    private Set<DetectedIBeacon> currentScanBeacons;

    public IBeaconDetector(Context c)
    {
        context = c;
        lastScanBeacons = IBeaconsPreferences.getLastScanIBeacons(c);
        currentScanBeacons = new HashSet<DetectedIBeacon>();
    }

    private DetectedIBeacon getIBeacon(int iBeaconDataStart, byte[] scanRecord, int rssi)
    {
        // Offsets are relative to the block start: UUID at +4 to +19, major at +20 and +21, minor
        // at +22 and +23, tx power at +24, all inside the 25 bytes checked by getIBeaconDataStart.
        // Values are big-endian 16-bit; masking with 0xff stops sign extension, e.g. bytes 0x01
        // and 0xFF give 256 + 255 = 511 instead of 256 + (-1) = 255.
        int major = ((scanRecord[iBeaconDataStart + 20] & 0xff) * 0x100) + (scanRecord[iBeaconDataStart + 21] & 0xff);
        int minor = ((scanRecord[iBeaconDataStart + 22] & 0xff) * 0x100) + (scanRecord[iBeaconDataStart + 23] & 0xff);
        byte txPower = scanRecord[iBeaconDataStart + 24];

        byte[] uuidBytes = new byte[16];
        System.arraycopy(scanRecord, iBeaconDataStart + 4, uuidBytes, 0, 16);
        // Formatted as a dashed 8-4-4-4-12 UUID string.
        String uuid = toHexString(uuidBytes);

        return new DetectedIBeacon(uuid, major, minor, rssi, txPower, System.currentTimeMillis());
    }

    /**
     * Returns the offset of the iBeacon block in the advertisement, or -1 for null, too short or
     * non-iBeacon data; only offsets 2 to 5 are tried.
     */
    private int getIBeaconDataStart(byte[] scanRecord)
    {
        if (scanRecord == null)
        {
            return -1;
        }
        for (int startByte = 2; startByte <= 5; ++startByte)
        {
            // the iBeacon data block spans 25 bytes from its start
            if (startByte + 24 >= scanRecord.length)
            {
                // Later offsets would need even more bytes, so the search stops here; e.g. a start
                // of 2 needs a record of at least 27 bytes.
                return -1;
            }
            // The block is recognised by the bytes 0x02 and 0x15 two and three bytes past the
            // candidate start.
            if (((scanRecord[startByte + 2] & 0xff) == 0x02) && ((scanRecord[startByte + 3] & 0xff) == 0x15))
            {
                return startByte;
            }
        }
        return -1;
    }

    /**
     * Returns the stored instance from the previous scan that equals the given detection, not the
     * detection itself, so its stored first detection time and dwell time can be read or changed
     * in place; null if none matches.
     */
    @Nullable
    private DetectedIBeacon getPrevDetectedIBeacon(DetectedIBeacon iBeacon)
    {
        for (DetectedIBeacon lastScanIBeacon : lastScanBeacons)
        {
            if (lastScanIBeacon.equals(iBeacon))
            {
                return lastScanIBeacon;
            }
        }
        return null;
    }


    /**
     * Expects exactly 16 bytes: the substrings need 32 hex chars and would throw on fewer. Each
     * byte gives two chars, high nibble first, e.g. 0xAB gives v = 171, 171 >>> 4 = 10 -> 'a' and
     * 171 & 0x0F = 11 -> 'b'.
     */
    private String toHexString(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        String hexString = new String(hexChars);
        return hexString.substring(0, 8) + "-" + hexString.substring(8, 12) + "-"
                + hexString.substring(12, 16) + "-" + hexString.substring(16, 20) + "-" + hexString.substring(20, 32);
    }

    /**
     * Called by the bluetooth scanner whenever new scan data is received.
     * The scanRecord is parsed for iBeacon data on every call.
     */
    @Override
    public void onNewScanData(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        int iBeaconDataStart = getIBeaconDataStart(scanRecord);
        if (iBeaconDataStart != -1)
        {
            DetectedIBeacon iBeacon = getIBeacon(iBeaconDataStart, scanRecord, rssi);
            // uuids of tracked beacons
            String trackedBeaconsUUID = IBeaconsPreferences.getBeaconsUUID(context);
            // A null tracked UUID matches nothing, so no events are produced until a UUID has been
            // stored.
            if (iBeacon.getProximityUUID().equalsIgnoreCase(trackedBeaconsUUID))
            {
                Logger.v(TAG, "[qamark] iBeacons Detected: " + iBeacon);
                // A repeat sighting within the same scan only runs a dwell check, against the
                // record kept from the previous scan.
                if (currentScanBeacons.contains(iBeacon))
                {
                    DetectedIBeacon prevIBeacon = getPrevDetectedIBeacon(iBeacon);
                    if (prevIBeacon != null)
                    {
                        if (prevIBeacon.getFirstDetectionTime() == -1)
                        {
                            // -1 marks a dwell already reported for this stay, so nothing more is
                            // sent.
                            return;
                        }
                        Logger.d(TAG, "[qamark] Previous detection (in scan) of " + iBeacon + " is " + prevIBeacon);
                        long interval = iBeacon.getFirstDetectionTime() - prevIBeacon.getFirstDetectionTime();
                        Logger.d(TAG, "[qamark] Previous detection (in scan) interval is " + interval + "(dwell time in seconds is " + prevIBeacon.getDwellTime() * 1000 + ")");
                        // Dwell time is in seconds and the interval in milliseconds; e.g. a dwell
                        // time of 60 fires once the interval reaches 60000 ms.
                        if (interval >= prevIBeacon.getDwellTime() * 1000) {
                            Logger.d(TAG, "[qamark] Dwell detected for " + iBeacon);
                            LocationEventsIntentService.sendLocationEvent(context, "ibeacon",
                                    prevIBeacon.getId(), "dwell");

                            try
                            {
                                Bundle data = new Bundle();
                                data.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.detectedIBeaconToJSON(prevIBeacon).toString());
                                DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_DWELL,
                                        data, null);
                            }
                            catch (JSONException jsonex)
                            {
                                // no broadcast when the beacon cannot be serialized
                            }
                            // Marks the stored record so later sightings skip the dwell check,
                            // then persists the whole set because the record was changed in place.
                            prevIBeacon.setFirstDetectionTime(-1);
                            IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                            return;
                        }
                        Logger.d(TAG, "[qamark] Dwell not detected for " + iBeacon
                                + " interval is " + interval + " dwell time is " + iBeacon.getDwellTime() * 1000);
                    }
                } else
                {
                    // If the lookup fails the list stays empty, and the detection is dropped below
                    // because no tracked entry matches.
                    List<LocationApi> trackedIBeacons = new LinkedList<LocationApi>();
                    try
                    {
                        trackedIBeacons = LocationManager.getLocations(context,
                                LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds());
                    } catch (final Exception e)
                    {
                        Logger.e(TAG, "Failed to get tracked beacons");
                    }

                    // look up the tracked beacon matching this detection
                    IBeacon iBeaconLastScanReference = null;
                    // indexOf calls the detection's equals on each tracked entry, so a match
                    // depends on DetectedIBeacon's equality.
                    int index = trackedIBeacons.indexOf(iBeacon);
                    if (index >= 0)
                    {
                        iBeaconLastScanReference = (IBeacon) trackedIBeacons.get(index);
                    }
                    if (iBeaconLastScanReference == null)
                    {
                        // Beacons with the right UUID but missing from the tracked list produce no
                        // events and are not added to either set.
                        return;
                    }
                    iBeacon.updateLocation(iBeaconLastScanReference);

                    // First sighting since the previous completed scan sends an enter event.
                    // Adding the beacon to lastScanBeacons lets later sightings in this scan find
                    // it as the previous record for the in-scan dwell check.
                    if (!lastScanBeacons.contains(iBeacon))
                    {
                        Logger.d(TAG, "[qamark] New tracked IBeacon detected " + iBeacon + " [" + this + "]");
                        LocationEventsIntentService.sendLocationEvent(context, "ibeacon", iBeacon.getId(), "enter");

                        try
                        {
                            Bundle data = new Bundle();
                            data.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.iBeaconToJSON(iBeacon).toString());
                            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_ENTRY,
                                    data, null);
                        } catch (JSONException jsonex)
                        {
                            // no broadcast when the beacon cannot be serialized
                        }
                        lastScanBeacons.add(iBeacon);
                        IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                    }
                    else
                    {
                        // the iBeacon was seen in the previous scan, check whether dwell time was reached
                        DetectedIBeacon prevDetectedIBeacon = getPrevDetectedIBeacon(iBeacon);
                        if (prevDetectedIBeacon != null)
                        {
                            // Stays -1 when the dwell is reached now or was already reported, so
                            // the new record marks the dwell as done; otherwise the old start time
                            // is carried over.
                            long firstDetectionTime = -1;
                            if (prevDetectedIBeacon.getFirstDetectionTime() != -1)
                            {
                                Logger.d(TAG, "[qamark] Previous detection of " + iBeacon + " is " + prevDetectedIBeacon);
                                long interval = iBeacon.getFirstDetectionTime() - prevDetectedIBeacon.getFirstDetectionTime();
                                Logger.d(TAG, "[qamark] Previous detection interval is " + interval + "(dwell time in seconds is " + iBeacon.getDwellTime() * 1000 + ")");
                                // Uses the new detection's dwell time, while the in-scan branch
                                // above uses the stored record's.
                                if (interval >= iBeacon.getDwellTime() * 1000) {
                                    Logger.d(TAG, "[qamark] Dwell detected for " + iBeacon);
                                    LocationEventsIntentService.sendLocationEvent(context, "ibeacon",
                                            iBeacon.getId(), "dwell");

                                    try
                                    {
                                        Bundle data = new Bundle();
                                        data.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.detectedIBeaconToJSON(prevDetectedIBeacon).toString());
                                        DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_DWELL,
                                                data, null);
                                    } catch (JSONException jsonex)
                                    {
                                        // no broadcast when the beacon cannot be serialized
                                    }
                                }
                                else {
                                    // dwell has not been met, so keep the first detection time
                                    Logger.d(TAG, "[qamark] Dwell not detected for " + iBeacon
                                            + " interval is " + interval + " dwell time is " + iBeacon.getDwellTime() * 1000);
                                    firstDetectionTime = prevDetectedIBeacon.getFirstDetectionTime();
                                }
                            }
                            iBeacon.setFirstDetectionTime(firstDetectionTime);
                            // Remove first, because a HashSet add leaves an existing equal element
                            // in place; without it the new record would not replace the old one.
                            lastScanBeacons.remove(prevDetectedIBeacon);

                            // replace the stored entry with the current detection
                            lastScanBeacons.add(iBeacon);
                            IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                        }
                    }
                    // Only the first sighting in a scan is added; later sightings take the in-scan
                    // branch at the top.
                    if (!currentScanBeacons.contains(iBeacon))
                    {
                        currentScanBeacons.add(iBeacon);
                        Logger.d(TAG, "Existing iBeacon Detected on scan: " + iBeacon + " [" + this + "]");
                    }
                }
            }
        } else
        {
            Logger.v(TAG, "Not iBeacon data");
        }
    }

    /**
     * Sends exit events for beacons of the previous scan that were not seen in this one, then
     * makes this scan the previous one and persists it. When scanEnded is false, both sets are
     * left untouched.
     */
    @Override
    public void onScanEnd(boolean scanEnded)
    {
        Logger.d(TAG, "[qamark] IBeacon scan ended " + scanEnded + " " + currentScanBeacons + " [" + this + "]");
        // beacon exits are only evaluated after a completed scan
        if (!scanEnded)
        {
            return;
        }
        // send exit events for beacons of the last scan that were not found in this scan
        for (IBeacon iBeacon : lastScanBeacons)
        {
            if (!currentScanBeacons.contains(iBeacon))
            {
                Logger.d(TAG, "[qamark] IBeacon removal detected " + iBeacon + " [" + this + "]");
                LocationEventsIntentService.sendLocationEvent(context, "ibeacon", iBeacon.getId(), "exit");

                try
                {
                    Bundle data = new Bundle();
                    data.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.iBeaconToJSON(iBeacon).toString());

                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_EXIT, data, null);
                } catch (JSONException jsonex)
                {
                    // no broadcast when the beacon cannot be serialized
                }
            }
        }

        // The swap must follow the exit loop, which compares against the old set; the fresh
        // current set starts empty for the next scan.
        lastScanBeacons = currentScanBeacons;
        currentScanBeacons = new HashSet<DetectedIBeacon>();
        IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
    }

    /**
     * Reads the tracked UUID and tracked beacons only for logging; it changes no detector state,
     * and a failed lookup is only logged.
     */
    @Override
    public void onScanStart()
    {
        Logger.d(TAG, "[qamark] New IBeacon scan" + " [" + this + "]");
        List<LocationApi> beacons = new LinkedList<LocationApi>();
        String trackedUUID = IBeaconsPreferences.getBeaconsUUID(context);
        Logger.d(TAG, "[qamark] Tracked UUID: " + trackedUUID + " [" + this + "]");
        try
        {
            beacons = LocationManager.getLocations(context, LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds());
            Logger.d(TAG, "[qamark] Tracked iBeacons: " + beacons);
        } catch (final Exception e)
        {
            Logger.e(TAG, "Failed to get tracked beacons");
        }
        Logger.d(TAG, "[qamark] Last scan iBeacons: " + lastScanBeacons);
    }

}
