package com.honeywell.hch.swdinstaller.model.broadlink.result;

/**
 * The SDK's reply to "APConfig": status 0 when the device took the network, with the device's
 * identity.
 */
public class ApConfigResult {
    private int status;
    private PairResult.DevicePairedInfo devicePairedInfo;

    public int getStatus() {
        return status;
    }

    public PairResult.DevicePairedInfo getDevicePairedInfo() {
        return devicePairedInfo;
    }
}
