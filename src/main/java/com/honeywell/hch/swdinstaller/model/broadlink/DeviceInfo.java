package com.honeywell.hch.swdinstaller.model.broadlink;

/**
 * A device that the SDK's LAN probe found. It goes back unchanged in the pair request, so pid
 * is kept though nothing here reads it.
 */
public class DeviceInfo {
    private String did;
    private String pid;
    private String mac;
    private String lanaddr;
    private boolean newconfig;

    public String getDid() {
        return did;
    }

    public String getMac() {
        return mac;
    }

    public String getLanaddr() {
        return lanaddr;
    }

    /**
     * True for a device that has just been given a network and is not yet paired.
     */
    public boolean isNewconfig() {
        return newconfig;
    }
}
