/*
 * Static store for the session id shared by the cookie interceptors. It also reads the country
 * code from preferences, defaulting to an empty string.
 */
package com.honeywell.hch.swdinstaller.framework.session;

import com.honeywell.mobile.platform.base.util.PreferenceUtils;

import java.util.HashSet;

public class SessionManager {
    /**
     * The field is volatile, so an id written on a network thread is seen by threads that read it
     * later.
     */
    private volatile static String sessionId = "";
    private final static HashSet<String> cookieNames = new HashSet<>();

    public static void setSessionId(String cookieValue) {
        sessionId = cookieValue;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getCountryCode() {
        return PreferenceUtils.getString("user_info_sp", "country_code", "");
    }
}
