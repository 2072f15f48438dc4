package com.honeywell.hch.swdinstaller.model.broadlink.param;

import com.google.gson.Gson;
import com.honeywell.hch.swdinstaller.model.broadlink.DeviceInfo;

/**
 * The SDK's "DevicePair" request: the probed device, a timeout in milliseconds and the version.
 */
public class PairDescParam {
    private DeviceInfo deviceInfo;
    private int timeout;
    private int version;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }
}
