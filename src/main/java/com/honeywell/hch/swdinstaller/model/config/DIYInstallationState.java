/*
 * Keeps the state of one enrollment in static fields, so each screen and presenter reads and
 * writes the same values without passing them along. Values stay set across screens and across
 * enrollments until reset() puts each field back to false or null; without that call, a new
 * enrollment starts with the last one's values. Nothing here synchronizes access, so callers share
 * the fields as plain static state.
 */
package com.honeywell.hch.swdinstaller.model.config;

import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.model.enroll.ap.WAPIDeviceResponse;

/**
 * State of the enrollment in progress, shared by its screens and presenters.
 */
public class DIYInstallationState {

    /**
     * Static, so one value is shared by the whole process; it starts false, like mIsUpdateWifi.
     */
    private static boolean mIsDeviceAlreadyEnrolled;
    private static boolean mIsUpdateWifi;
    private static String mFromPage;
    private static String mToken;
    private static String mHomeConnectedSsid;
    private static WAPIDeviceResponse mWAPIDeviceResponse;
    private static WAPIRouter mWAPIRouter;
    private static JsonObject mOther;

    /**
     * Forgets everything of the last enrollment.
     */
    public static void reset() {
        mIsDeviceAlreadyEnrolled = false;
        mIsUpdateWifi = false;
        mFromPage = null;
        mToken = null;
        mHomeConnectedSsid = null;
        mWAPIDeviceResponse = null;
        mWAPIRouter = null;
        mOther = null;
    }

    public static boolean getIsDeviceAlreadyEnrolled() {
        return mIsDeviceAlreadyEnrolled;
    }

    public static void setIsDeviceAlreadyEnrolled(boolean isDeviceAlreadyEnrolled) {
        mIsDeviceAlreadyEnrolled = isDeviceAlreadyEnrolled;
    }

    public static void setIsUpdateWifi(boolean isUpdateWifi) {
        mIsUpdateWifi = isUpdateWifi;
    }

    public static void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    /**
     * Null until set, and again after reset(), so callers must handle a missing SSID.
     */
    public static String getmHomeConnectedSsid() {
        return mHomeConnectedSsid;
    }

    public static void setmHomeConnectedSsid(String homeConnectedSsid) {
        mHomeConnectedSsid = homeConnectedSsid;
    }

    /**
     * Also null before a device response is stored and after reset().
     */
    public static WAPIDeviceResponse getWAPIDeviceResponse() {
        return mWAPIDeviceResponse;
    }

    public static void setWAPIDeviceResponse(WAPIDeviceResponse deviceResponse) {
        mWAPIDeviceResponse = deviceResponse;
    }

    public static WAPIRouter getWAPIRouter() {
        return mWAPIRouter;
    }

    public static void setWAPIRouter(WAPIRouter router) {
        mWAPIRouter = router;
    }

    public static void setOther(JsonObject other) {
        mOther = other;
    }
}
