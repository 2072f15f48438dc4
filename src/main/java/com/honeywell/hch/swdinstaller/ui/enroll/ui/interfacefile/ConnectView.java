package com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile;

/**
 * The screen that connects the phone to a device's access point.
 */
public interface ConnectView {

    /**
     * The phone reaches the device and the device is verified.
     */
    void dealWithConnectDeviceSuccess();

    /**
     * Connecting to the device failed; code is the 9990xx response code.
     */
    void dealWithConnectDeviceFailed(int code);
}
