package com.honeywell.hch.swdinstaller.framework.helper;

import android.text.TextUtils;

import com.honeywell.mobile.platform.base.util.AppLogger;

/**
 * Tells whether the phone runs MIUI, and which major version, from the system property
 * ro.miui.ui.version.name (such as "V9"), which other phones don't set.
 */
public class MiuiUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    /**
     * The number in the version name, or 0 when there is none.
     */
    public static int getMiuiVersion() {
        try {
            return Integer.parseInt(getSystemProperty(KEY_MIUI_VERSION_NAME).replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden from the SDK, so it is reached by reflection.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            AppLogger.logErrorMessage("MiuiUtils", "getSystemProperty", e);
            return "";
        }
    }
}
