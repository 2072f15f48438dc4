package com.honeywell.hch.swdinstaller.model.broadlink.param;

import com.google.gson.Gson;

/**
 * The SDK's "ConfigStart" (smart config) request: the home network, a timeout in seconds and the
 * config protocol version.
 */
public class ConfigParam {
    private String ssid;
    private String password;
    private int timeout;
    private int cfgversion;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCfgversion(int cfgversion) {
        this.cfgversion = cfgversion;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    /**
     * Returns the same text as getRequest; no field is masked.
     */
    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }
}
