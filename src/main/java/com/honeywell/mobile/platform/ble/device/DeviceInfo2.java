/*
 * Wraps a BluetoothDevice together with an optional bond state.
 */
package com.honeywell.mobile.platform.ble.device;

public class DeviceInfo2 {

    private android.bluetooth.BluetoothDevice device;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int bondState = 0;

    public DeviceInfo2(android.bluetooth.BluetoothDevice device) {
        this.device = device;
    }
    public DeviceInfo2(android.bluetooth.BluetoothDevice device, int bondState) {
        this.device = device;
        this.bondState = bondState;
    }

    public android.bluetooth.BluetoothDevice getDevice() {
        return device;
    }
}
