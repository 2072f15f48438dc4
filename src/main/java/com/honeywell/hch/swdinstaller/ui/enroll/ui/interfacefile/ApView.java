package com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile;

/**
 * The screen that follows a device while it joins the home network.
 */
public interface ApView {

    void deviceHasConnectToInternet();

    void sendDeviceWifiInfoError();
}
