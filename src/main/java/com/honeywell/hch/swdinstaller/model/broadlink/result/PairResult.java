package com.honeywell.hch.swdinstaller.model.broadlink.result;

/**
 * The SDK's reply to "DevicePair": status 0 with the paired device's info.
 */
public class PairResult {
    private int status;
    private DevicePairedInfo devicePairedInfo;

    public int getStatus() {
        return status;
    }

    public DevicePairedInfo getDevicePairedInfo() {
        return devicePairedInfo;
    }

    /**
     * A device's did, pid and MAC, and after pairing the cookie that later commands to it carry.
     */
    public static class DevicePairedInfo {
        private String did;
        private String pid;
        private String mac;
        private String cookie;

        public String getDid() {
            return did;
        }

        public String getMac() {
            return mac;
        }
    }
}
