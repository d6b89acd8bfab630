/*
 * Wraps Android runtime permission handling for one Activity, covering external storage (write and
 * read), camera, coarse location and phone calls. Each check method asks ContextCompat whether a
 * single permission is already granted and returns only a boolean. Each request method first asks
 * ActivityCompat whether a rationale should be shown. If so, it shows a Toast and makes no
 * request. Otherwise it calls requestPermissions with that permission's request code. The user's
 * answer arrives later in the host Activity's onRequestPermissionsResult, so callers usually call
 * the check method first and request only when it returns false.
 */
package com.miritix.security;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.miritix.ui.R;

/**
 * Marsh mellow Permission class for helping with the Permission Guideline in Marsh Mellow
 */
public class MarshMallowPermission {

    /**
     * Request codes passed to requestPermissions come back unchanged in the Activity's result
     * callback, which is how it tells one request from another. Values must stay distinct; for
     * example a camera result arrives with 0x3 and a phone request with 0x5.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 0x1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 0x2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x3;
    public static final int COARSE_LOCATION_REQUEST_CODE = 0x4;
    public static final int CALL_PHONE_REQUEST_CODE = 0x5;
    public static final int EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE = 0x6;

    /**
     * Serves as the context for permission checks, the host for permission dialogs and the context
     * for Toasts, so it must be a live, non-null Activity for every method.
     */
    Activity activity;

    /**
     * Holds on to the given Activity for the life of this object; nothing is checked or requested
     * at construction.
     */
    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only for PERMISSION_GRANTED; a denied or never-asked permission both yield
     * false.
     */
    public boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks ACCESS_COARSE_LOCATION; it pairs with requestPermissionForTraffic, which requests the
     * same permission.
     */
    public boolean checkPermissionForTraffic() {
        int result = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCallPhone() {
        int result = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either informs or asks, never both. After a prior denial the user sees only the Toast, and
     * the Activity receives no result callback for that call.
     */
    public void requestPermissionForExternalStorage() {
        // The support library returns true here when the user has denied this permission before
        // but can still be asked again; on a first request it returns false, so the system dialog
        // is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.permission_required_extarnal_storage), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Same flow as the write-storage request, but for READ_EXTERNAL_STORAGE with code 0x6; its
     * rationale Toast reuses the external-storage string resource.
     */
    public void requestPermissionForReadExternalStorage() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.permission_required_extarnal_storage), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Rationale path shows a fixed English message rather than a string resource, so it is not
     * localised through resources.
     */
    public void requestPermissionForCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(this.activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Requests ACCESS_COARSE_LOCATION under COARSE_LOCATION_REQUEST_CODE; the rationale branch
     * only tells the user to allow it in app settings.
     */
    public void requestPermissionForTraffic() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Toast.makeText(this.activity, "Location permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    COARSE_LOCATION_REQUEST_CODE
            );
        }
    }

    /**
     * Requests CALL_PHONE under CALL_PHONE_REQUEST_CODE using the same rationale-or-request flow;
     * the Boolean argument does not affect which branch runs.
     */
    public void requestPermissionForCallPhone(Boolean test) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.permission_required_call_phone), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE_REQUEST_CODE
            );
        }
    }
}
