/*
 * Listener that receives the gatt, the characteristic and the status once a characteristic write
 * completes; it is registered with the service on binding.
 */
package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback method after characteristic data write
 */
public interface CharacteristicWriteCallback {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
