package com.honeywell.hch.swdinstaller.model.broadlink.param;

import com.google.gson.Gson;

/**
 * The SDK's "DeviceProbe" request: how long to scan the LAN, in milliseconds, and the version.
 */
public class ProbeParam {
    private int scantime;
    private int version;

    public void setScantime(int scantime) {
        this.scantime = scantime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Holds no secret, so the printable text is the request itself.
     */
    public String getPrintableRequest(Gson gson) {
        return gson.toJson(this);
    }
}
