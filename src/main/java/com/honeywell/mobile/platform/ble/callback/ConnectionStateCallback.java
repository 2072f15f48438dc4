package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Callback method while GATT connection change
 */
public interface ConnectionStateCallback {
    /**
     * Registered with the service when it binds, removed when it drops.
     */
    void onConnectionStateChanged(BluetoothGatt bluetoothGatt, int status, int newState);
}
