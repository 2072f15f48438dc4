package com.honeywell.hch.swdinstaller.model.broadlink.result;

import com.honeywell.hch.swdinstaller.model.broadlink.DeviceInfo;

import java.util.List;

/**
 * The SDK's reply to "DeviceProbe": status 0 with the devices found on the LAN.
 */
public class ProbeResult {
    private int status;
    private List<DeviceInfo> list;

    public int getStatus() {
        return status;
    }

    public List<DeviceInfo> getList() {
        return list;
    }
}
