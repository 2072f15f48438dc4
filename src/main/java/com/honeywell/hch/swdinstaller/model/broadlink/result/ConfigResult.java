package com.honeywell.hch.swdinstaller.model.broadlink.result;

/**
 * The SDK's reply to "ConfigStart": status 0 with the configured device's LAN address.
 */
public class ConfigResult {
    private int status;
    private String devaddr;

    public int getStatus() {
        return status;
    }

    public String getDevaddr() {
        return devaddr;
    }
}
