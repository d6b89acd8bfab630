/*
 * Stores the Bluetooth scanning settings, the tracked beacon UUID and the previous-scan beacon set
 * through the inherited Preferences string, long and boolean accessors, each under its own key.
 * Scan durations and intervals are kept in milliseconds; when nothing is stored, the second-based
 * defaults are scaled by 1000. The beacon set is kept as a JSON array string converted by
 * IBeaconsJson. JSON failures are absorbed rather than thrown: a failed read yields an empty set
 * and a failed write leaves the stored value alone.
 */
package com.ibm.mce.sdk.beacons;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class IBeaconsPreferences extends Preferences
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    private static final String TAG = "@Location.@Bluetooth.@Scanner";

    /**
     * These strings are the persisted storage keys; renaming one loses any value already stored
     * under the old key.
     */
    private static final String BEACONS_UUID = "beaconsUUID";
    private static final String CURRENT_BLUETOOTH_SCAN_ID = "currentBluetoothScanId";
    private static final String BLUETOOTH_NEXT_SCAN_TIME = "bluetoothNextScanTime";
    private static final String BLUETOOTH_SCANNER_ENABLED = "bluetoothScannerEnabled";
    private static final String BLUETOOTH_SCANNER_PASSIVE = "bluetoothScannerPassive";
    private static final String BLUETOOTH_FOREGROUND_SCAN_DURATION = "bluetoothForegroundScanDuration";
    private static final String BLUETOOTH_FOREGROUND_SCAN_INTERVAL = "bluetoothForegroundScanInterval";
    private static final String BLUETOOTH_BACKGROUND_SCAN_DURATION = "bluetoothBackgroundScanDuration";
    private static final String BLUETOOTH_BACKGROUND_SCAN_INTERVAL = "bluetoothBackgroundScanInterval";
    private static final String LAST_SCAN_IBEACONS_KEY = "lastScanIBeacons";

    /**
     * Defaults are in seconds and the getters multiply them by 1000, e.g. 300 becomes 300000 ms.
     * Setters should therefore be given milliseconds so stored values match the defaults.
     */
    public static final int DEFAULT_BLUETOOTH_FOREGROUND_SCAN_DURATION = 5;   // defaults to 5 secs
    public static final int DEFAULT_BLUETOOTH_BACKGROUND_SCAN_DURATION = 30;  // defaults to 30 secs
    public static final int DEFAULT_BLUETOOTH_FOREGROUND_SCAN_INTERVAL = 30;  // defaults to 30 secs
    public static final int DEFAULT_BLUETOOTH_BACKGROUND_SCAN_INTERVAL = 300; // defaults to 5 mins

    public static String getBeaconsUUID(Context c)
    {
        // Returns null until a UUID is stored.
        return getString(c, BEACONS_UUID, null);
    }

    public static void setBeaconsUUID(Context c, String UUID)
    {
        setString(c, BEACONS_UUID, UUID);
    }

    public static String getCurrentBluetoothScanId(Context c)
    {
        return getString(c, CURRENT_BLUETOOTH_SCAN_ID, null);
    }

    public static void setCurrentBluetoothScanId(final Context c, String currentBluetoothScanId)
    {
        setString(c, CURRENT_BLUETOOTH_SCAN_ID, currentBluetoothScanId);
    }

    public static long getBluetoothNextScanTime(final Context c)
    {
        // -1 means no next scan time is recorded; disabling the scanner writes this value back.
        return getLong(c, BLUETOOTH_NEXT_SCAN_TIME, -1);
    }

    public static void setBluetoothNextScanTime(final Context c, long datetime)
    {
        setLong(c, BLUETOOTH_NEXT_SCAN_TIME, datetime);
    }

    public static boolean isBluetoothScannerEnabled(final Context c)
    {
        // Returns false when the BluetoothManager class cannot be loaded, whatever flag is stored;
        // otherwise it returns the stored flag, which defaults to false.
        try
        {
            Class.forName("android.bluetooth.BluetoothManager");
            return getBoolean(c, BLUETOOTH_SCANNER_ENABLED, false);
        } catch (Exception e)
        {
            return false;
        }
    }

    public static void setBluetoothScannerEnabled(final Context c, boolean enabled)
    {
        setBoolean(c, BLUETOOTH_SCANNER_ENABLED, enabled);

        Logger.d(TAG, "Setting bluetooth scanner enabled: " + enabled);
        // Disabling clears the scan id and the next scan time, so a later initBluetoothScanning
        // finds no active task and starts a new one.
        if (!enabled)
        {
            Logger.d(TAG, "Clearing scan data");
            setCurrentBluetoothScanId(c, null);
            setBluetoothNextScanTime(c, -1);
        }
    }

    public static boolean isBluetoothScannerPassive(final Context c)
    {
        return getBoolean(c, BLUETOOTH_SCANNER_PASSIVE, false);
    }

    public static void setBluetoothScannerPassive(final Context c, boolean enabled)
    {
        setBoolean(c, BLUETOOTH_SCANNER_PASSIVE, enabled);
    }

    public static long getBluetoothForegroundScanDuration(final Context c)
    {
        return getLong(c, BLUETOOTH_FOREGROUND_SCAN_DURATION, DEFAULT_BLUETOOTH_FOREGROUND_SCAN_DURATION * 1_000);
    }

    public static void setBluetoothForegroundScanDuration(final Context c, long duration)
    {
        setLong(c, BLUETOOTH_FOREGROUND_SCAN_DURATION, duration);
    }

    public static long getBluetoothForegroundScanInterval(final Context c)
    {
        return getLong(c, BLUETOOTH_FOREGROUND_SCAN_INTERVAL, DEFAULT_BLUETOOTH_FOREGROUND_SCAN_INTERVAL * 1_000);
    }

    public static void setBluetoothForegroundScanInterval(final Context c, long interval)
    {
        setLong(c, BLUETOOTH_FOREGROUND_SCAN_INTERVAL, interval);
    }

    public static long getBluetoothBackgroundScanDuration(final Context c)
    {
        return getLong(c, BLUETOOTH_BACKGROUND_SCAN_DURATION, DEFAULT_BLUETOOTH_BACKGROUND_SCAN_DURATION * 1_000);
    }

    public static void setBluetoothBackgroundScanDuration(final Context c, long duration)
    {
        setLong(c, BLUETOOTH_BACKGROUND_SCAN_DURATION, duration);
    }

    public static long getBluetoothBackgroundScanInterval(final Context c)
    {
        return getLong(c, BLUETOOTH_BACKGROUND_SCAN_INTERVAL, DEFAULT_BLUETOOTH_BACKGROUND_SCAN_INTERVAL * 1_000);
    }

    public static void setBluetoothBackgroundScanInterval(final Context c, long interval)
    {
        setLong(c, BLUETOOTH_BACKGROUND_SCAN_INTERVAL, interval);
    }

    public static Set<DetectedIBeacon> getLastScanIBeacons(Context c)
    {
        try
        {
            // A missing entry reads as "[]" and yields an empty set, and a stored string that
            // fails to parse also gives an empty set, so callers never receive null from this
            // path.
            return IBeaconsJson.iBeaconsFromJSONArray(new JSONArray(getString(c, LAST_SCAN_IBEACONS_KEY, "[]")));
        } catch (JSONException e)
        {
            return new HashSet<DetectedIBeacon>();
        }
    }

    public static void setLastScanIBeacons(Context c, Set<DetectedIBeacon> iBeacons)
    {
        try
        {
            // When serialization fails, the previously stored string stays in place and the caller
            // is not told.
            setString(c, LAST_SCAN_IBEACONS_KEY, IBeaconsJson.iBeaconsSetToJSONArray(iBeacons).toString());
        } catch (JSONException jsonex)
        {
            // nothing is stored when the beacons cannot be serialized
        }
    }
}
