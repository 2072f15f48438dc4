package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Callback method while the bond state of a device changes
 */
public interface BondStateCallback {
    /**
     * bondState is the value read from the device when the broadcast arrived.
     */
    void onBondStateChanged(BluetoothDevice device, int bondState);
}
