/*
 * Listener called with the gatt and the characteristic when a remote characteristic's value
 * changes; it is registered with the service on binding.
 */
package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback method after characteristic data changed
 */
public interface CharacteristicChangeCallback {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
