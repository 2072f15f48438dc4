/*
 * Receives the status that PermissionHelper.checkPermission reports for one permission name, one
 * method per status.
 */
package com.honeywell.mobile.platform.base.permission;

public interface PermissionCallback {

    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onPermissionNotGranted(String permission);
}
