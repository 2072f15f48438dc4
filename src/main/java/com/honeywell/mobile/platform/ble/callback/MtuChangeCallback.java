package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Callback method after MTU has negotiated with remote device
 */
public interface MtuChangeCallback {
    /**
     * Registered with the service when it binds, removed when it drops.
     */
    void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status);
}
