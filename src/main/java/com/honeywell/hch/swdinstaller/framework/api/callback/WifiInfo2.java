package com.honeywell.hch.swdinstaller.framework.api.callback;

/**
 * The phone's Wi-Fi network, or the outcome of connecting to a device: its SSID and a response
 * code (0 until set, 9990xx when connecting to the device failed).
 */
public class WifiInfo2 {

    private String mSsid;
    private int mResponseCode;

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }
}
