package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Callback method after GATT service discovery
 */
public interface ServiceDiscoveredCallback {
    /**
     * Registered with the service when it binds, removed when it drops.
     */
    void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status);
}
