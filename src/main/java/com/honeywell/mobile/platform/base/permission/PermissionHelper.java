/*
 * Checks runtime permissions for an Activity and reports a missing one to the PermissionCallback
 * given at construction; it also reports whether the GPS provider is on and opens the system
 * location settings. hasPermissions combines the per-permission status from getPermissionStatus,
 * and checkPermission calls the listener only when that combined check fails.
 */
package com.honeywell.mobile.platform.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Helper class to simplify the task of checking for runtime permissions.
 */
public class PermissionHelper {
    /**
     * Receives the results of checkPermission; it is set once in the constructor.
     */
    private PermissionCallback listener;

    public PermissionHelper(PermissionCallback listener) {
        this.listener = listener;
    }

    /**
     * Check to see if a permission was granted
     */
    private int getPermissionStatus(Activity activity, String aPermission) {
        // Below Android M, permissions are granted at install time, so every permission counts as
        // granted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, aPermission);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Check for runtime permissions
     */
    public boolean hasPermissions(Activity activity, String[] permissions) {
        boolean bGranted;

        // A null or empty list counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        bGranted = true;
        for (String aPermission : permissions) {
            // Once bGranted is false, && skips the remaining status checks; the result is true
            // only if every permission is granted, e.g. CAMERA granted plus RECORD_AUDIO denied
            // gives false.
            bGranted = bGranted && (getPermissionStatus(activity, aPermission) == PackageManager.PERMISSION_GRANTED);
        }
        return bGranted;
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location is not considered.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void openLocationSettings(Context context) {
        // Opens the system location-source settings screen; nothing reports back when the user
        // returns.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public void checkPermission(Activity activity, String permission) {
        // A permission that is already granted produces no callback at all; otherwise the status
        // is read again to choose which callback to fire.
        if (!hasPermissions(activity, new String[]{permission})) {
            int status = getPermissionStatus(activity, permission);

            if (status == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted(permission);
            } else if (status == PackageManager.PERMISSION_DENIED) { // -1
                listener.onPermissionDenied(permission);
            } else {
                listener.onPermissionNotGranted(permission);
            }
        }
    }
}
