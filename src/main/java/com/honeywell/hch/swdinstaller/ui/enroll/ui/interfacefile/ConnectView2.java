package com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile;

/**
 * Sends the home network to a device that listens for it, from the phone's own Wi-Fi address.
 */
public interface ConnectView2 {

    void start(String securityType, String mac, int ipAddress);
}
