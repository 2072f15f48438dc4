/*
 * Maps Android permission names to small integer codes, with -1 for any name not listed.
 */
package com.honeywell.mobile.platform.base.permission;

import android.Manifest;

public abstract class PermissionCodes {

    /**
     * Switching on a null name throws NullPointerException. The two location permissions share
     * code 4 and the two storage permissions share code 5, so a code alone cannot tell which of a
     * pair was meant; for example ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION both give 4.
     */
    public static int getPermissionCode(String permissioName) {
        switch (permissioName) {
            case Manifest.permission.BLUETOOTH_ADMIN:
                return 1;
            case Manifest.permission.BLUETOOTH:
                return 2;
            case Manifest.permission.CAMERA:
                return 3;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return 4;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return 5;
            case Manifest.permission.CALL_PHONE:
                return 6;
            case Manifest.permission.READ_CONTACTS:
                return 7;
            case Manifest.permission.RECORD_AUDIO:
                return 8;
            case Manifest.permission.READ_PHONE_STATE:
                return 9;
            case Manifest.permission.CHANGE_WIFI_STATE:
                return 10;
            default:
                return -1;
        }
    }
}
