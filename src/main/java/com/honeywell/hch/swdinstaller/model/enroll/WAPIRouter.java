package com.honeywell.hch.swdinstaller.model.enroll;

/**
 * A Wi-Fi router that a device reports or that the person picks as the home network.
 */
public class WAPIRouter {

    private String mSSID;
    private String mPassword;
    private RouterSecurity mSecurity;
    private RouterSignalStrength mSignalStrength;

    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String ssid) {
        mSSID = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public RouterSecurity getSecurity() {
        return mSecurity;
    }

    public void setSecurity(RouterSecurity security) {
        mSecurity = security;
    }

    public RouterSignalStrength getSignalStrength() {
        return mSignalStrength;
    }

    public void setSignalStrength(RouterSignalStrength signalStrength) {
        mSignalStrength = signalStrength;
    }

    /**
     * Security of a router's network.
     */
    public enum RouterSecurity {
        OPEN, WEP_PSK, WPA_TKIP_PSK, WPA_AES_PSK, WPA2_TKIP_PSK, WPA2_AES_PSK, WPA2_MIXED_PSK, AUTO
    }

    /**
     * Signal strength of a router as the device sees it.
     */
    public enum RouterSignalStrength {
        GOOD
    }
}
