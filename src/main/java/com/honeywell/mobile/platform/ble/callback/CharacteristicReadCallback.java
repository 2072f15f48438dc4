/*
 * Listener that receives the gatt, the characteristic and the status once a characteristic read
 * completes; it is registered with the service on binding.
 */
package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback method after characteristic data read
 */
public interface CharacteristicReadCallback {
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
